/*
 * A shared (Boolean) -> Unit callback that ignores its argument and does nothing.
 */
package lanbezo.zywx.wbpalmstar.uex11818.ui.normal.game.bet._result

object  GameVietnamBoolCallback:(Boolean)->Unit{
    override fun invoke(p1: Boolean) {

    }
}
