/*
 * Builds a mission card from a generated view binding, styles it for the current theme, and fills
 * it with quest or reward data. Inflation comes first, through inflateView or bind, because every
 * other method reads the lateinit binding. Styling comes next: setupLayout or updateLayout (also
 * reachable as setup) both end up in applyCardStyle. Filling comes last: bindQuestInfo (also
 * reachable as setData) or bindRewardData, with updateCountdown writing the remaining time into
 * the task type label. Click listeners installed while styling record the click with ClickTracker
 * and then call callbacks held in fields. Those fields are read at click time, so callbacks may be
 * set before or after styling.
 */
package ui.mission

import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.os.Build
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.recyclerview.widget.RecyclerView
import app.account.TaskViewModel
import app.appearance.ThemeManager
import app.common.ClickTracker
import app.common.format
import app.databinding.MissionCardBinding
import display.DensityUtils
import app.font.FontLoader
import math.MathUtils
import app.missioncard.GradientPalette
import app.missioncard.MissionCardStyler
import app.res.ColorIds
import res.FontResources
import res.StringResources
import com.google.android.material.shape.ShapeAppearanceModel
import app.taskinfo.TaskInfoAdapter
import app.text.ViewStyleUtils
import fx.ResourceUtils
import fx.load
import ext.setHeight
import ext.setMargins
import ext.setSize
import java.math.BigDecimal
import java.math.RoundingMode
import org.sytavik.wbpalmstar.uex11818.base.data.manager.AppConfigManager
import org.sytavik.wbpalmstar.uex11818.base.data.manager.LoginManager
import org.sytavik.wbpalmstar.uex11818.base.data.manager.OnlineResourceManager
import org.sytavik.wbpalmstar.uex11818.base.data.manager.UserDataManager
import org.sytavik.wbpalmstar.uex11818.base.data.manager.addAppearanceSuffix
import org.sytavik.wbpalmstar.uex11818.base.data.manager.addSkinColorSuffix
import org.sytavik.wbpalmstar.uex11818.base.model.data.AppearanceStyle
import org.sytavik.wbpalmstar.uex11818.base.model.data.response.ConditionSubType
import org.sytavik.wbpalmstar.uex11818.base.model.data.response.ConditionType
import org.sytavik.wbpalmstar.uex11818.base.model.data.response.QuestInfoDetailData
import org.sytavik.wbpalmstar.uex11818.base.model.data.response.QuestRewardData
import org.sytavik.wbpalmstar.uex11818.base.model.data.response.RewardType
import org.sytavik.wbpalmstar.uex11818.base.model.data.response.TaskOverallStatus
import org.sytavik.wbpalmstar.uex11818.base.model.data.response.TaskStatus
import org.sytavik.wbpalmstar.uex11818.base.model.data.response.TaskType
import org.sytavik.wbpalmstar.uex11818.base.model.data.response.formatTaskMilliseconds

/**
 * Controller for the mission card view: styles the card layout and binds
 * quest and reward data to it.
 */
class MissionCardController {

    /**
     * Assigned only in inflateView. Every other method reads it, so calling any of them before
     * inflation throws UninitializedPropertyAccessException.
     */
    lateinit var binding: MissionCardBinding

    /**
     * Supplies the gradient color arrays for the border layer, the divider row and the reward
     * execute button.
     */
    private val colorHelper = GradientPalette()
    /**
     * bindQuestInfo uses it for the execute background, the status text and the banner.
     * bindRewardData uses only its banner styling and builds the execute background itself.
     */
    private val actionHelper = MissionCardStyler()

    /**
     * Called by both btnDetail and ivInfo clicks. While it is null, those clicks are only tracked.
     */
    var onPrimaryAction: (() -> Unit)? = null
    /**
     * Called by ivExecute clicks. It is set through setOnActionClick, which Java sees as
     * setOnExecuteClick.
     */
    var onSecondaryAction: (() -> Unit)? = null

    /**
     * Called by the ivClose listener that only setupLayout installs. The default is a no-op rather
     * than null, so the handler invokes it without a null check.
     */
    var onActionClick: () -> Unit = { }

    /** Puts a card into [container] (the mission centre's limited-time card). */
    fun bind(container: ViewGroup) {
        // The root is attached to container here, so the returned view is not needed.
        inflateView(container, true)
    }

    /** Styles the card put in by [bind]. */
    fun setup(isExecutable: Boolean, isBorderStyle: Boolean) = updateLayout(isExecutable, isBorderStyle)

    /**
     * isExecutable only chooses which animation drawable is shown here. It does not restyle the
     * card; that is done by setup or updateLayout.
     */
    fun setData(data: QuestInfoDetailData, isExecutable: Boolean) = bindQuestInfo(data, isExecutable)

    fun setOnIntroductionClick(listener: () -> Unit) {
        onPrimaryAction = listener
    }

    /**
     * This renames the JVM method, so Java callers use setOnExecuteClick while Kotlin callers keep
     * setOnActionClick.
     */
    @JvmName("setOnExecuteClick")
    fun setOnActionClick(listener: () -> Unit) {
        onSecondaryAction = listener
    }

