/*
 * Handles a tapped VIP level by scrolling the level list to it and then selecting it on the
 * activity.
 */
package lanbezo.zywx.wbpalmstar.uex11818.ui.common.page.vip

/** Delegates level selection back to the activity. */
internal class LevelSelectionListener(
    private val activity: VipActivity
) : (Int) -> Unit {

    /**
     * The level list scrolls to the tapped position before the activity's selection logic runs for
     * that same position.
     */
    fun onLevelSelected(position: Int) {
        activity.scrollToItem(activity.binding.rvVipLevel, position, true)
        activity.selectLevel(position)
    }

    override operator fun invoke(position: Int) = onLevelSelected(position)

}
