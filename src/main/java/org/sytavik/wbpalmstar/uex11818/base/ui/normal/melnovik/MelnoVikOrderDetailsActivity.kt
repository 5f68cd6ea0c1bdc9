/*
 * Shows one redeemed order that arrives in the launching intent: its order number, product, total
 * points and, for item products, the recipient's address, phone and name, along with a progress
 * indicator whose steps depend on product type and status. onCreate sets the content view, reads
 * the ProductRedeem extra and adds a message dialog that cannot be cancelled. It then fills the
 * text fields and draws the header and progress steps once, through bindOrderHeader and
 * setOrderStatus. onResume calls applyThemeStyles on every return to the foreground to repaint
 * backgrounds, dividers and text colors. Colors are looked up by resource name, using either a
 * "ph" theme name or a points-mall name with suffix helpers appended; where such a lookup returns
 * null, the drawables get color 0, which is fully transparent.
 */
package org.sytavik.wbpalmstar.uex11818.base.ui.normal.melnovik

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import androidx.core.view.WindowInsetsControllerCompat
import app.base.BaseActivity
import com.fuzh.vnsx3.vnsxv3.databinding.OrderDetailsViewBinding
import delegate.getValue
import delegate.viewBinding
import dialog.MessageDialog
import display.DensityUtils
import ext.getColorByName
import ext.setSize
import extensions.setTextColorByName
import fx.load
import hx.BindingMode
import kotlin.math.roundToInt
import org.sytavik.wbpalmstar.uex11818.base.data.manager.OnlineResourceManager
import org.sytavik.wbpalmstar.uex11818.base.data.manager.addAppearanceSuffix
import org.sytavik.wbpalmstar.uex11818.base.data.manager.addSkinColorSuffix
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.ProductRedeem
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.ProductStatus
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.ProductType
import org.sytavik.wbpalmstar.uex11818.base.model.data.AppearanceStyle
import res.IdResources
import wm.StringRes
import app.appearance.ThemeManager as AppearanceManager
import app.common.formatNumber
import fx.ResourceUtils as ColorResolver
import fx.ViewUtils as LayoutParamsHelper
import ss.ButtonAnimator
import yj.defaultCommit

/**
 * 积分商城订单详情Activity
 */
class MelnoVikOrderDetailsActivity : BaseActivity() {

    /**
     * Read first in onCreate for setContentView; every bind method and applyThemeStyles then
     * receive this same instance, so none of them should run before onCreate has set the content
     * view.
     */
    private val viewBinding: OrderDetailsViewBinding by viewBinding(BindingMode.INFLATE)

    /**
     * Wires the only click handler on this screen. The back button starts the shared click
     * animation on the pressed view and then calls finish() at once, without waiting for the
     * animation to end.
     */
    private fun bindClickListeners(binding: OrderDetailsViewBinding) {
        binding.btnBack.setOnClickListener {
            ButtonAnimator.animateClick(it)
            finish()
        }
    }

    // Reuses an already attached dialog if there is one, otherwise adds a new one
    // that closes this screen when dismissed.
    private fun showResultFragment() {
        // The new dialog is added into the view with this id, so that view must be in this
        // activity's hierarchy when the transaction runs; FragmentManager looks the container up
        // among the activity's views.
        val containerId = IdResources.fragmentContainer
        // Because the tag is the class's simple name, any MessageDialog added under the same tag
        // elsewhere in this activity is found here and reused, whatever message it carries.
        val tag = MessageDialog::class.java.simpleName
        val fragmentManager = supportFragmentManager
        // A fragment with this tag that is not a MessageDialog makes the as? cast yield null, so a
        // new dialog is added next to it.
        val existing = fragmentManager.findFragmentByTag(tag) as? MessageDialog
        if (existing != null) {
            // On this path the existing instance is only shown again: no new message is built and
            // no new back-click handler is set. The block passed to defaultCommit holds the
            // transaction step.
            fragmentManager.defaultCommit(existing, tag, false, null) {
                show(existing)
            }
        } else {
            // The message is a fixed string resource and does not depend on the order, so the
            // dialog appears whether or not the intent carried any order data.
            val content = getString(StringRes.orderDetailsDialogMessage)
            // Built with cancelable = false. The handler set on the next line finishes the whole
            // activity, not just the dialog.
            val messageDialog = MessageDialog.newInstance(content, cancelable = false)
            messageDialog.setOnBackClick { finish() }
            fragmentManager.defaultCommit(messageDialog, tag, false, null) {
                add(containerId, messageDialog, tag)
            }
        }
    }

    /**
     * Draws the left step of the progress indicator in the highlight color for every order,
     * whatever its status: tick icon, filled circle, image and status label. It then hands type
     * and status to setOrderStatus for the other steps, fills the text fields through
     * bindProductInfo, and loads the points icon.
     */
    private fun bindOrderHeader(binding: OrderDetailsViewBinding, data: ProductRedeem?) {
        binding.ivLeftCircleType.load(
            OnlineResourceManager.staticMelnoVik("ic_points_mall_order_tick")
        )
        // In the "ph" theme the fill is ph_theme_skin_design_3 with the appearance suffix and then
        // the skin suffix. In other themes it is the points-mall primary blue name with only the
        // skin suffix. A null lookup becomes setColor(0), leaving a transparent circle rather than
        // failing.
        binding.vLeftCircle.background = GradientDrawable().apply {
            shape = GradientDrawable.OVAL
            setColor(if (AppearanceManager.currentTheme() == "ph") {
                binding.vLeftCircle.context.getColorByName(addAppearanceSuffix("ph_theme_skin_design_3").addSkinColorSuffix())
            } else {
                binding.vLeftCircle.context.getColorByName("points_mall_primary_blue_color".addSkinColorSuffix())
            } ?: 0)
        }
        binding.ivLeftImg.load(
            OnlineResourceManager.staticMelnoVik("img_points_mall_order_review_on")
        )
        // The left label text is written here on every call, independent of the order's status.
        binding.tvLeftStatus.text = binding.root.context.getString(StringRes.leftStatusText)
        // Uses the same "ph" highlight name as the circle above. The non-"ph" label instead takes
        // the plain secondary text color name, with no skin suffix.
        binding.tvLeftStatus.setTextColorByName(if (AppearanceManager.currentTheme() == "ph") addAppearanceSuffix("ph_theme_skin_design_3").addSkinColorSuffix() else "points_mall_secondary_text_color")
        // Null data gives a null product type, and a null status is handed to toEnum as is.
        // setOrderStatus returns without changes if either value ends up null, and the remaining
        // steps keep whatever the layout defines.
        binding.setOrderStatus(data?.productType, ProductStatus.toEnum(data?.status))
        bindProductInfo(binding, data)

        // Unlike every other image on this screen, this icon comes from the task-center resource
        // set through staticTaskCenter, not staticMelnoVik.
        binding.ivPoint.load(
            OnlineResourceManager.staticTaskCenter("ic_unit_award")
        )
    }