    /**
     * The only assignment of binding. When attachToParent is false, the caller must add the
     * returned root to a parent itself.
     */
    fun inflateView(viewGroup: ViewGroup, attachToParent: Boolean): ConstraintLayout {
        binding = MissionCardBinding.inflate(LayoutInflater.from(viewGroup.context), viewGroup, attachToParent)
        return binding.root
    }

    /**
     * This styles the card with 6dp side margins and always as executable, non-bordered. It also
     * configures the introduction panel, the close icon and the inner list. Each call registers
     * one more item touch listener on rvSubList, so calling it twice on the same binding leaves
     * two listeners.
     */
    fun setupLayout(outerRecyclerView: RecyclerView) {
        val md = binding

        md.container.setMargins(
            left = dpInt(6f),
            right = dpInt(6f)
        )
        // applyCardStyle runs before the section-specific styling below, so anything set
        // afterwards overrides its defaults.
        applyCardStyle(md, isExecutable = true, isBorderStyle = false, radiusDp = 6)

        md.missionIntroductionLayout.apply {
            setMargins(
                dpInt(6f),
                dpInt(12f),
                dpInt(6f),
                dpInt(8f)
            )

            val shape = GradientDrawable().apply {
                setShape(GradientDrawable.RECTANGLE)
                setCornerRadius(dpFloat(6f))
                // The ph theme looks the color up by resource name with the appearance suffix. If
                // the lookup returns null, the panel background is transparent.
                if (ThemeManager.currentTheme() == "ph") {
                    val onlineBgId = ResourceUtils.getColorByName(md.container.context, addAppearanceSuffix("ph_menu_bottom_bg"))
                    setColor(onlineBgId ?: Color.TRANSPARENT)
                } else {
                    setColor(Color.parseColor("#F4F4F4"))
                }
            }
            background = shape
        }

        md.ivClose.apply {
            load(
                OnlineResourceManager.staticTaskCenter(
                    addAppearanceSuffix("ic_close")
                )
            )
            setSize(
                width = dpInt(12f),
                height = dpInt(12f)
            )
            setMargins(
                top = dpInt(9f),
                right = dpInt(8f)
            )
            // This routes to handleCloseClick, which tracks the view and then calls onActionClick.
            setOnClickListener { view -> handleCloseClick(view) }
        }

        md.rvSubList.apply {
            // A fixed 56dp height; the list does not grow with its content.
            setHeight(dpInt(56f))
            setMargins(
                dpInt(8f),
                dpInt(5f),
                dpInt(8f),
                dpInt(8f)
            )
            // The listener is given the enclosing RecyclerView passed to this method.
            addOnItemTouchListener(OuterRecyclerTouchListener(outerRecyclerView))
        }
    }

    /**
     * The same card styling as setupLayout, but with 12dp side margins, and both flags come from
     * the caller. It does not touch the introduction panel, ivClose or rvSubList.
     */
    fun updateLayout(isExecutable: Boolean, isBorderStyle: Boolean = false) {
        val md = binding

        md.container.setMargins(
            left = dpInt(12f),
            right = dpInt(12f)
        )
        applyCardStyle(md, isExecutable, isBorderStyle, radiusDp = 6)
    }


