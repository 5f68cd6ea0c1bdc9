/*
 * Shows the agent rule page: a title with the platform name highlighted, sized and localized
 * images, and a seek bar whose position drives two texts. `setupView` fills the static views,
 * binds the seek bar listener, then starts collecting the plan query. The plan result sets
 * `rewardRatio`, which `updateProgressTexts` reads, so the texts follow both the bar and the
 * latest plan.
 */
package lanbezo.zywx.wbpalmstar.uex11818.ui.normal.agent.helper

import hx.BaseBindingFragment
import hx.BindingMode
import hx.createViewBinding
import android.graphics.Color
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.widget.SeekBar
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.fuzh.vnsx3.vnsxv3.databinding.FragmentAgentInfoHelperRuleBinding
import display.density as getScreenDensity
import agentpage.AgentViewModel
import kotlin.math.roundToInt
import org.sytavik.wbpalmstar.uex11818.base.data.manager.AppConfigManager
import org.sytavik.wbpalmstar.uex11818.base.data.manager.OnlineResourceManager
import org.sytavik.wbpalmstar.uex11818.base.model.data.RepoApiResult
import app.common.formatAmount
import app.common.formatAmount as formatCount
import common.gone as hideView
import common.visible as showView
import wm.BetResultColors
import wm.StringRes
import ext.collectWithLifecycle
import ext.loadImage
import ext.setMargins
import ext.setSize as setViewSize
import ext.updateMargins
import delegate.LazyProperty
import delegate.getValue

class AgentInfoHelperRuleFragment : BaseBindingFragment<FragmentAgentInfoHelperRuleBinding>() {
    /**
     * Scoped to the activity, so every fragment that asks for `AgentViewModel` from the same
     * activity gets one shared instance.
     */
    private val viewModel: AgentViewModel by LazyProperty { _: Fragment ->
        ViewModelProvider(requireActivity()).get(AgentViewModel::class.java)
    }
    /**
     * Stays 1.0 until a successful plan supplies a reward; an error result keeps whatever value
     * was last set.
     */
    private var rewardRatio: Double = 1.0
    override val binding: FragmentAgentInfoHelperRuleBinding by LazyProperty { _: Fragment ->
        createViewBinding(this, FragmentAgentInfoHelperRuleBinding::class.java, null, false, BindingMode.INFLATE)
    }

    override fun FragmentAgentInfoHelperRuleBinding.setupView() {
        val platformName = AppConfigManager.appConfig.platformName ?: ""
        val fullText = String.format(requireContext().getString(StringRes.agentRuleTitle), platformName)
        // Marks where the name sits in the formatted title, so the spans below can colour it apart
        // from the rest.
        val start = fullText.indexOf(platformName)

        val spannable = SpannableStringBuilder().apply {
            append(fullText)
            // Three spans cover the text: black before the name, the highlight colour over the
            // name, and black after it.
            setSpan(ForegroundColorSpan(Color.BLACK), 0, start, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            setSpan(
                ForegroundColorSpan(ContextCompat.getColor(requireContext(), BetResultColors.highlight)),
                start,
                platformName.length + start,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            setSpan(
                ForegroundColorSpan(Color.BLACK),
                start + platformName.length,
                fullText.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }

        zjTvTitle.text = spannable

        ivBill.setViewSize(dpToPx(106), dpToPx(85))

        zjLlTitle.updateMargins(0, dpToPx(4), 0)
        // The image path depends on the system language; any language not listed falls back to the
        // "tl" image.
        zjLlTitle.loadImage(
            OnlineResourceManager.staticNationPromotion(
                "ph/national_promotion_subordinate_${
                    when (AppConfigManager.sysLang) {
                        "tl_PH" -> "tl"
                        "vi_VN" -> "vi"
                        "zh_CN" -> "zh"
                        else -> "tl"
                    }
                }"
            )
        )

        tvRuleDesc.setMargins(dpToPx(12), dpToPx(12), dpToPx(12), 0)

        // The listener is bound after this line, so the texts stay unset until the plan query
        // returns or the user moves the bar.
        pb.progress = 10
        tvInfo.text = getString(StringRes.agentRuleInfo) + " >"
        tvInvite.text = getString(StringRes.agentRuleInvite) + " > "
        tvTaskTitle.text = getString(StringRes.agentRuleTask) + " " + getString(StringRes.agentRuleTaskSuffix)
        bindSeekBarListener()
        observePlanResult()
    }

    // Converts dp to px, rounding, but never lets a positive size below one pixel become zero.
    private fun dpToPx(value: Int): Int {
        val px = value * getScreenDensity()
        // With density 0.75, one dp gives 0.75 px, which is raised to 1. Zero stays 0, and 2 dp
        // gives 1.5, which rounds to 2.
        return (if (px > 0f && px < 1f) 1f else px).roundToInt()
    }

    private fun observePlanResult() {
        viewModel.queryPlanFlow().collectWithLifecycle(viewLifecycleOwner) { result ->
            when (result) {
                is RepoApiResult.Success -> {
                    result.data?.t?.let { plan ->
                        plan.commissionLevelList.sortByDescending { it.betAmountReward?.toDouble() }
                        val reward = plan.commissionLevelList.firstOrNull()?.betAmountReward
                        // If the top reward is 0.5, the ratio becomes 0.5, and at progress 10 the
                        // hint shows 0.5 × 30 × 10 = 150.
                        rewardRatio = reward?.toDouble() ?: 1.0
                        updateProgressTexts()
                        val minRecharge = plan.minAccumulateRecharge
                        // The minimum recharge rule is shown only for a positive amount; a null or
                        // zero amount hides it.
                        if (minRecharge != null && minRecharge > 0L) {
                            binding.rule3Layout.showView()
                            binding.rbName.text = String.format(
                                requireContext().getString(StringRes.agentRuleMinRecharge),
                                minRecharge.formatAmount()
                            )
                        } else {
                            binding.rule3Layout.hideView()
                        }
                    }
                }
                is RepoApiResult.Error -> updateProgressTexts()
                else -> Unit
            }
        }
    }

    private fun updateProgressTexts() {
        // The button shows the raw progress. The hint shows ratio × 30 × progress, so the default
        // ratio of 1.0 at progress 10 gives 300.
        binding.btSubmit.text = binding.pb.progress.formatCount(0, false)
        binding.tvHint.text = (rewardRatio * 30 * binding.pb.progress).formatAmount()
    }

    private fun bindSeekBarListener() {
        binding.pb.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(
                seekBar: SeekBar,
                progress: Int,
                fromUser: Boolean
            ) {
                // Called for every progress change, whether from the user or from code, so the
                // texts always match the bar.
                updateProgressTexts()
            }
            override fun onStartTrackingTouch(seekBar: SeekBar) {
            }
            override fun onStopTrackingTouch(seekBar: SeekBar) {
            }
        })
    }

    /**
     * Makes the level section and the rule layout mutually exclusive: overview mode shows only the
     * rule layout.
     */
    fun setOverviewMode(isOverview: Boolean) {
        binding.fragAgentInfoHelperRuleLevel.isVisible = !isOverview
        binding.ruleLayout.isVisible = isOverview
    }

    companion object
}
