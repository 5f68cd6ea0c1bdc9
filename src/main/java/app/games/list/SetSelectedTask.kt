/*
 * Sets the selected flag on a holder's contentView, and does nothing when contentView is null.
 */
package app.games.list

import app.home.game.BaseGameViewHolder

/**
 * 设置单个 holder 视图的 selected 属性（视图不存在时忽略）。
 */
class SetSelectedTask(
    private val holder: BaseGameViewHolder,
    private val selected: Boolean,
) {
    operator fun invoke() {
        holder.contentView?.isSelected = selected
    }
}