    /**
     * Bind quest data to the card view.
     * Handles all task types (BASIC/DAILY/WEEKLY/MONTHLY/LIMITED_TIME)
     * and applies styling based on task status and progress.
     *
     * @param data The quest data to display
     * @param isExecutable Selects singleAnimationDrawable instead of animationDrawable
     */
    fun bindQuestInfo(data: QuestInfoDetailData, isExecutable: Boolean = false) {
        val md = binding

        md.tvReward.apply {
            // Sizes are given in pixels computed as dp times density, so they ignore the system
            // font scale. For example, 14dp at density 3 gives 42px.
            ViewStyleUtils.setMaxLines(this, 0)
            setTextSize(TypedValue.COMPLEX_UNIT_PX,
                dpFloat(14f)
            )
        }

        // ------------------------------------------------------------------------
        // Quest Info Section
        // ------------------------------------------------------------------------
        md.ivInfo.apply {
            // Only a value of exactly 1 shows the info icon; any other value, null included, hides
            // it.
            visibility = if (data.showIntroduction == 1) View.VISIBLE else View.GONE
        }

        md.tvQuestName.text = data.questName

        // For LIMITED_TIME, updateCountdown runs after this color is set and replaces it. For
        // types outside the when, the label keeps whatever text it already had.
        md.tvTaskType.apply {
            if (ThemeManager.currentTheme() == "ph") {
                ResourceUtils.setTextColorByName(this, addAppearanceSuffix("ph_secondary_text"))
            } else {
                setTextColor(Color.parseColor("#6D7693"))
            }

            when (data.getTaskType()) {
                TaskType.BASIC -> {
                    text = context.getString(StringResources.taskTypeBasic)
                }
                TaskType.DAILY -> {
                    text = context.getString(StringResources.taskTypeDaily)
                }
                TaskType.WEEKLY -> {
                    text = context.getString(StringResources.taskTypeWeekly)
                }
                TaskType.MONTHLY -> {
                    text = context.getString(StringResources.taskTypeMonthly)
                }
                TaskType.LIMITED_TIME -> {
                    val endTime = data.endDate ?: 0L
                    // The remaining time is endDate minus UserDataManager.diffTime minus the
                    // device clock. For example, an end 90,000,000 ms ahead with diffTime 0 gives
                    // more than 24 hours, so the text stays grey. A null endDate becomes 0, which
                    // yields a negative value and the warning color.
                    updateCountdown(endTime - UserDataManager.diffTime - System.currentTimeMillis())
                }
                else -> {}
            }
        }

        if (isExecutable) {
            md.ivAnimation.background = data.singleAnimationDrawable
        } else {
            md.ivAnimation.background = data.animationDrawable
        }

        md.tvReward.apply {
            // The ph theme uses the coin color for BONUS and the award color for every other type,
            // null included. Other themes build the color resource name from the lowercased enum
            // name.
            if (ThemeManager.currentTheme() == "ph") {
                if (data.rewardTypeEnum == RewardType.BONUS) {
                    ResourceUtils.setTextColorByName(this, addAppearanceSuffix("mission_center_coin_text_color"))
                } else {
                    ResourceUtils.setTextColorByName(this, addAppearanceSuffix("mission_center_award_text_color"))
                }
            } else {
                val typeName = data.rewardTypeEnum?.name?.lowercase()
                ResourceUtils.setTextColorByName(this, addAppearanceSuffix("mission_center_${typeName}_text_color"))
            }

            // A null rewardValue gives an empty label rather than leaving the old text.
            text = data.rewardValue?.format(0, false)?.toString() ?: ""
        }

        // A completed task hides the percentage group but still writes the completed label and
        // "(100%)".
        if (TaskStatus.toEnum(data.status) == TaskStatus.COMPLETED) {
            md.percentageGroup.visibility = View.GONE
            md.tvProgressLabel.text = md.container.context.getString(StringResources.progressCompleted)
            md.tvPercent.text = "(100%)"
        } else {
            md.tvProgressLabel.text = md.container.context.getString(StringResources.progressLabel)
            // Only FUND conditions show amounts. Every other condition type shows a 0 or 1 of 1
            // count.
            if (data.conditionTypeEnum == ConditionType.FUND) {
                md.percentageGroup.visibility = View.VISIBLE

                // First-recharge fund conditions always display 0/1, whatever progressValue holds.
                if (data.conditionSubTypeFundEnum == ConditionSubType.LIMIT_AMOUNT_FIRST_RECHARGE) {
                    md.tvCurrent.text = "0"
                    md.tvTotal.text = "/1"
                    md.tvPercent.text = "(" + 0.format(1) + "%)"
                } else {
                    // Null or unparsable strings fall back to 0 for progress and 1 for the target,
                    // so parsing never throws here.
                    val current = (data.progressValue ?: "0").toBigDecimalOrNull() ?: BigDecimal.ZERO
                    val total = (data.conditionValue ?: "1").toBigDecimalOrNull() ?: BigDecimal.ONE
                    // The percent is current×100/total, truncated to one decimal. For example,
                    // 2500 of 30000 gives 8.333…, shown as 8.3. A zero or negative total counts as
                    // 100.
                    val progress = if (total > BigDecimal.ZERO) {
                        current.multiply(BigDecimal.valueOf(100))
                            .divide(total, 1, RoundingMode.DOWN)
                            .toDouble()
                    } else 100.0

                    // Amounts of 10000 or more are shown in whole thousands, rounded down. For
                    // example, 12999 becomes the currency sign + "12K". Smaller amounts are shown
                    // in full without grouping.
                    if (current >= BigDecimal(10000)) {
                        md.tvCurrent.text = AppConfigManager.currencySign + current.divide(BigDecimal(1000), 0, RoundingMode.DOWN).format(grouping = false) + "K"
                    } else {
                        md.tvCurrent.text = AppConfigManager.currencySign + current.format(grouping = false)
                    }

                    if (total >= BigDecimal(10000)) {
                        md.tvTotal.text = "/" + AppConfigManager.currencySign + total.divide(BigDecimal(1000), 0, RoundingMode.DOWN).format(grouping = false) + "K"
                    } else {
                        md.tvTotal.text = "/" + AppConfigManager.currencySign + total.format(grouping = false)
                    }
                    // Only exactly 100.0 drops the decimal. The percent is not capped, so progress
                    // past the target shows values such as (150.0%).
                    when (progress == 100.0) {
                        true -> md.tvPercent.text = "(100%)"
                        else -> md.tvPercent.text = "(" + progress.format(1) + "%)"
                    }
                }
            } else {
                md.percentageGroup.visibility = View.VISIBLE
                // These five overall statuses count as 1 of 1 and all others as 0. The percent
                // text stays "(0.0%)" in both cases.
                val current = when(data.taskOverallStatusType) {
                    TaskOverallStatus.CLAIMABLE, TaskOverallStatus.IN_PROGRESS, TaskOverallStatus.COMPLETED,
                    TaskOverallStatus.REJECTED, TaskOverallStatus.EXPIRED -> 1
                    else -> 0
                }
                md.tvCurrent.text = "$current"
                md.tvTotal.text = "/1"
                md.tvPercent.text = "(0.0%)"
            }
        }

        // The execute button's background and text come from the data through MissionCardStyler.
        actionHelper.applyCardBackground(md.ivExecute, data)

        actionHelper.bindStatusText(md.tvExecute, data)

        when (data.rewardTypeEnum) {
            RewardType.AWARD -> md.tvRewardType.text = md.container.context.getString(StringResources.rewardTypeAward)
            RewardType.BONUS -> md.tvRewardType.text = md.container.context.getString(StringResources.rewardTypeBonus)
            else -> {}
        }

        // Without a label, the banner is made INVISIBLE rather than GONE, so it keeps its space in
        // the layout.
        val tagText = data.questLabel
        if (tagText != null) {
            actionHelper.bindBanner(md.ivBanner, md.tvBannerTag, tagText)
        } else {
            md.ivBanner.visibility = View.INVISIBLE
            md.tvBannerTag.text = ""
        }

        // Expanded cards get fresh MATCH_PARENT × WRAP_CONTENT params so the introduction panel
        // can add height. Collapsed cards are fixed at 100dp with the panel hidden.
        if (data.isExpand) {
            md.container.layoutParams = ConstraintLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            md.missionIntroductionLayout.visibility = View.VISIBLE
        } else {
            md.container.setSize(
                height = dpInt(100f)
            )
            md.missionIntroductionLayout.visibility = View.GONE
        }

        // The check runs in a posted task, after the text set above has been applied. It tests the
        // character count, not the measured width. For example, a ten-character reward gets the
        // extra padding.
        md.tvReward.post {
            if (md.tvReward.text.length > 9) {
                ViewStyleUtils.setPadding(
                    md.tvReward,
                    dpInt(1f),
                    dpInt(14f),
                    dpInt(1f),
                    0
                )
            }
        }

        md.rvSubList.apply {
            // A new adapter is created on every bind. Null name or introduction is passed as an
            // empty string.
            adapter = TaskInfoAdapter().apply { setData(data.questName ?: "", data.introduction ?: "") }
        }

        // The new tag shows only for a logged-in user and an unread quest.
        md.groupNewTag.visibility = if (LoginManager.isUserLogin() && !data.isRead) View.VISIBLE else View.GONE
    }

