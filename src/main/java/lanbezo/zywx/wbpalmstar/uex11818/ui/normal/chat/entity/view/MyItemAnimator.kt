package lanbezo.zywx.wbpalmstar.uex11818.ui.normal.chat.entity.view

import androidx.recyclerview.widget.DefaultItemAnimator

/**
 * The lists' animator: rows come in, go and move as usual, while a row that only changed (a follow
 * state) is redrawn in place rather than cross-faded.
 */
class MyItemAnimator : DefaultItemAnimator() {
    init {
        supportsChangeAnimations = false
    }
}