    /**
     * Writes the order's text fields from the parsed extra. With null data nothing is touched, and
     * the recipient card keeps its layout visibility.
     */
    private fun bindProductInfo(binding: OrderDetailsViewBinding, data: ProductRedeem?) {
        data?.let {
            binding.tvOrderNo.text = it.orderNo
            binding.tvProductName.text = it.productName
            binding.tvTotalPoints.text = it.totalPoints.formatNumber(grouping = false)
            // Only an item product shows the recipient card and fills its address, phone and name.
            // Every other product type sets the card to GONE so it takes no space, and its text
            // views are left unwritten.
            if (it.productType == ProductType.ITEM) {
                binding.rlInfoCard2.visibility = View.VISIBLE
                binding.tvAddress.text = it.customerAddress
                binding.tvPhone.text = it.customerPhone
                binding.tvName.text = it.customerName
            } else {
                binding.rlInfoCard2.visibility = View.GONE
            }
        }
    }



    /**
     * The order of steps matters. The content view comes first so the binding and the dialog
     * container are in place, then the extra is read, the dialog is added and the fields, header
     * and listeners are bound. Theme colors are not applied here; onResume applies them after
     * onCreate.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(viewBinding.root)
        // The key "productRedeemData" must match the key the launching screen puts in the intent.
        // On TIRAMISU and later the typed overload is used. Earlier versions use the untyped call
        // plus an as? cast, so an extra of another Parcelable type yields null instead of
        // throwing. A missing extra also yields null.
        val productRedeemData: ProductRedeem? =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                intent.getParcelableExtra("productRedeemData", ProductRedeem::class.java)
            } else {
                intent.getParcelableExtra<Parcelable>("productRedeemData") as? ProductRedeem
            }
        // Runs after setContentView because adding the dialog needs its container view in this
        // activity's hierarchy. It runs for every launch, before any field is filled.
        showResultFragment()
        val binding: OrderDetailsViewBinding = viewBinding
        // With a null order this writes nothing, and the text views keep their layout values.
        bindProductInfo(binding, productRedeemData)
        // Runs after bindProductInfo and calls it again internally, so the same text fields are
        // written a second time with the same values. It is the only place the progress steps are
        // drawn, so they are not redrawn on resume.
        bindOrderHeader(binding, productRedeemData)
        // The back button gets its handler last, after the dialog and all fields are in place.
        bindClickListeners(binding)
    }

    /**
     * Runs on every return to the foreground, including right after onCreate on first launch. A
     * theme change made while paused therefore shows up only in the views applyThemeStyles paints.
     * The header and progress steps keep the colors chosen in onCreate.
     */
    override fun onResume() {
        super.onResume()
        applyThemeStyles(viewBinding)
    }

    // Lays the content out behind a transparent status bar; dark status bar icons only for
    // the "ph" theme in day mode.
    @Suppress("DEPRECATION")
    override fun setupStatusBar() {
        // Assigning this single flag replaces every other system UI flag previously set on the
        // decor view. The layout then starts under the status bar, so the top views must leave
        // room for it themselves.
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        window.statusBarColor = Color.TRANSPARENT
        // Both conditions are read from AppearanceManager each time this runs; only "ph" combined
        // with DAY counts as light mode.
        val isLightMode =
            AppearanceManager.currentTheme() == "ph" &&
                AppearanceManager.appearanceStyle() == AppearanceStyle.DAY
        // Passing true asks for dark status bar icons. Every other combination, including "ph" at
        // night and any other theme, gets light icons.
        WindowInsetsControllerCompat(window, window.decorView).setAppearanceLightStatusBars(isLightMode)
    }