    /**
     * Bind reward data to the card view.
     * Differences from quest binding:
     * - Countdown uses expiredDate instead of endDate and is only shown while time remains
     * - The execute view is restyled with its own background and text
     * - Progress section is hidden (progressGroup INVISIBLE)
     */
    fun bindRewardData(data: QuestRewardData) {
        // bindRewardData reuses the quest card views. It pins the execute button under the
        // divider, hides progress, and styles the button itself instead of through
        // MissionCardStyler.
        val md = binding

        // The current constraints are cloned, ivExecute's top is tied to the divider's bottom, and
        // the result is applied back to the root. bindQuestInfo does not reverse this, so it stays
        // on the binding.
        ConstraintSet().apply {
            clone(md.root)
            connect(md.ivExecute.id, ConstraintSet.TOP, md.viewDivider.id, ConstraintSet.BOTTOM)
            applyTo(md.root)
        }
        // Reward cards are 112dp tall, against the 100dp set by applyCardStyle.
        md.container.setSize(
            height = dpInt(112f)
        )
        md.progressGroup.visibility = View.INVISIBLE
        md.ivInfo.visibility = if (data.showIntroduction == 1) View.VISIBLE else View.GONE

        md.tvQuestName.text = data.questName

        // Uses the same clock adjustment as quest countdowns. When expiredDate is missing or
        // already past, updateCountdown is skipped and tvTaskType keeps its previous text.
        val expireTime = (data.expiredDate ?: 0L) - UserDataManager.diffTime - System.currentTimeMillis()
        if (data.expiredDate != null && expireTime > 0) {
            updateCountdown(expireTime)
        }

        md.ivAnimation.background = data.animationDrawable

        md.tvReward.apply {
            if (ThemeManager.currentTheme() == "ph") {
                if (data.rewardTypeEnum == RewardType.BONUS) {
                    ResourceUtils.setTextColorByName(this, addAppearanceSuffix("mission_center_coin_text_color"))
                } else {
                    ResourceUtils.setTextColorByName(this, addAppearanceSuffix("mission_center_award_text_color"))
                }
            } else {
                val typeName = data.rewardTypeEnum?.name?.lowercase()
                ResourceUtils.setTextColorByName(this, addAppearanceSuffix("mission_center_${typeName}_text_color"))
            }
            text = data.rewardValue?.format(0, false)?.toString() ?: ""
        }

        // Each branch sets either a single color or a color array, never both. The ph theme with
        // the new style uses a flat named color, transparent if lookup fails. Other cases use a
        // left-to-right gradient from colorHelper or from the ColorIds pair.
        md.ivExecute.background = GradientDrawable().apply {
            orientation = GradientDrawable.Orientation.LEFT_RIGHT
            shape = GradientDrawable.RECTANGLE
            cornerRadius = dpFloat(16f)
            if (ThemeManager.currentTheme() == "ph") {
                if (TaskViewModel.isNewStyleEnabled()) {
                    val onlineBgId = ResourceUtils.getColorByName(md.ivExecute.context, addAppearanceSuffix("ph_all_service_selected_bg"))
                    setColor(onlineBgId ?: Color.TRANSPARENT)
                } else {
                    val gradientColors = colorHelper.gradientColors(md.ivExecute.context)
                    colors = gradientColors
                }
            } else {
                val gradientColors = if (TaskViewModel.isNewStyleEnabled()) {
                    intArrayOf(
                        md.ivExecute.context.getColor(ColorIds.gradientStart),
                        md.ivExecute.context.getColor(ColorIds.gradientEnd)
                    )
                } else {
                    colorHelper.gradientColors(md.ivExecute.context)
                }
                colors = gradientColors
            }

        }

        // White text is used everywhere except the ph theme with the new style, which uses a named
        // tertiary color.
        md.tvExecute.apply {
            if (ThemeManager.currentTheme() == "ph") {
                if (TaskViewModel.isNewStyleEnabled()) {
                    ResourceUtils.setTextColorByName(this, addAppearanceSuffix("ph_tertiary_text"))
                } else {
                    setTextColor(Color.WHITE)
                }
            } else {
                setTextColor(Color.WHITE)
            }
        }
        // Reward cards always show the same fixed action text, whatever the reward state.
        md.tvExecute.setText(StringResources.rewardExecute)

        when (data.rewardTypeEnum) {
            RewardType.AWARD -> md.tvRewardType.text = md.container.context.getString(StringResources.rewardTypeAward)
            RewardType.BONUS -> md.tvRewardType.text = md.container.context.getString(StringResources.rewardTypeBonus)
            else -> {}
        }

        val tagText = data.questLabel
        if (tagText != null) {
            actionHelper.bindBanner(md.ivBanner, md.tvBannerTag, tagText)
        } else {
            md.ivBanner.visibility = View.INVISIBLE
            md.tvBannerTag.text = ""
        }
    }

