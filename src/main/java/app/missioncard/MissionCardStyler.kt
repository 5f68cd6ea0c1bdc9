/*
 * Styles and binds the views of a mission card: the execute button's size, shape, font and click
 * handling, the card's background fill, the status label and its colour, the category banner with
 * its tag, and the title header with its info icon. Each public method is called on its own with
 * the views it needs. Each call reads the current theme, and the background and text methods also
 * read the TaskViewModel feature flag, so results follow whatever those report at bind time. Sizes
 * pass through the scale extension, which turns dp into pixels. Colours come from named resources
 * or the shared GradientPalette.
 */
package app.missioncard

import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.StringRes
import app.account.TaskViewModel
import app.appearance.ThemeManager
import app.common.ClickTracker
import display.DensityUtils
import ext.getColorByName
import fx.load
import extensions.setTextColorByName as setColorByName
import ext.setSize
import ext.setMargins
import app.font.FontLoader
import app.res.ColorIds
import res.FontResources
import res.StringResources
import com.google.android.material.imageview.ShapeableImageView
import com.google.android.material.shape.CornerFamily
import com.google.android.material.shape.ShapeAppearanceModel
import kotlin.math.roundToInt
import kotlin.math.roundToLong
import org.sytavik.wbpalmstar.uex11818.base.data.manager.OnlineResourceManager
import org.sytavik.wbpalmstar.uex11818.base.data.manager.addAppearanceSuffix
import org.sytavik.wbpalmstar.uex11818.base.data.manager.addSkinColorSuffix
import org.sytavik.wbpalmstar.uex11818.base.data.manager.addSkinColorSuffixWithNoFilter
import org.sytavik.wbpalmstar.uex11818.base.model.data.AppearanceStyle
import org.sytavik.wbpalmstar.uex11818.base.model.data.response.QuestInfoDetailData
import org.sytavik.wbpalmstar.uex11818.base.model.data.response.TaskOverallStatus
import org.sytavik.wbpalmstar.uex11818.base.ui.normal.home.catePage.entity.HomeFirstLevelMenuCategory

/**
 * Keeps no per-card state, and its only field is the palette, so one instance can style many cards
 * as long as each call gets that card's own views and entity.
 */
internal class MissionCardStyler {
    /**
     * Supplies the claimable gradient, the header gradient and the per-label tag colour strings
     * used below.
     */
    private val gradientPalette = GradientPalette()