    // Updates the order progress indicator for the product's type and status.
    private fun OrderDetailsViewBinding.setOrderStatus(productType: ProductType?, productStatus: ProductStatus?) {
        // Called only from bindOrderHeader in this class. If either argument is null, no view is
        // touched.
        if (productType == null || productStatus == null) return
        // The branch depends on the enum constant's ordinal, which follows the declaration order
        // in ProductStatus, so reordering those constants changes the branch each status takes.
        // Inside each numbered branch the product type decides: an item product uses the center
        // and right steps, and a fund product hides the center step. Ordinals outside 0 to 4 and
        // product types other than ITEM and FUND change nothing.
        when (productStatus.ordinal) {
            0 -> {
                // Branch 0 hides both cover bars, so no highlighted segment lies over the track.
                // All steps after the left one keep pale colors and "off" images.
                vTypeProgressLeftCoverBar.visibility = View.GONE
                vTypeProgressRightCoverBar.visibility = View.GONE
                when (productType) {
                    ProductType.ITEM -> {
                        // Branch 0 for an item shows the center and right steps. In the "ph" theme
                        // an unreached step is filled with ph_blue_card_bg plus the appearance
                        // suffix, and the skin suffix is added only at NIGHT.
                        vCenterCircle.visibility = View.VISIBLE
                        vCenterCircle.background = GradientDrawable().apply {
                            shape = GradientDrawable.OVAL
                            if (AppearanceManager.currentTheme() == "ph") {
                                val colorName = "ph_blue_card_bg".addAppearanceSuffix()
                                setColor(
                                    vCenterCircle.context.getColorByName(
                                        if (AppearanceManager.appearanceStyle() == AppearanceStyle.NIGHT) colorName.addSkinColorSuffix() else colorName
                                    ) ?: 0
                                )
                            } else {
                                vCenterCircle.background = GradientDrawable().apply {
                                    shape = GradientDrawable.OVAL
                                    setColor(vCenterCircle.context.getColorByName("point_mall_primary_light_blue_color".addSkinColorSuffix()) ?: 0)
                                }
                            }
                        }
                        // The right circle is made visible explicitly here, because another branch
                        // may have left it in a different state earlier in the layout's life.
                        vRightCircle.visibility = View.VISIBLE
                        vRightCircle.background = GradientDrawable().apply {
                            shape = GradientDrawable.OVAL
                            if (AppearanceManager.currentTheme() == "ph") {
                                val colorName = "ph_blue_card_bg".addAppearanceSuffix()
                                setColor(
                                    vRightCircle.context.getColorByName(
                                        if (AppearanceManager.appearanceStyle() == AppearanceStyle.NIGHT) colorName.addSkinColorSuffix() else colorName
                                    ) ?: 0
                                )
                            } else {
                                vRightCircle.background = GradientDrawable().apply {
                                    shape = GradientDrawable.OVAL
                                    setColor(vRightCircle.context.getColorByName("point_mall_primary_light_blue_color".addSkinColorSuffix()) ?: 0)
                                }
                            }
                        }

                        // In the "ph" theme the tick icon name gets the appearance suffix; other
                        // themes load the plain name.
                        ivCenterCircleType.load(
                            OnlineResourceManager.staticMelnoVik(
                                if (AppearanceManager.currentTheme() == "ph") "ic_points_mall_order_tick".addAppearanceSuffix() else
                                    "ic_points_mall_order_tick"
                            )
                        )
                        ivRightCircleType.load(
                            OnlineResourceManager.staticMelnoVik(
                                if (AppearanceManager.currentTheme() == "ph") "ic_points_mall_order_circle".addAppearanceSuffix() else
                                    "ic_points_mall_order_circle"
                            )
                        )

                        // Both labels use the grey or secondary text names that this method gives
                        // to steps drawn pale.
                        tvCenterText.text = root.context.getString(StringRes.order_to_be_delivered)
                        tvCenterText.setTextColorByName(
                            if (AppearanceManager.currentTheme() == "ph") "ph_secondary_text".addAppearanceSuffix()
                            else "points_mall_reward_gray"
                        )
                        tvRightText.text = root.context.getString(StringRes.order_delivered)
                        tvRightText.setTextColorByName(
                            if (AppearanceManager.currentTheme() == "ph") "ph_secondary_text".addAppearanceSuffix()
                            else "points_mall_reward_gray"
                        )
                        // Both step images use the "off" variants, matching the pale circles
                        // above.
                        ivCenterImg.load(
                            OnlineResourceManager.staticMelnoVik("img_points_mall_order_to_be_delivered_off"))
                        ivRightImg.load(
                            OnlineResourceManager.staticMelnoVik("img_points_mall_order_delivered_off"))
                    }
                    // A fund order has no center step; only the right step, labelled with the
                    // order_completed string, follows the left one.
                    ProductType.FUND -> {
                        // The center circle is hidden with GONE. Its icon, label and image are not
                        // written on this path, so they keep earlier values but are not
                        // re-colored.
                        vCenterCircle.visibility = View.GONE
                        vRightCircle.visibility = View.VISIBLE
                        vRightCircle.background = GradientDrawable().apply {
                            shape = GradientDrawable.OVAL
                            if (AppearanceManager.currentTheme() == "ph") {
                                val colorName = "ph_blue_card_bg".addAppearanceSuffix()
                                setColor(
                                    vRightCircle.context.getColorByName(
                                        if (AppearanceManager.appearanceStyle() == AppearanceStyle.NIGHT) colorName.addSkinColorSuffix() else colorName
                                    ) ?: 0
                                )
                            } else {
                                vRightCircle.background = GradientDrawable().apply {
                                    shape = GradientDrawable.OVAL
                                    setColor(vRightCircle.context.getColorByName("point_mall_primary_light_blue_color".addSkinColorSuffix()) ?: 0)
                                }
                            }
                        }

                        ivRightCircleType.load(
                            OnlineResourceManager.staticMelnoVik(
                                if (AppearanceManager.currentTheme() == "ph") "ic_points_mall_order_circle".addAppearanceSuffix() else
                                    "ic_points_mall_order_circle"
                            )
                        )

                        // The right label for a fund is the completed text, in grey or secondary
                        // text color, with the "off" image below.
                        tvRightText.text = root.context.getString(StringRes.order_completed)
                        tvRightText.setTextColorByName(
                            if (AppearanceManager.currentTheme() == "ph") "ph_secondary_text".addAppearanceSuffix()
                            else "points_mall_reward_gray"
                        )
                        ivRightImg.load(
                            OnlineResourceManager.staticMelnoVik("img_points_mall_order_completed_off"))
                    }
                    else -> { }
                }
            }
            // Branch 1 draws an item order exactly as branch 0 does, cover bars included. Only the
            // fund case differs.
            1 -> {
                when (productType) {
                    ProductType.ITEM -> {
                        vTypeProgressLeftCoverBar.visibility = View.GONE
                        vTypeProgressRightCoverBar.visibility = View.GONE
                        vCenterCircle.visibility = View.VISIBLE
                        vCenterCircle.background = GradientDrawable().apply {
                            shape = GradientDrawable.OVAL
                            if (AppearanceManager.currentTheme() == "ph") {
                                val colorName = "ph_blue_card_bg".addAppearanceSuffix()
                                setColor(
                                    vCenterCircle.context.getColorByName(
                                        if (AppearanceManager.appearanceStyle() == AppearanceStyle.NIGHT) colorName.addSkinColorSuffix() else colorName
                                    ) ?: 0
                                )
                            } else {
                                vCenterCircle.background = GradientDrawable().apply {
                                    shape = GradientDrawable.OVAL
                                    setColor(vCenterCircle.context.getColorByName("point_mall_primary_light_blue_color".addSkinColorSuffix()) ?: 0)
                                }
                            }
                        }
                        vRightCircle.visibility = View.VISIBLE
                        vRightCircle.background = GradientDrawable().apply {
                            shape = GradientDrawable.OVAL
                            if (AppearanceManager.currentTheme() == "ph") {
                                val colorName = "ph_blue_card_bg".addAppearanceSuffix()
                                setColor(
                                    vRightCircle.context.getColorByName(
                                        if (AppearanceManager.appearanceStyle() == AppearanceStyle.NIGHT) colorName.addSkinColorSuffix() else colorName
                                    ) ?: 0
                                )
                            } else {
                                vRightCircle.background = GradientDrawable().apply {
                                    shape = GradientDrawable.OVAL
                                    setColor(vRightCircle.context.getColorByName("point_mall_primary_light_blue_color".addSkinColorSuffix()) ?: 0)
                                }
                            }
                        }

                        ivCenterCircleType.load(
                            OnlineResourceManager.staticMelnoVik(
                                if (AppearanceManager.currentTheme() == "ph") "ic_points_mall_order_tick".addAppearanceSuffix() else
                                    "ic_points_mall_order_tick"
                            )
                        )
                        ivRightCircleType.load(
                            OnlineResourceManager.staticMelnoVik(
                                if (AppearanceManager.currentTheme() == "ph") "ic_points_mall_order_circle".addAppearanceSuffix() else
                                    "ic_points_mall_order_circle"
                            )
                        )

                        tvCenterText.text = root.context.getString(StringRes.order_to_be_delivered)
                        tvCenterText.setTextColorByName(
                            if (AppearanceManager.currentTheme() == "ph") "ph_secondary_text".addAppearanceSuffix()
                            else "points_mall_reward_gray"
                        )
                        tvRightText.text = root.context.getString(StringRes.order_delivered)
                        tvRightText.setTextColorByName(
                            if (AppearanceManager.currentTheme() == "ph") "ph_secondary_text".addAppearanceSuffix()
                            else "points_mall_reward_gray"
                        )
                        ivCenterImg.load(
                            OnlineResourceManager.staticMelnoVik("img_points_mall_order_to_be_delivered_off"))
                        ivRightImg.load(
                            OnlineResourceManager.staticMelnoVik("img_points_mall_order_delivered_off"))
                    }
                    // Branch 1 for a fund shows both cover bars and gives the right step the
                    // highlight color, the plain icon, an "on" image and the highlight or
                    // secondary text color. Both halves of the track are therefore overlaid by
                    // covers.
                    ProductType.FUND -> {
                        vTypeProgressLeftCoverBar.visibility = View.VISIBLE
                        vTypeProgressRightCoverBar.visibility = View.VISIBLE
                        vCenterCircle.visibility = View.GONE
                        // The right circle's visibility is not set on this path, so it stays as
                        // the layout or an earlier call left it.
                        vRightCircle.background = GradientDrawable().apply {
                            shape = GradientDrawable.OVAL
                            setColor(
                                vRightCircle.context.getColorByName(
                                    if (AppearanceManager.currentTheme() == "ph") "ph_theme_skin_design_3".addAppearanceSuffix().addSkinColorSuffix()
                                    else "points_mall_primary_blue_color".addSkinColorSuffix()
                                ) ?: 0
                            )
                        }
                        // Here the circle icon name gets no appearance suffix in either theme,
                        // unlike the pale-step icons, which add it in "ph".
                        ivRightCircleType.load(
                            OnlineResourceManager.staticMelnoVik("ic_points_mall_order_circle"))
                        tvRightText.text = root.context.getString(StringRes.order_completed)
                        tvRightText.setTextColorByName(
                            if (AppearanceManager.currentTheme() == "ph") "ph_theme_skin_design_3".addAppearanceSuffix().addSkinColorSuffix()
                            else "points_mall_secondary_text_color"
                        )
                        ivRightImg.load(
                            OnlineResourceManager.staticMelnoVik("img_points_mall_order_completed_on"))
                    }
                    else -> { }
                }
            }
            // Branch 2 ignores product type and sizes the track at 158 dp by 8 dp, with each cover
            // bar 79 dp, so the two covers together match the track width. At density 2.0 that is
            // 316 by 16 px, with 158 px per cover. At density 2.625 the track is 414.75 px,
            // rounded to 415, and each cover is 207.375 px, rounded to 207, so the covers add up
            // to 414 px.
            2 -> {
                // dp to px; positive values below one pixel round up to one pixel
                val barWidth = (158 * DensityUtils.density()).let { if (it > 0f && it < 1f) 1f else it }.roundToInt()
                val barHeight = (8 * DensityUtils.density()).let { if (it > 0f && it < 1f) 1f else it }.roundToInt()
                // The track gets both width and height. The covers get only a width, so their
                // heights stay as the layout sets them.
                vTypeProgressBar.setSize(barWidth, barHeight)
                val leftCoverWidth = (DensityUtils.density() * 79).let { if (it > 0f && it < 1f) 1f else it }.roundToInt()
                vTypeProgressLeftCoverBar.setSize(width = leftCoverWidth)
                val rightCoverWidth = (79 * DensityUtils.density()).let { if (it > 0f && it < 1f) 1f else it }.roundToInt()
                vTypeProgressRightCoverBar.setSize(width = rightCoverWidth)

                vCenterCircle.visibility = View.GONE
                // Both covers are shown after they are resized, so the whole track is overlaid in
                // the highlight color painted by applyThemeStyles.
                vTypeProgressLeftCoverBar.visibility = View.VISIBLE
                vTypeProgressRightCoverBar.visibility = View.VISIBLE
                vRightCircle.background = GradientDrawable().apply {
                    shape = GradientDrawable.OVAL
                    // Unlike other branches, the non-"ph" name here also receives the appearance
                    // suffix before the skin suffix. In every combined use in this class the
                    // appearance suffix comes first.
                    val colorName = if (AppearanceManager.currentTheme() == "ph") "ph_theme_skin_design_3" else "points_mall_primary_blue_color"
                    setColor(vRightCircle.context.getColorByName(colorName.addAppearanceSuffix().addSkinColorSuffix()) ?: 0)
                }

                // The right icon loads the plain name in both themes, as in the fund case of
                // branch 1.
                ivRightCircleType.load(
                    OnlineResourceManager.staticMelnoVik("ic_points_mall_order_circle"))
                tvRightText.text = root.context.getString(StringRes.order_rejected)
                // The label uses a fixed color parsed from a hex string, not a named theme color,
                // so it does not follow theme, appearance or skin.
                tvRightText.setTextColor(Color.parseColor("#FF0000"))
                // Only this branch loads the rejected image; it is set whatever the product type.
                ivRightImg.load(
                    OnlineResourceManager.staticMelnoVik("img_points_mall_order_rejected_on"))
            }
            3 -> {
                when (productType) {
                    // Branch 3 for an item shows only the left cover bar. The center step takes
                    // the highlight color, tick icon and "on" image, while the right step stays
                    // pale, so the highlight stops at the center step.
                    ProductType.ITEM -> {
                        vTypeProgressLeftCoverBar.visibility = View.VISIBLE
                        vTypeProgressRightCoverBar.visibility = View.GONE
                        vCenterCircle.visibility = View.VISIBLE
                        vCenterCircle.background = GradientDrawable().apply {
                            shape = GradientDrawable.OVAL
                            setColor(
                                vCenterCircle.context.getColorByName(
                                    if (AppearanceManager.currentTheme() == "ph") "ph_theme_skin_design_3".addAppearanceSuffix().addSkinColorSuffix()
                                    else "points_mall_primary_blue_color".addSkinColorSuffix()
                                ) ?: 0
                            )
                        }
                        vRightCircle.visibility = View.VISIBLE
                        vRightCircle.background = GradientDrawable().apply {
                            shape = GradientDrawable.OVAL
                            if (AppearanceManager.currentTheme() == "ph") {
                                val colorName = "ph_blue_card_bg".addAppearanceSuffix()
                                setColor(
                                    vRightCircle.context.getColorByName(
                                        if (AppearanceManager.appearanceStyle() == AppearanceStyle.NIGHT) colorName.addSkinColorSuffix() else colorName
                                    ) ?: 0
                                )
                            } else {
                                vRightCircle.background = GradientDrawable().apply {
                                    shape = GradientDrawable.OVAL
                                    setColor(vRightCircle.context.getColorByName("point_mall_primary_light_blue_color".addSkinColorSuffix()) ?: 0)
                                }
                            }
                        }

                        // The center tick icon uses the plain name in both themes here, while
                        // branches 0 and 1 add the appearance suffix in "ph".
                        ivCenterCircleType.load(
                            OnlineResourceManager.staticMelnoVik("ic_points_mall_order_tick"))
                        ivRightCircleType.load(
                            OnlineResourceManager.staticMelnoVik(
                                if (AppearanceManager.currentTheme() == "ph") "ic_points_mall_order_circle".addAppearanceSuffix() else
                                    "ic_points_mall_order_circle"
                            )
                        )

                        // The reached center label takes the highlight name in "ph" and the
                        // secondary text name elsewhere. The unreached right label keeps the grey
                        // rule.
                        tvCenterText.text = root.context.getString(StringRes.order_to_be_delivered)
                        tvCenterText.setTextColorByName(
                            if (AppearanceManager.currentTheme() == "ph") "ph_theme_skin_design_3".addAppearanceSuffix().addSkinColorSuffix()
                            else "points_mall_secondary_text_color"
                        )
                        tvRightText.text = root.context.getString(StringRes.order_delivered)
                        tvRightText.setTextColorByName(
                            if (AppearanceManager.currentTheme() == "ph") "ph_secondary_text".addAppearanceSuffix()
                            else "points_mall_reward_gray"
                        )
                        ivCenterImg.load(
                            OnlineResourceManager.staticMelnoVik("img_points_mall_order_to_be_delivered_on"))
                        ivRightImg.load(
                            OnlineResourceManager.staticMelnoVik("img_points_mall_order_delivered_off"))
                    }
                    // Branch 3 for a fund hides both covers and the center step and draws the
                    // right step pale with the completed "off" image. This is the same result as
                    // branch 0 for a fund.
                    ProductType.FUND -> {
                        vTypeProgressLeftCoverBar.visibility = View.GONE
                        vTypeProgressRightCoverBar.visibility = View.GONE
                        vCenterCircle.visibility = View.GONE
                        vRightCircle.visibility = View.VISIBLE
                        vRightCircle.background = GradientDrawable().apply {
                            shape = GradientDrawable.OVAL
                            if (AppearanceManager.currentTheme() == "ph") {
                                val colorName = "ph_blue_card_bg".addAppearanceSuffix()
                                setColor(
                                    vRightCircle.context.getColorByName(
                                        if (AppearanceManager.appearanceStyle() == AppearanceStyle.NIGHT) colorName.addSkinColorSuffix() else colorName
                                    ) ?: 0
                                )
                            } else {
                                vRightCircle.background = GradientDrawable().apply {
                                    shape = GradientDrawable.OVAL
                                    setColor(vRightCircle.context.getColorByName("point_mall_primary_light_blue_color".addSkinColorSuffix()) ?: 0)
                                }
                            }
                        }

                        ivRightCircleType.load(
                            OnlineResourceManager.staticMelnoVik(
                                if (AppearanceManager.currentTheme() == "ph") "ic_points_mall_order_circle".addAppearanceSuffix() else
                                    "ic_points_mall_order_circle"
                            )
                        )

                        tvRightText.text = root.context.getString(StringRes.order_completed)
                        tvRightText.setTextColorByName(
                            if (AppearanceManager.currentTheme() == "ph") "ph_secondary_text".addAppearanceSuffix()
                            else "points_mall_reward_gray"
                        )
                        ivRightImg.load(
                            OnlineResourceManager.staticMelnoVik("img_points_mall_order_completed_off"))
                    }
                    else -> { }
                }
            }
            4 -> {
                when (productType) {
                    // Branch 4 for an item shows both covers and highlights the center and right
                    // steps, with plain icon names, "on" images and highlighted label colors.
                    ProductType.ITEM -> {
                        vTypeProgressLeftCoverBar.visibility = View.VISIBLE
                        vTypeProgressRightCoverBar.visibility = View.VISIBLE
                        vCenterCircle.visibility = View.VISIBLE
                        vCenterCircle.background = GradientDrawable().apply {
                            shape = GradientDrawable.OVAL
                            setColor(
                                vCenterCircle.context.getColorByName(
                                    if (AppearanceManager.currentTheme() == "ph") "ph_theme_skin_design_3".addAppearanceSuffix().addSkinColorSuffix()
                                    else "points_mall_primary_blue_color".addSkinColorSuffix()
                                ) ?: 0
                            )
                        }
                        // The right circle's visibility is not set on this path; only its fill
                        // changes.
                        vRightCircle.background = GradientDrawable().apply {
                            shape = GradientDrawable.OVAL
                            setColor(
                                vRightCircle.context.getColorByName(
                                    if (AppearanceManager.currentTheme() == "ph") "ph_theme_skin_design_3".addAppearanceSuffix().addSkinColorSuffix()
                                    else "points_mall_primary_blue_color".addSkinColorSuffix()
                                ) ?: 0
                            )
                        }

                        ivCenterCircleType.load(
                            OnlineResourceManager.staticMelnoVik("ic_points_mall_order_tick"))
                        ivRightCircleType.load(
                            OnlineResourceManager.staticMelnoVik("ic_points_mall_order_circle"))

                        tvCenterText.text = root.context.getString(StringRes.order_to_be_delivered)
                        tvCenterText.setTextColorByName(
                            if (AppearanceManager.currentTheme() == "ph") "ph_theme_skin_design_3".addAppearanceSuffix().addSkinColorSuffix()
                            else "points_mall_secondary_text_color"
                        )
                        tvRightText.text = root.context.getString(StringRes.order_delivered)
                        tvRightText.setTextColorByName(
                            if (AppearanceManager.currentTheme() == "ph") "ph_theme_skin_design_3".addAppearanceSuffix().addSkinColorSuffix()
                            else "points_mall_secondary_text_color"
                        )
                        ivCenterImg.load(
                            OnlineResourceManager.staticMelnoVik("img_points_mall_order_to_be_delivered_on"))
                        ivRightImg.load(
                            OnlineResourceManager.staticMelnoVik("img_points_mall_order_delivered_on"))
                    }
                    // Branch 4 for a fund draws exactly what branches 0 and 3 draw for a fund:
                    // covers and center hidden, right step pale with the completed "off" image.
                    ProductType.FUND -> {
                        vTypeProgressLeftCoverBar.visibility = View.GONE
                        vTypeProgressRightCoverBar.visibility = View.GONE
                        vCenterCircle.visibility = View.GONE
                        vRightCircle.visibility = View.VISIBLE
                        vRightCircle.background = GradientDrawable().apply {
                            shape = GradientDrawable.OVAL
                            if (AppearanceManager.currentTheme() == "ph") {
                                val colorName = "ph_blue_card_bg".addAppearanceSuffix()
                                setColor(
                                    vRightCircle.context.getColorByName(
                                        if (AppearanceManager.appearanceStyle() == AppearanceStyle.NIGHT) colorName.addSkinColorSuffix() else colorName
                                    ) ?: 0
                                )
                            } else {
                                vRightCircle.background = GradientDrawable().apply {
                                    shape = GradientDrawable.OVAL
                                    setColor(vRightCircle.context.getColorByName("point_mall_primary_light_blue_color".addSkinColorSuffix()) ?: 0)
                                }
                            }
                        }

                        ivRightCircleType.load(
                            OnlineResourceManager.staticMelnoVik(
                                if (AppearanceManager.currentTheme() == "ph") "ic_points_mall_order_circle".addAppearanceSuffix() else
                                    "ic_points_mall_order_circle"
                            )
                        )

                        tvRightText.text = root.context.getString(StringRes.order_completed)
                        tvRightText.setTextColorByName(
                            if (AppearanceManager.currentTheme() == "ph") "ph_secondary_text".addAppearanceSuffix()
                            else "points_mall_reward_gray"
                        )
                        ivRightImg.load(
                            OnlineResourceManager.staticMelnoVik("img_points_mall_order_completed_off"))
                    }
                    else -> { }
                }
            }
            else -> { }
        }
    }