    // ========== Layout ==========

    /**
     * Applies sizes, margins, backgrounds, colors and typefaces to the card views.
     */
    private fun applyCardStyle(md: MissionCardBinding, isExecutable: Boolean, isBorderStyle: Boolean, radiusDp: Int) {
        // Every styling call resets the height to 100dp. Binding methods change it afterwards, to
        // 112dp for rewards or to wrap content when expanded.
        md.container.setSize(
            height = dpInt(100f)
        )

        if (isBorderStyle) {
            // The border is drawn with two layers: an accent gradient underneath and a solid fill
            // on top.
            md.container.background = LayerDrawable(arrayOf(
                GradientDrawable().apply {
                    setShape(GradientDrawable.RECTANGLE)
                    orientation = GradientDrawable.Orientation.LEFT_RIGHT
                    cornerRadius = dpFloat(radiusDp.toFloat())
                    colors = colorHelper.accentColors()
                },
                GradientDrawable().apply {
                    setShape(GradientDrawable.RECTANGLE)
                    cornerRadius = dpFloat(radiusDp.toFloat())
                    if (ThemeManager.currentTheme() == "ph" && ThemeManager.appearanceStyle() == AppearanceStyle.NIGHT) {
                        val onlineBgId = ResourceUtils.getColorByName(md.container.context, addSkinColorSuffix("ph_blue_tab_bg_night"))
                        setColor(onlineBgId ?: Color.TRANSPARENT)
                    } else {
                        setColor(Color.WHITE)
                    }
                }
            )).apply {
                // Layer 1, the fill, is inset 0.6dp on every side so the gradient shows as a thin
                // border. At density 1, dpInt lifts the 0.6px inset to 1px, so the border does not
                // disappear.
                setLayerInset(1,
                    dpInt(0.6),
                    dpInt(0.6),
                    dpInt(0.6),
                    dpInt(0.6)
                )
            }
        } else {
            md.container.background = GradientDrawable().apply {
                setShape(GradientDrawable.RECTANGLE)
                cornerRadius = dpFloat(radiusDp.toFloat())
                // Only the ph theme in night mode takes this branch, with a divider-colored stroke
                // and a night background. The ph theme in day mode falls through to the white fill
                // with a grey stroke.
                if (ThemeManager.currentTheme() == "ph" && ThemeManager.appearanceStyle() == AppearanceStyle.NIGHT) {
                    val strokeId = ResourceUtils.getColorByName(md.container.context, addAppearanceSuffix("ph_divider"))
                    setStroke(dpInt(0.6), strokeId ?: Color.TRANSPARENT)
                    if(ThemeManager.appearanceStyle() == AppearanceStyle.NIGHT) {
                        val initBgId = ResourceUtils.getColorByName(md.container.context, addSkinColorSuffix("ph_blue_tab_bg_night"))
                        setColor(initBgId ?: Color.TRANSPARENT)
                    }
                } else {
                    setColor(Color.WHITE)
                    setStroke(dpInt(0.6), Color.parseColor("#D9DDE4"))
                }
            }
        }

        md.viewDivider.setSize(
            height = dpInt(24f)
        )
        md.viewDivider.background = GradientDrawable().apply {
            setShape(GradientDrawable.RECTANGLE)
            orientation = GradientDrawable.Orientation.LEFT_RIGHT
            // The eight values are x/y radius pairs for top-left, top-right, bottom-right and
            // bottom-left. Only the top two corners are rounded, matching the card's top edge.
            cornerRadii = floatArrayOf(
                dpFloat(radiusDp.toFloat()), dpFloat(radiusDp.toFloat()),
                dpFloat(radiusDp.toFloat()), dpFloat(radiusDp.toFloat()),
                0f, 0f, 0f, 0f
            )
            colors = colorHelper.rowColors(isBorderStyle)
        }

        md.tvTaskType.setMargins(
            left = dpInt(4f),
            right = dpInt(4f)
        )
        // Outside the ph theme, the typeface is left as it is.
        if (ThemeManager.currentTheme() == "ph") md.tvTaskType.typeface = FontLoader.load(md.tvTaskType.context, FontResources.primary)
        md.tvTaskType.setTextSize(TypedValue.COMPLEX_UNIT_PX, dpFloat(12f))
        // The 12dp size is only a starting point. Uniform autosize can then resize the text
        // between 1dp and 14dp in 1dp steps to fit.
        md.tvTaskType.setAutoSizeTextTypeUniformWithConfiguration(
            dpInt(1f),
            dpInt(14f),
            dpInt(1f),
            TypedValue.COMPLEX_UNIT_PX
        )

        md.layoutTop.setSize(
            width = dpInt(80f)
        )
        md.layoutTop.setMargins(
            left = dpInt(8f)
        )

        md.ivCountdown.setSize(
            width = dpInt(16f)
        )
        md.ivCountdown.setMargins(
            left = dpInt(12f)
        )
        // The countdown icon name depends on isExecutable and, unlike other icons here, takes no
        // appearance suffix.
        md.ivCountdown.load(
            OnlineResourceManager.staticTaskCenter(if (isExecutable) "ic_task_countdown" else "ic_retrieve_countdown")
        )

        md.ivAnimation.setSize(
            width = dpInt(40f),
            height = dpInt(40f)
        )

        md.tvQuestName.apply {
            if (ThemeManager.currentTheme() == "ph") {
                ResourceUtils.setTextColorByName(this, addAppearanceSuffix("ph_primary_text"))

                val tf = FontLoader.load(context, FontResources.primary)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    // Typeface.create with a numeric weight exists from API 28. Older versions
                    // fall back to the plain bold style.
                    typeface = Typeface.create(tf, 590, false)
                } else {
                    setTypeface(tf, Typeface.BOLD)
                }
            } else {
                ResourceUtils.setTextColorByName(this, "mission_center_primary_text_color")
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    typeface = Typeface.create(typeface, 600,false)
                } else {
                    setTypeface(null, Typeface.BOLD)
                }
            }

