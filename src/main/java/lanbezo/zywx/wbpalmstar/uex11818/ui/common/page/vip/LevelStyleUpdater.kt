/*
 * Restyles the VIP header, mileage text and bottom area for a level from three resource ids, with
 * the activity supplying the context for color lookup.
 */
package lanbezo.zywx.wbpalmstar.uex11818.ui.common.page.vip

import androidx.core.content.ContextCompat


import com.fuzh.vnsx3.vnsxv3.databinding.ActivityVipBinding

/** Applies the level-specific backgrounds and text color. */
internal class LevelStyleUpdater(
    private val binding: ActivityVipBinding,
    private val activity: VipActivity
) : (Int, Int, Int) -> Unit {

    fun applyStyle(headerRes: Int, mileageRes: Int, bottomRes: Int) {
        binding.headerView.setBackgroundResource(headerRes)
        // mileageRes is a color resource id, not a color value, because ContextCompat.getColor
        // resolves it through the activity's resources.
        binding.tvMileage.setTextColor(ContextCompat.getColor(activity, mileageRes))
        binding.bottomView.setBackgroundResource(bottomRes)
    }

    override operator fun invoke(headerRes: Int, mileageRes: Int, bottomRes: Int) = applyStyle(headerRes, mileageRes, bottomRes)

}
