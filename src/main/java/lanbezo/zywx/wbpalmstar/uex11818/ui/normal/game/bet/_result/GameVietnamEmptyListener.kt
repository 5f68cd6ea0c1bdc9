/*
 * A ResultListener whose cancel and confirm callbacks both do nothing.
 */
package lanbezo.zywx.wbpalmstar.uex11818.ui.normal.game.bet._result

class GameVietnamEmptyListener : GameVietnamBetResultFragment.ResultListener {
    override fun onCancel() {
    }

    override fun onConfirm() {
    }
}
