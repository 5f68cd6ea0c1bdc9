/*
 * Fills the mine screen's VIP card. It first styles the badge and level views for vipLevel, then
 * picks one of two layouts. A positive level with no next privilege gets a full bar and the
 * top-level hint. Otherwise it shows a currentText/totalText hint, a bar filled from progress, and
 * the current and next level labels.
 */
package app.mine

import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableString
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import wm.StringRes
import androidx.core.content.ContextCompat
import kotlinx.coroutines.CoroutineScope
import com.fuzh.vnsx3.vnsxv3.databinding.FragmentMineBinding
import display.DensityUtils
import kotlin.math.roundToInt
import org.sytavik.wbpalmstar.uex11818.base.data.manager.addSkinColorSuffix
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.VipPrivilege
import ext.getColorByName as getColorResource
import vip.bindVipLevelStyle

/**
 * VIP 权益进度更新：更新 vipHint、progressBar、两侧等级文本。
 */
class VipPrivilegeUpdater(
    private val binding: FragmentMineBinding,
    private val vipLevel: Long,
    private val privilege: VipPrivilege?,
    private val mineFragment: MineFragment,
    private val currentText: String,
    private val totalText: String,
    private val progress: Float
) : suspend (CoroutineScope) -> Unit {
    override suspend operator fun invoke(scope: CoroutineScope) {
        // The lambda forwards the three resource ids that bindVipLevelStyle supplies for this
        // level straight to applyVipStyle.
        bindVipLevelStyle(vipLevel) { badgeBackgroundRes, levelTextColorRes, levelBackgroundRes ->
            applyVipStyle(
                binding = binding,
                mineFragment = mineFragment,
                badgeBackgroundRes = badgeBackgroundRes,
                levelTextColorRes = levelTextColorRes,
                levelBackgroundRes = levelBackgroundRes
            )
        }
        // Top-level case. A level of zero or below, or any non-null privilege, falls to the else
        // branch, so level 0 shows V0 to V1.
        if (vipLevel > 0L && privilege == null) {
            binding.vipLevelText.text = vipLevel.toString()
            binding.vipHintText.text = mineFragment.getString(StringRes.vipMaxLevelHint)
            // Setting progress to max fills the bar whatever progress was passed in.
            binding.progressBar.progress = binding.progressBar.max
            // Labels step back one level so the bar ends at the reached level, e.g. vipLevel 10
            // shows V9 then V10.
            binding.currentLevelText.text = SpannableString("V${vipLevel - 1}").apply {
                // Bold and size spans cover index 0 to 1, so only the leading V changes and the
                // digits keep the view's style.
                setSpan(StyleSpan(Typeface.BOLD), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                // 字号按密度换算后四舍五入，介于 0 与 1 之间时取 1
                setSpan(
                    AbsoluteSizeSpan((12f * DensityUtils.density()).let { if (it > 0f && it < 1f) 1f else it }.roundToInt()),
                    0,
                    1,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
            binding.nextLevelText.text = SpannableString("V$vipLevel").apply {
                setSpan(StyleSpan(Typeface.BOLD), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                setSpan(
                    AbsoluteSizeSpan((12f * DensityUtils.density()).let { if (it > 0f && it < 1f) 1f else it }.roundToInt()),
                    0,
                    1,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
        } else {
            binding.vipLevelText.text = vipLevel.toString()
            val hintText = SpannableString("$currentText/$totalText")
            // Spans end at currentText's length, so only "120" in "120/500" is colored, bold and
            // enlarged; an empty currentText gives zero-length spans.
            val colorSpan = currentText.length
            // The color is looked up by name after addSkinColorSuffix and falls back to 0 when the
            // fragment has no context.
            val activeColor = mineFragment.context
                ?.getColorResource(addSkinColorSuffix("tv_vip_login_hint_bg_start"))
                ?: 0
            hintText.setSpan(
                ForegroundColorSpan(activeColor),
                0,
                colorSpan,
                33
            )
            hintText.setSpan(StyleSpan(Typeface.BOLD), 0, colorSpan, 33)
            // Size is 14 times density, rounded: density 2.75 gives 38.5, which becomes 39.
            // Results between 0 and 1 are raised to 1 so they never round down to 0.
            hintText.setSpan(
                AbsoluteSizeSpan((14 * DensityUtils.density()).let { if (it > 0f && it < 1f) 1f else it }.roundToInt()),
                0,
                colorSpan,
                33
            )
            binding.vipHintText.text = hintText
            val progressMax = binding.progressBar.max
            // progress is a fraction of the bar: 0.375 with max 100 gives 37.5, and toInt
            // truncates it to 37.
            binding.progressBar.progress = (progress * progressMax).toInt()
            binding.currentLevelText.text = SpannableString("V$vipLevel").apply {
                setSpan(StyleSpan(Typeface.BOLD), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                setSpan(
                    AbsoluteSizeSpan((12f * DensityUtils.density()).let { if (it > 0f && it < 1f) 1f else it }.roundToInt()),
                    0,
                    1,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
            // In the normal case the labels run from the current level to the next, e.g. vipLevel
            // 3 shows V3 and V4.
            binding.nextLevelText.text = SpannableString("V${vipLevel + 1}").apply {
                setSpan(StyleSpan(Typeface.BOLD), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                setSpan(
                    AbsoluteSizeSpan((12f * DensityUtils.density()).let { if (it > 0f && it < 1f) 1f else it }.roundToInt()),
                    0,
                    1,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
        }
    }

    companion object {
        /**
         * The text color id is resolved through ContextCompat with requireContext, which throws if
         * mineFragment is detached.
         */
        private fun applyVipStyle(
            binding: FragmentMineBinding,
            mineFragment: MineFragment,
            badgeBackgroundRes: Int,
            levelTextColorRes: Int,
            levelBackgroundRes: Int
        ) {
            binding.vipBadge.setBackgroundResource(badgeBackgroundRes)
            binding.vipLevelText.setTextColor(
                ContextCompat.getColor(mineFragment.requireContext(), levelTextColorRes)
            )
            binding.vipLevelBackground.setBackgroundResource(levelBackgroundRes)
        }
    }
}