    fun styleExecuteButton(
        ivExecute: ShapeableImageView,
        tvExecute: TextView,
        submit: () -> Unit,
    ) {
        // Values are in dp and converted to pixels, so at density 2.0 the button is 208 by 48 px.
        val executeHeight = 24.scale<Int>()
        val executeWidth = 104.scale<Int>()
        ivExecute.setSize(width = executeWidth, height = executeHeight)
        val rightMargin = 12.scale<Int>()
        val bottomMargin = 12.scale<Int>()
        val topMargin = 11.scale<Int>()
        ivExecute.setMargins(
            top = topMargin,
            right = rightMargin,
            bottom = bottomMargin,
        )
        // All four corners are rounded by 12 dp, which is half of the 24 dp height, so the short
        // ends become full semicircles.
        ivExecute.shapeAppearanceModel =
            ShapeAppearanceModel
                .builder()
                .setAllCorners(CornerFamily.ROUNDED, 12.scale<Float>())
                .build()
        // Tracking runs before submit, so the click is recorded even if submit throws.
        val onClick =
            View.OnClickListener {
                ClickTracker.track(it)
                submit()
            }
        ivExecute.setOnClickListener(onClick)
        // The theme is compared to the literal "ph" on every call, and any other value takes the
        // else branch.
        if (ThemeManager.currentTheme() == "ph") {
            tvExecute.minimumWidth = 70.scale<Int>()
            val tRegular = FontLoader.load(tvExecute.context, FontResources.MEDIUM)
            // The weight overload of Typeface.create needs API 28. Here the weight is 440 + 150 =
            // 590, with italic off.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                tvExecute.typeface =
                    Typeface.create(
                        tRegular,
                        440 + 150,
                        false,
                    )
            } else {
                // Older versions cannot take a numeric weight, so the loaded font gets the BOLD
                // style instead.
                tvExecute.setTypeface(tRegular, Typeface.BOLD)
            }
        } else {
            tvExecute.minimumWidth = 80.scale<Int>()
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                // Builds on the TextView's current typeface rather than a loaded font, with weight
                // 450 + 150 = 600.
                tvExecute.typeface =
                    Typeface.create(
                        tvExecute.typeface,
                        450 + 150,
                        false,
                    )
            } else {
                // A null typeface with BOLD makes Android use its default family in bold.
                tvExecute.setTypeface(null, Typeface.BOLD)
            }
        }
        // Unit 0 is TypedValue.COMPLEX_UNIT_PX. The size is already in pixels from scale, so a
        // unit such as sp would scale it a second time.
        tvExecute.setTextSize(0, 14.scale<Float>())
    }

    fun applyCardBackground(
        ivExecute: ImageView,
        entity: QuestInfoDetailData,
    ) {
        // Each call builds a new drawable, and the branches give it either one solid colour or a
        // two-colour gradient. With LEFT_RIGHT orientation the first array entry is painted at the
        // left edge.
        val gradient =
            GradientDrawable().apply {
                orientation = GradientDrawable.Orientation.LEFT_RIGHT
                shape = GradientDrawable.RECTANGLE
                cornerRadius = 16.scale<Float>()
            }
        if (ThemeManager.currentTheme() == "ph") {
            // When the feature flag is on, the task status is ignored and every card gets the same
            // solid fill.
            if (TaskViewModel.isFeatureEnabled()) {
                // setColor makes a solid fill. A missing named colour becomes 0, which is fully
                // transparent.
                gradient.setColor(
                    ivExecute.context.getColorByName(addAppearanceSuffix("ph_all_service_selected_bg")) ?: 0,
                )
            } else {
                if (entity.taskOverallStatusType == TaskOverallStatus.GET_TASK ||
                    entity.taskOverallStatusType == TaskOverallStatus.TODO
                ) {
                    val border1 =
                        ivExecute.context.getColorByName(addSkinColorSuffix("mission_center_main_card_border_right")) ?: 0
                    val border2 =
                        ivExecute.context.getColorByName(addSkinColorSuffix("mission_center_main_card_border_left")) ?: 0
                    // The colour named for the right border comes first in the array, so it is
                    // painted on the left side.
                    gradient.colors = intArrayOf(border1, border2)
                } else if (entity.taskOverallStatusType == TaskOverallStatus.CLAIMABLE) {
                    gradient.colors = gradientPalette.claimableColors(ivExecute.context)
                } else {
                    gradient.setColor(
                        ivExecute.context.getColorByName(addAppearanceSuffix("ph_all_service_selected_bg")) ?: 0,
                    )
                }
            }
        } else {
            // Outside "ph" every branch paints a two-colour gradient. The flag branch and the
            // fallback branch use the same start and end colours.
            if (TaskViewModel.isFeatureEnabled()) {
                gradient.colors =
                    intArrayOf(
                        ivExecute.context.getColor(ColorIds.CARD_GRADIENT_START),
                        ivExecute.context.getColor(ColorIds.CARD_GRADIENT_END),
                    )
            } else {
                if (entity.taskOverallStatusType == TaskOverallStatus.GET_TASK ||
                    entity.taskOverallStatusType == TaskOverallStatus.TODO
                ) {
                    // A missing named colour becomes 0, which makes that end of the gradient
                    // transparent.
                    val gradientLeft =
                        ivExecute.context.getColorByName(addSkinColorSuffix("points_mall_btn_gradient_left")) ?: 0
                    val gradientRight =
                        ivExecute.context.getColorByName(addSkinColorSuffix("points_mall_btn_gradient_right")) ?: 0
                    gradient.colors = intArrayOf(gradientLeft, gradientRight)
                } else if (entity.taskOverallStatusType == TaskOverallStatus.CLAIMABLE) {
                    gradient.colors = gradientPalette.claimableColors(ivExecute.context)
                } else {
                    gradient.colors =
                        intArrayOf(
                            ivExecute.context.getColor(ColorIds.CARD_GRADIENT_START),
                            ivExecute.context.getColor(ColorIds.CARD_GRADIENT_END),
                        )
                }
            }
        }
        // The drawable is assigned only after it is fully configured.
        ivExecute.background = gradient
    }

    fun bindStatusText(
        tvExecute: TextView,
        entity: QuestInfoDetailData,
    ) {
        // The text colour is chosen here from the theme, the flag and the status. The label text
        // below depends only on the status.
        if (ThemeManager.currentTheme() == "ph") {
            if (TaskViewModel.isFeatureEnabled()) {
                tvExecute.setColorByName(addAppearanceSuffix("ph_tertiary_text"))
            } else {
                when (entity.taskOverallStatusType) {
                    // These three statuses get white text, and they are the statuses for which the
                    // background method paints a gradient when the flag is off. For example,
                    // COMPLETED under "ph" with the flag off uses the tertiary colour instead.
                    TaskOverallStatus.GET_TASK, TaskOverallStatus.TODO, TaskOverallStatus.CLAIMABLE -> {
                        tvExecute.setTextColor(Color.WHITE)
                    }

                    else -> {
                        tvExecute.setColorByName(addAppearanceSuffix("ph_tertiary_text"))
                    }
                }
            }
        } else {
            // Outside "ph" the text is white whatever the flag or status.
            tvExecute.setTextColor(Color.WHITE)
        }
        // The when covers every listed status plus null, so it yields a String without an else
        // branch. A null status clears the label to an empty string.
        val text =
            when (entity.taskOverallStatusType) {
                TaskOverallStatus.GET_TASK -> tvExecute.context.getString(StringResources.STATUS_GET_TASK)
                TaskOverallStatus.TODO -> tvExecute.context.getString(StringResources.STATUS_TODO)
                TaskOverallStatus.CLAIMABLE -> tvExecute.context.getString(StringResources.STATUS_CLAIMABLE)
                TaskOverallStatus.IN_PROGRESS -> tvExecute.context.getString(StringResources.STATUS_IN_PROGRESS)
                TaskOverallStatus.COMPLETED -> tvExecute.context.getString(StringResources.STATUS_COMPLETED)
                TaskOverallStatus.REJECTED -> tvExecute.context.getString(StringResources.STATUS_REJECTED)
                TaskOverallStatus.EXPIRED -> tvExecute.context.getString(StringResources.STATUS_EXPIRED)
                null -> ""
            }
        tvExecute.text = text
    }

    fun bindBanner(
        ivBanner: ImageView,
        tvBannerTag: TextView,
        label: String,
    ) {
        // The label is compared by exact, case-sensitive string equality against each category's
        // name.
        when (label) {
            HomeFirstLevelMenuCategory.GameMenu.SP.name -> {
                // The image key is the label in lowercase, the same scheme the literal "ES" case
                // below follows by hand.
                ivBanner.loadBannerImage(label.lowercase())
                tvBannerTag.bindTagText(StringResources.TAG_SP, gradientPalette.tagColor(label))
            }

            HomeFirstLevelMenuCategory.GameMenu.DZ.name -> {
                ivBanner.loadBannerImage(label.lowercase())
                tvBannerTag.bindTagText(StringResources.TAG_DZ, gradientPalette.tagColor(label))
            }

            HomeFirstLevelMenuCategory.GameMenu.LIVE.name -> {
                ivBanner.loadBannerImage(label.lowercase())
                tvBannerTag.bindTagText(StringResources.TAG_LIVE, gradientPalette.tagColor(label))
            }

            HomeFirstLevelMenuCategory.GameMenu.MINI.name -> {
                ivBanner.loadBannerImage(label.lowercase())
                tvBannerTag.bindTagText(StringResources.TAG_MINI, gradientPalette.tagColor(label))
            }

            HomeFirstLevelMenuCategory.Other.OTHER.name -> {
                ivBanner.loadBannerImage(label.lowercase())
                tvBannerTag.bindTagText(StringResources.TAG_OTHER, gradientPalette.tagColor(label))
            }

            HomeFirstLevelMenuCategory.GameMenu.QP.name -> {
                ivBanner.loadBannerImage(label.lowercase())
                tvBannerTag.bindTagText(StringResources.TAG_QP, gradientPalette.tagColor(label))
            }

            HomeFirstLevelMenuCategory.Other.RECHARGE.name -> {
                ivBanner.loadBannerImage(label.lowercase())
                tvBannerTag.bindTagText(StringResources.TAG_RECHARGE, gradientPalette.tagColor(label))
            }

            HomeFirstLevelMenuCategory.GameMenu.CP.name -> {
                ivBanner.loadBannerImage(label.lowercase())
                tvBannerTag.bindTagText(StringResources.TAG_CP, gradientPalette.tagColor(label))
            }

            HomeFirstLevelMenuCategory.GameMenu.BY.name -> {
                ivBanner.loadBannerImage(label.lowercase())
                tvBannerTag.bindTagText(StringResources.TAG_BY, gradientPalette.tagColor(label))
            }

            HomeFirstLevelMenuCategory.GameMenu.DJ.name -> {
                ivBanner.loadBannerImage(label.lowercase())
                tvBannerTag.bindTagText(StringResources.TAG_DJ, gradientPalette.tagColor(label))
            }

            "ES" -> {
                // Matched by a literal rather than a menu constant. It loads the key
                // ic_card_banner_es and asks the palette for the colour of "ES".
                ivBanner.loadBannerImage("es")
                tvBannerTag.bindTagText(StringResources.TAG_ES, gradientPalette.tagColor(label))
            }

            else -> {
                // Unknown labels hide the banner with INVISIBLE, which keeps its layout space, and
                // the tag text is emptied.
                ivBanner.background = null
                ivBanner.visibility = View.INVISIBLE
                tvBannerTag.text = ""
            }
        }
    }

    /**
     * Styles the title strip, sets the mission name's colour, font and size limits, and wires the
     * info icon so that tapping it tracks the click and then calls onInfo.
     */
    fun bindTaskHeader(
        ivTopTitleBg: ImageView,
        tvMissionName: TextView,
        infoClickView: View,
        ivInfo: ImageView,
        onInfo: () -> Unit,
    ) {
        // Only the height is set, so the width stays as the layout gives it.
        ivTopTitleBg.setSize(height = 24.scale<Int>())
        val topTitleBackgroundDrawable =
            GradientDrawable().apply {
                shape = GradientDrawable.RECTANGLE
                orientation = GradientDrawable.Orientation.LEFT_RIGHT
                // The eight values are x and y radius pairs for top-left, top-right, bottom-right
                // and bottom-left, so only the top two corners are rounded, by 6 dp each.
                cornerRadii =
                    floatArrayOf(
                        6f.scale<Float>(),
                        6f.scale<Float>(),
                        6f.scale<Float>(),
                        6f.scale<Float>(),
                        0f,
                        0f,
                        0f,
                        0f,
                    )
                // Always uses the unfinished header colours, whatever the task's state.
                colors = gradientPalette.headerColors(finished = false)
            }
        ivTopTitleBg.background = topTitleBackgroundDrawable
        if (ThemeManager.currentTheme() == "ph") {
            tvMissionName.setColorByName(addAppearanceSuffix("ph_primary_text"))
            // Same weight handling as the execute label: weight 590 on API 28 and above, the BOLD
            // style below.
            val tBold = FontLoader.load(tvMissionName.context, FontResources.MEDIUM)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                tvMissionName.typeface =
                    Typeface.create(
                        tBold,
                        440 + 150,
                        false,
                    )
            } else {
                tvMissionName.setTypeface(tBold, Typeface.BOLD)
            }
        } else {
            // Outside "ph" the colour name is used without the appearance suffix.
            tvMissionName.setColorByName("mission_center_primary_text_color")
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                tvMissionName.typeface =
                    Typeface.create(
                        tvMissionName.typeface,
                        450 + 150,
                        false,
                    )
            } else {
                tvMissionName.setTypeface(null, Typeface.BOLD)
            }
        }
        // Long titles are limited to 310 dp of width.
        tvMissionName.maxWidth = 310.scale<Int>()
        tvMissionName.setMargins(
            left = 8.scale<Int>(),
            right = 8.scale<Int>(),
        )
        tvMissionName.setTextSize(0, 14.scale<Float>())
        // This area is 30 dp wide and its listener only records the click. The onInfo callback is
        // attached to ivInfo below.
        infoClickView.setSize(width = 30.scale<Int>())
        infoClickView.setOnClickListener { ClickTracker.track(it) }
        if (ThemeManager.currentTheme() == "ph") {
            // Under "ph" the icon key gets the appearance suffix, so each appearance can load its
            // own icon.
            ivInfo.load(OnlineResourceManager.staticTaskCenter(addAppearanceSuffix("ic_task_info")))
        } else {
            ivInfo.load(OnlineResourceManager.staticTaskCenter("ic_task_info"))
        }
        ivInfo.setSize(width = 12.scale<Int>())
        ivInfo.setMargins(right = 9.scale<Int>())
        // Tracks the click first, then runs onInfo.
        val onInfoClick =
            View.OnClickListener {
                ClickTracker.track(it)
                onInfo()
            }
        ivInfo.setOnClickListener(onInfoClick)
    }

    /**
     * Sets the view visible before loading, which undoes the INVISIBLE set by bindBanner's else
     * branch on an earlier call. Under "ph" with NIGHT appearance, the key gets the skin colour
     * suffix first and then the appearance suffix. Other "ph" appearances add only the appearance
     * suffix, and other themes use the plain key.
     */
    private fun ImageView.loadBannerImage(code: String) {
        visibility = View.VISIBLE
        if (ThemeManager.currentTheme() == "ph") {
            if (ThemeManager.appearanceStyle() == AppearanceStyle.NIGHT) {
                load(
                    OnlineResourceManager.staticTaskCenter(addAppearanceSuffix(addSkinColorSuffixWithNoFilter("ic_card_banner_$code"))),
                )
            } else {
                load(OnlineResourceManager.staticTaskCenter(addAppearanceSuffix("ic_card_banner_$code")))
            }
        } else {
            load(OnlineResourceManager.staticTaskCenter("ic_card_banner_$code"))
        }
    }

    /**
     * Resolves the string resource and parses the colour string. Color.parseColor throws
     * IllegalArgumentException for a string it cannot read.
     */
    private fun TextView.bindTagText(
        @StringRes text: Int,
        color: String,
    ) {
        this.text = context.getString(text)
        this.setTextColor(Color.parseColor(color))
    }
}

// Converts a dp value to pixels of the requested type; Int and Long results of a positive value below one pixel become one.
private inline fun <reified T : Number> Number.scale(): T {
    // Multiplies by the screen density, so 12 at density 2.75 gives 33.0.
    val value = toFloat() * DensityUtils.density()
    // Only values strictly between 0 and 1 are raised to 1. Zero and negative values pass through
    // unchanged, and the Float and Double results use the value before this step.
    val rounded = if (value > 0f && value < 1f) 1f else value
    // Only Float, Double, Int and Long are supported; any other requested type, such as Short,
    // throws IllegalStateException.
    return when (T::class) {
        Float::class -> value as T
        Double::class -> value.toDouble() as T
        // For example, 0.4 dp at density 2 gives 0.8, which is raised to 1 px. Exact halves round
        // up, so 10.5 becomes 11.
        Int::class -> rounded.roundToInt() as T
        Long::class -> rounded.roundToLong() as T
        else -> throw IllegalStateException("Type not supported")
    }
}