    /**
     * 应用主题样式
     */
    private fun applyThemeStyles(binding: OrderDetailsViewBinding) {
        // Main Background
        ColorResolver.setSkinBackground(
            binding.root,
            if (AppearanceManager.currentTheme() == "ph")
                addSkinColorSuffix(addAppearanceSuffix("ph_theme_skin_design_2"))
            else "points_mall_card_gray"
        )

        // First View
        if (AppearanceManager.currentTheme() == "ph") {
            // There is no non-"ph" branch for viewFirst. After a switch away from "ph" while this
            // activity lives, viewFirst keeps the divider background from an earlier resume.
            ColorResolver.setSkinBackground(binding.viewFirst, addAppearanceSuffix("ph_all_area_divider"))
        }
        
        // Status Bg
        if (AppearanceManager.currentTheme() == "ph") {
            // The track under the cover bars gets the pale color, with the same day/night naming
            // rule used for unreached circles in setOrderStatus. A visible cover drawn above it in
            // the highlight color then shows as a highlighted segment.
            val gradientDrawable = GradientDrawable()
            gradientDrawable.shape = GradientDrawable.RECTANGLE
            // A null lookup gives color 0, a transparent track, which leaves only the covers
            // visible.
            gradientDrawable.setColor(ColorResolver.getColorByName(binding.vTypeProgressBar.context, 
                if (AppearanceManager.appearanceStyle() == AppearanceStyle.NIGHT) {
                    addSkinColorSuffix(addAppearanceSuffix("ph_blue_card_bg"))
                } else addAppearanceSuffix("ph_blue_card_bg")
            ) ?: 0)
            binding.vTypeProgressBar.background = gradientDrawable
        } else {
            val gradientDrawable = GradientDrawable()
            gradientDrawable.shape = GradientDrawable.RECTANGLE
            gradientDrawable.setColor(ColorResolver.getColorByName(binding.vTypeProgressBar.context, addSkinColorSuffix("point_mall_primary_light_blue_color")) ?: 0)
            binding.vTypeProgressBar.background = gradientDrawable
        }

        // Order Status Line Right
        if (AppearanceManager.currentTheme() == "ph") {
            // Both cover bars are painted on every resume, but their visibility and widths are set
            // only in setOrderStatus during onCreate.
            val gradientDrawable = GradientDrawable()
            gradientDrawable.shape = GradientDrawable.RECTANGLE
            // The highlight name takes the appearance suffix and then the skin suffix, the same
            // name used for the left circle in bindOrderHeader.
            gradientDrawable.setColor(ColorResolver.getColorByName(binding.vTypeProgressRightCoverBar.context, addSkinColorSuffix(addAppearanceSuffix("ph_theme_skin_design_3"))) ?: 0)
            binding.vTypeProgressRightCoverBar.background = gradientDrawable
        } else {
            val gradientDrawable = GradientDrawable()
            gradientDrawable.shape = GradientDrawable.RECTANGLE
            gradientDrawable.setColor(ColorResolver.getColorByName(binding.vTypeProgressRightCoverBar.context, addSkinColorSuffix("points_mall_primary_blue_color")) ?: 0)
            binding.vTypeProgressRightCoverBar.background = gradientDrawable
        }

        // Order Status Line Left
        if (AppearanceManager.currentTheme() == "ph") {
            val gradientDrawable = GradientDrawable()
            gradientDrawable.shape = GradientDrawable.RECTANGLE
            gradientDrawable.setColor(ColorResolver.getColorByName(binding.vTypeProgressLeftCoverBar.context, addSkinColorSuffix(addAppearanceSuffix("ph_theme_skin_design_3"))) ?: 0)
            binding.vTypeProgressLeftCoverBar.background = gradientDrawable
        } else {
            val gradientDrawable = GradientDrawable()
            gradientDrawable.shape = GradientDrawable.RECTANGLE
            gradientDrawable.setColor(ColorResolver.getColorByName(binding.vTypeProgressLeftCoverBar.context, addSkinColorSuffix("points_mall_primary_blue_color")) ?: 0)
            binding.vTypeProgressLeftCoverBar.background = gradientDrawable
        }

        // Share Background
        if (AppearanceManager.currentTheme() == "ph") {
            // In "ph" the share background is a plain rectangle with no rounded corners, filled
            // with the home background name plus both suffixes.
            val gradientDrawable = GradientDrawable()
            gradientDrawable.shape = GradientDrawable.RECTANGLE
            gradientDrawable.setColor(ColorResolver.getColorByName(binding.shareBackground.context, addSkinColorSuffix(addAppearanceSuffix("home_main_bg"))) ?: 0)
            binding.shareBackground.background = gradientDrawable
        } else {
            val gradientDrawable = GradientDrawable()
            // cornerRadii takes four x,y pairs in the order top-left, top-right, bottom-right,
            // bottom-left. At density 3 the first four values are 48 px each. These radii are not
            // raised to 1 px like the sizes below.
            gradientDrawable.shape = GradientDrawable.RECTANGLE
            // Top corners rounded only
            gradientDrawable.cornerRadii = floatArrayOf(
                16 * DensityUtils.getDensity(), 16 * DensityUtils.getDensity(),
                16 * DensityUtils.getDensity(), 16 * DensityUtils.getDensity(),
                0f, 0f,
                0f, 0f
            )
            // The non-"ph" share color name is passed without any suffix, so it does not follow
            // skin.
            gradientDrawable.setColor(ColorResolver.getColorByName(binding.shareBackground.context, "points_mall_card_white_lv_1") ?: 0)
            binding.shareBackground.background = gradientDrawable
        }

        // Tab Background
        if (AppearanceManager.currentTheme() == "ph") {
            val gradientDrawable = GradientDrawable()
            gradientDrawable.shape = GradientDrawable.RECTANGLE
            // Twelve dp on all four corners, each given as an x and a y radius; at density 2 that
            // is 24 px. A new drawable replaces the old one on every resume.
            gradientDrawable.cornerRadii = floatArrayOf(
                12 * DensityUtils.getDensity(), 12 * DensityUtils.getDensity(),
                12 * DensityUtils.getDensity(), 12 * DensityUtils.getDensity(),
                12 * DensityUtils.getDensity(), 12 * DensityUtils.getDensity(),
                12 * DensityUtils.getDensity(), 12 * DensityUtils.getDensity()
            )
            // At NIGHT the skin suffix is added to ph_blue_tab_bg; in daytime only the appearance
            // suffix is used, the same rule as the track.
            gradientDrawable.setColor(ColorResolver.getColorByName(binding.tabBackground.context,
                if (AppearanceManager.appearanceStyle() == AppearanceStyle.NIGHT) {
                    addSkinColorSuffix(addAppearanceSuffix("ph_blue_tab_bg"))
                } else addAppearanceSuffix("ph_blue_tab_bg")
            ) ?: 0)
            binding.tabBackground.background = gradientDrawable
        } else {
            val gradientDrawable = GradientDrawable()
            gradientDrawable.shape = GradientDrawable.RECTANGLE
            // The non-"ph" tab is filled from the name "transparent". A null result also gives
            // color 0, so the outcome is transparent either way.
            gradientDrawable.setColor(ColorResolver.getColorByName(binding.tabBackground.context, "transparent") ?: 0)
            binding.tabBackground.background = gradientDrawable
        }

        // Order Reward Proportion
        if (AppearanceManager.currentTheme() == "ph") {
            // All "ph" text colors in this method except copyCouponCode take only the appearance
            // suffix, never the skin suffix. Title views get secondary text names, and bound value
            // views such as tvOrderNo get primary text names.
            ColorResolver.setTextColorByName(binding.orderRewardProportion, addAppearanceSuffix("ph_secondary_text"))
        } else {
            ColorResolver.setTextColorByName(binding.orderRewardProportion, "points_mall_secondary_text_color")
        }

        // Order Time
        if (AppearanceManager.currentTheme() == "ph") {
            ColorResolver.setTextColorByName(binding.tvOrderNo, addAppearanceSuffix("ph_primary_text"))
        } else {
            ColorResolver.setTextColorByName(binding.tvOrderNo, "points_mall_primary_text_color")
        }

        // View Line 1
        if (AppearanceManager.currentTheme() == "ph") {
            // Non-"ph" dividers use a fixed hex color instead of a name, so they do not follow
            // appearance or skin. The same pattern repeats for the other three divider lines.
            ColorResolver.setSkinBackground(binding.viewLine1, addAppearanceSuffix("ph_all_item_divider"))
        } else binding.viewLine1.setBackgroundColor(Color.parseColor("#F5F5F5"))

        // Order Content Merchant Name
        if (AppearanceManager.currentTheme() == "ph") {
            ColorResolver.setTextColorByName(binding.orderContentMerchantName, addAppearanceSuffix("ph_secondary_text"))
        } else {
            ColorResolver.setTextColorByName(binding.orderContentMerchantName, "points_mall_secondary_text_color")
        }

        // Order Content Reward Points
        if (AppearanceManager.currentTheme() == "ph") {
            // tvProductName, filled from productName in bindProductInfo, follows the primary text
            // rule for values.
            ColorResolver.setTextColorByName(binding.tvProductName, addAppearanceSuffix("ph_primary_text"))
        } else {
            ColorResolver.setTextColorByName(binding.tvProductName, "points_mall_primary_text_color")
        }

        // View Line 2
        if (AppearanceManager.currentTheme() == "ph") {
            ColorResolver.setSkinBackground(binding.viewLine2, addAppearanceSuffix("ph_all_item_divider"))
        } else binding.viewLine2.setBackgroundColor(Color.parseColor("#F5F5F5"))

        // System Description Name
        if (AppearanceManager.currentTheme() == "ph") {
            ColorResolver.setTextColorByName(binding.systemDescriptionName, addAppearanceSuffix("ph_secondary_text"))
        } else {
            ColorResolver.setTextColorByName(binding.systemDescriptionName, "points_mall_secondary_text_color")
        }

        // System Description Content
        if (AppearanceManager.currentTheme() == "ph") {
            // In "ph" the total points use a points-mall color name with the "ph" appearance
            // suffix. The non-"ph" branch uses a different points-mall name with no suffix.
            ColorResolver.setTextColorByName(binding.tvTotalPoints, addAppearanceSuffix("points_mall_all_points_color"))
        } else {
            ColorResolver.setTextColorByName(binding.tvTotalPoints, "points_mall_point_blue_color")
        }

        // Tab
        if (AppearanceManager.currentTheme() == "ph") {
            // Builds the same rounded, day/night-dependent drawable as the tab background above,
            // as a separate instance for binding.tab.
            val gradientDrawable = GradientDrawable()
            gradientDrawable.shape = GradientDrawable.RECTANGLE
            gradientDrawable.cornerRadii = floatArrayOf(
                12 * DensityUtils.getDensity(), 12 * DensityUtils.getDensity(),
                12 * DensityUtils.getDensity(), 12 * DensityUtils.getDensity(),
                12 * DensityUtils.getDensity(), 12 * DensityUtils.getDensity(),
                12 * DensityUtils.getDensity(), 12 * DensityUtils.getDensity()
            )
            gradientDrawable.setColor(ColorResolver.getColorByName(binding.tab.context,
                if (AppearanceManager.appearanceStyle() == AppearanceStyle.NIGHT) {
                    addSkinColorSuffix(addAppearanceSuffix("ph_blue_tab_bg"))
                } else addAppearanceSuffix("ph_blue_tab_bg")
            ) ?: 0)
            binding.tab.background = gradientDrawable
        } else {
            val gradientDrawable = GradientDrawable()
            gradientDrawable.shape = GradientDrawable.RECTANGLE
            gradientDrawable.setColor(ColorResolver.getColorByName(binding.tab.context, "transparent") ?: 0)
            binding.tab.background = gradientDrawable
        }

        // Recipient Name
        if (AppearanceManager.currentTheme() == "ph") {
            ColorResolver.setTextColorByName(binding.recipientName, addAppearanceSuffix("ph_secondary_text"))
        } else {
            ColorResolver.setTextColorByName(binding.recipientName, "points_mall_secondary_text_color")
        }

        // Recipient Address
        if (AppearanceManager.currentTheme() == "ph") {
            // Address, name and phone values are colored even when bindProductInfo hid their card
            // for a non-item product.
            ColorResolver.setTextColorByName(binding.tvAddress, addAppearanceSuffix("ph_primary_text"))
        } else {
            ColorResolver.setTextColorByName(binding.tvAddress, "points_mall_primary_text_color")
        }

        // View Line 3
        if (AppearanceManager.currentTheme() == "ph") {
            ColorResolver.setSkinBackground(binding.viewLine3, addAppearanceSuffix("ph_all_item_divider"))
        } else binding.viewLine3.setBackgroundColor(Color.parseColor("#F5F5F5"))

        // Coupon Order Validation Code
        if (AppearanceManager.currentTheme() == "ph") {
            ColorResolver.setTextColorByName(binding.couponOrderValidationCode, addAppearanceSuffix("ph_secondary_text"))
        } else {
            ColorResolver.setTextColorByName(binding.couponOrderValidationCode, "points_mall_secondary_text_color")
        }

        // Coupon Order Validation Code Value
        if (AppearanceManager.currentTheme() == "ph") {
            ColorResolver.setTextColorByName(binding.tvName, addAppearanceSuffix("ph_primary_text"))
        } else {
            ColorResolver.setTextColorByName(binding.tvName, "points_mall_primary_text_color")
        }

        // View Line 4
        if (AppearanceManager.currentTheme() == "ph") {
            ColorResolver.setSkinBackground(binding.viewLine4, addAppearanceSuffix("ph_all_item_divider"))
        } else binding.viewLine4.setBackgroundColor(Color.parseColor("#F5F5F5"))

        // Recipient Phone
        if (AppearanceManager.currentTheme() == "ph") {
            ColorResolver.setTextColorByName(binding.recipientPhone, addAppearanceSuffix("ph_secondary_text"))
        } else {
            ColorResolver.setTextColorByName(binding.recipientPhone, "points_mall_secondary_text_color")
        }

        // Recipient Phone Value
        if (AppearanceManager.currentTheme() == "ph") {
            ColorResolver.setTextColorByName(binding.tvPhone, addAppearanceSuffix("ph_primary_text"))
        } else {
            ColorResolver.setTextColorByName(binding.tvPhone, "points_mall_primary_text_color")
        }

        // Copy Coupon Code: pixel values between 0 and 1 are raised to 1 before rounding
        LayoutParamsHelper.setMargins(
            binding.copyCouponCode,
            bottom = (38 * DensityUtils.getDensity()).let { if (it > 0f && it < 1f) 1f else it }.roundToInt()
        )
        // The bottom margin set just above is 38 dp. At density 2.75 that is 104.5 px, which
        // roundToInt takes to 105.
        if (AppearanceManager.currentTheme() == "ph") {
            // copyCouponCode is the only text in this method whose "ph" color takes both suffixes,
            // matching the progress highlight. Its non-"ph" color comes from a mission-center
            // button name with the skin suffix.
            ColorResolver.setTextColorByName(binding.copyCouponCode, addSkinColorSuffix(addAppearanceSuffix("ph_theme_skin_design_3")))
        } else ColorResolver.setTextColorByName(binding.copyCouponCode, addSkinColorSuffix("mission_center_main_button"))

        // Hint Background
        LayoutParamsHelper.setSize(
            binding.hintBackground,
            height = (90 * DensityUtils.getDensity()).let { if (it > 0f && it < 1f) 1f else it }.roundToInt()
        )
        // The hint height set above is 90 dp, for example 135 px at density 1.5. In "ph" the
        // background is looked up by the name "transparent".
        if (AppearanceManager.currentTheme() == "ph") {
            ColorResolver.setSkinBackground(binding.hintBackground, "transparent")
        } else ColorResolver.setSkinBackground(binding.hintBackground, "points_mall_order_hint_bg")
    }
    companion object {

    }

}