            // Caps the quest name at 310dp so long names cannot push the views beside it off the
            // card.
            maxWidth = dpInt(310f)
            setMargins(
                left = dpInt(8f),
                right = dpInt(8f)
            )
            setTextSize(TypedValue.COMPLEX_UNIT_PX, dpFloat(14f))
        }

        md.btnDetail.setSize(
            width = dpInt(30f)
        )
        // btnDetail and ivInfo both lead to onPrimaryAction, through separate handlers.
        md.btnDetail.setOnClickListener { view -> handlePrimaryClick(view) }

        md.ivInfo.apply {
            if (ThemeManager.currentTheme() == "ph") {
                load(
                    OnlineResourceManager.staticTaskCenter(addAppearanceSuffix("ic_task_info"))
                )
            } else {
                load(
                    OnlineResourceManager.staticTaskCenter("ic_task_info")
                )
            }
            setSize(
                width = dpInt(12f)
            )
            setMargins(
                right = dpInt(9f)
            )
            setOnClickListener { view -> handlePrimaryAltClick(view) }
        }

        md.tvProgressLabel.apply {
            this.visibility = View.VISIBLE
            if (this.visibility == View.VISIBLE) {
                if (ThemeManager.currentTheme() == "ph") {
                    ResourceUtils.setTextColorByName(this, addAppearanceSuffix("ph_primary_text"))
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        typeface = Typeface.create(Typeface.DEFAULT, 400, false)
                    } else {
                        this.setTypeface(null, Typeface.NORMAL)
                    }
                } else {
                    this.setTextColor(Color.parseColor("#0D2245"))
                }
                setMargins(
                    left = dpInt(12f),
                    top = dpInt(16f)
                )
                setTextSize(TypedValue.COMPLEX_UNIT_PX, dpFloat(12f))
            }
        }

        md.tvCurrent.apply {
            // The current amount is hidden for non-executable cards. Bind methods still write its
            // text.
            this.visibility = if (isExecutable) View.VISIBLE else View.GONE
            if (this.visibility == View.VISIBLE) {
                if (ThemeManager.currentTheme() == "ph") {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        setTypeface(Typeface.create(Typeface.DEFAULT, 400, false))
                    } else {
                        setTypeface(null, Typeface.NORMAL)
                    }
                    setTextColor(Color.parseColor("#FF4444"))
                } else {
                    setTextColor(Color.parseColor("#FF5028"))
                }
                setMargins(
                    left = dpInt(4f)
                )
                setTextSize(TypedValue.COMPLEX_UNIT_PX, dpFloat(12f))
            }
        }

        md.tvTotal.apply {
            this.visibility = View.VISIBLE
            if (this.visibility == View.VISIBLE) {
                if (ThemeManager.currentTheme() == "ph") {
                    ResourceUtils.setTextColorByName(this, addAppearanceSuffix("ph_primary_text"))
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        setTypeface(Typeface.create(Typeface.DEFAULT, 275, false))
                    } else {
                        setTypeface(null, Typeface.NORMAL)
                    }
                } else {
                    setTextColor(Color.parseColor("#6D7693"))
                }
                setTextSize(TypedValue.COMPLEX_UNIT_PX, dpFloat(12f))
            }
        }

        md.tvPercent.apply {
            this.visibility = View.VISIBLE
            if (this.visibility == View.VISIBLE) {
                if (ThemeManager.currentTheme() == "ph") {
                    ResourceUtils.setTextColorByName(this, addAppearanceSuffix("ph_secondary_text"))
                    typeface = FontLoader.load(context, FontResources.primary)
                } else {
                    setTextColor(Color.parseColor("#6D7693"))
                }
                setMargins(
                    right = dpInt(12f)
                )
                setTextSize(TypedValue.COMPLEX_UNIT_PX, dpFloat(10f))
            }
        }

        md.tvRewardType.apply {
            if (ThemeManager.currentTheme() == "ph") {
                ResourceUtils.setTextColorByName(this, addAppearanceSuffix("ph_secondary_text"))
            } else {
                setTextColor(Color.parseColor("#6D7693"))
            }
            setTextSize(TypedValue.COMPLEX_UNIT_PX, dpFloat(10f))
        }

        md.ivExecute.setSize(
            width = dpInt(104f),
            height = dpInt(24f)
        )
        md.ivExecute.setMargins(
            right = dpInt(12f),
            bottom = dpInt(8f)
        )
        // Corner family 0 is Material's rounded family. A 12dp radius on a 24dp-tall view gives
        // fully rounded ends.
        md.ivExecute.shapeAppearanceModel = ShapeAppearanceModel.builder()
            .setAllCorners(0, dpFloat(12f))
            .build()
        // This routes to handleSecondaryClick, which tracks and then calls onSecondaryAction.
        md.ivExecute.setOnClickListener { view -> handleSecondaryClick(view) }

        md.tvExecute.apply {
            if (ThemeManager.currentTheme() == "ph") {
                minimumWidth = dpInt(70f)
                val tf = FontLoader.load(context, FontResources.primary)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    typeface = Typeface.create(tf, 590, false)
                } else {
                    setTypeface(tf, Typeface.BOLD)
                }
            } else {
                minimumWidth = dpInt(80f)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    typeface = Typeface.create(typeface, 600, false)
                } else {
                    setTypeface(null, Typeface.BOLD)
                }
            }
            setTextSize(TypedValue.COMPLEX_UNIT_PX, dpFloat(14f))
        }

        md.ivBanner.setSize(
            width = dpInt(60f),
            height = dpInt(24f)
        )
        // The negative right margin places the banner 3dp toward the card's right edge beyond its
        // constraint.
        md.ivBanner.setMargins(
            top = dpInt(20f),
            right = dpInt(-3f)
        )

        md.tvReward.apply {
            if (ThemeManager.currentTheme() == "ph") {
                ResourceUtils.setTextColorByName(this, addAppearanceSuffix("mission_center_coin_text_color"))

                val tf = FontLoader.load(context, FontResources.primary)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    typeface = Typeface.create(tf, 590, false)
                } else {
                    setTypeface(tf, Typeface.BOLD)
                }
            } else {
                ResourceUtils.setTextColorByName(this, "mission_center_primary_text_color")
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    typeface = Typeface.create(typeface, 600,false)
                } else {
                    setTypeface(null, Typeface.BOLD)
                }
            }
            // The 80dp cap, together with autosize, shrinks long reward values instead of wrapping
            // them. bindQuestInfo later adjusts the padding by text length.
            maxWidth = dpInt(80f)
            setTextSize(TypedValue.COMPLEX_UNIT_PX, dpFloat(14f))
            setAutoSizeTextTypeUniformWithConfiguration(dpInt(1f), dpInt(14f), dpInt(1f), TypedValue.COMPLEX_UNIT_PX)
        }

        md.spacer.apply {
            val offset = dpInt(100f)
            // The cast assumes spacer sits in a ConstraintLayout, and guideBegin is set to 100dp.
            // Assigning the params back makes the view request a new layout.
            val lp = (layoutParams as ConstraintLayout.LayoutParams).also { params ->
                params.guideBegin = offset
            }
            layoutParams = lp
        }

        md.tvBannerTag.apply {
            setSize(
                height = dpInt(14f)
            )
            setTextSize(TypedValue.COMPLEX_UNIT_PX, dpFloat(10f))
            setMargins(
                top = dpInt(1f)
            )
        }

        md.ivDecor.apply {
            setSize(
                width = dpInt(4f),
                height = dpInt(22f)
            )
            // The -4dp left margin and the 4dp width together place the decoration just outside
            // its anchor.
            setMargins(
                left = dpInt(-4f),
                top = dpInt(22f)
            )
        }

        md.ivDecorBottom.apply {
            setSize(
                height = dpInt(22f)
            )
        }

        md.ivDecorRight.apply {
            setSize(
                width = dpInt(4f),
                height = dpInt(22f)
            )
        }

        md.tvCount.apply {
            setSize(
                height = dpInt(18f)
            )
            // Only the side padding is set, 1dp each; the top and bottom padding are zero.
            setPadding(dpInt(1f), 0, dpInt(1f), 0)
            DensityUtils.setFontWeight(this, 500)
            setTextSize(TypedValue.COMPLEX_UNIT_PX, dpFloat(12f))
        }
    }

    // ========== Countdown ==========

    /**
     * Update countdown display.
     * Uses #6D7693 text for more than 24 hours, the countdown warning color otherwise.
     *
     * @param time The time remaining in milliseconds
     */
    fun updateCountdown(time: Long) {
        // Nothing in this class repeats the call, so the text stays fixed until a caller invokes
        // it again.
        val md = binding
        md.tvTaskType.apply {
            // 86,400,000 ms is 24 hours. Exactly 24 hours or less, including zero and negative
            // values, gets the warning color.
            if (time > 86400000) {
                setTextColor(Color.parseColor("#6D7693"))
            } else {
                setTextColor(context.getColor(ColorIds.countdownWarning))
            }
            text = formatTaskMilliseconds(time)
        }
    }

    // ========== Click Handlers (with ClickTracker) ==========

    /**
     * Close button click (ivClose).
     * Calls ClickTracker.track() before forwarding to the callback.
     */
    private fun handleCloseClick(view: View) {
        // The click is recorded before the callback runs, so tracking happens even when the
        // callback throws.
        ClickTracker.track(view)
        onActionClick()
    }

    /**
     * Secondary action button click (ivExecute).
     * Calls ClickTracker.track() before forwarding to onSecondaryAction.
     */
    private fun handleSecondaryClick(view: View) {
        ClickTracker.track(view)
        // A null callback means the click is only tracked.
        onSecondaryAction?.invoke()
    }

    /**
     * Primary action button click (btnDetail).
     * Calls ClickTracker.track() before forwarding to the primary action callback.
     */
    private fun handlePrimaryClick(view: View) {
        ClickTracker.track(view)
        onPrimaryAction?.invoke()
    }

    /**
     * Primary action button click (ivInfo).
     * Calls ClickTracker.track() before forwarding to the primary action callback.
     */
    private fun handlePrimaryAltClick(view: View) {
        ClickTracker.track(view)
        onPrimaryAction?.invoke()
    }

    /**
     * Positive sizes below one pixel are raised to 1px so thin strokes stay visible. For example,
     * 0.3dp at density 2 is 0.6px, which becomes 1. Zero and negative values pass through
     * unchanged, and MathUtils then rounds them.
     */
    private fun dpInt(dp: Float): Int {
        val density = DensityUtils.density()
        val px = dp * density
        return MathUtils.roundToInt(if (px > 0 && px < 1) 1f else px)
    }

    /**
     * The Double overload exists for fractional dp values such as the 0.6dp border. It applies the
     * same one-pixel floor.
     */
    private fun dpInt(dp: Double): Int {
        val px = DensityUtils.density() * dp
        return MathUtils.roundToInt(if (px > 0 && px < 1) 1.0 else px)
    }

    /**
     * No rounding or floor is applied, so radii and text sizes keep fractional pixels. For
     * example, 6dp at density 2.75 gives 16.5px.
     */
    private fun dpFloat(dp: Float): Float = dp * DensityUtils.density()
}
