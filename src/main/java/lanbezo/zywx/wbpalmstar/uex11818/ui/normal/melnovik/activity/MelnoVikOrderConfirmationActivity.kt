/*
 * Shows an order confirmation screen for one points-mall product taken from the intent, styles its
 * views in code by theme and day or night appearance, and submits the redemption through the view
 * model. onCreate fixes the order: content view, a non-cancelable notice dialog, styling, product
 * display, listeners, saved receiver details, then result collection. Receiver name, phone and
 * address come from PointMallInfoSP. They are read on open, again when the receiver-info screen
 * returns RESULT_OK, and again on each confirm tap. Each success or error result opens a
 * ResultDialog.
 */
package lanbezo.zywx.wbpalmstar.uex11818.ui.normal.melnovik.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.util.TypedValue
import android.view.View
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.lifecycle.ViewModelProvider
import app.appearance.ThemeManager as AppearanceManager
import app.base.BaseActivity
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.fuzh.vnsx3.vnsxv3.databinding.ActivityPointsMallOrderConfirmationBinding
import delegate.LazyDelegate
import dialog.MessageDialog
import display.DensityUtils
import ext.collectOn
import ext.getColorByName
import yj.defaultCommit
import ext.loadImage
import ext.setBackgroundColorName
import ext.setMargins
import ext.setSize
import ext.setTextColorName
import ext.updateSize
import app.account.AppViewModelFactory
import format.toAutoFormatString
import format.toPointsStr
import org.sytavik.wbpalmstar.uex11818.base.data.manager.AppConfigManager
import org.sytavik.wbpalmstar.uex11818.base.data.manager.OnlineResourceManager
import org.sytavik.wbpalmstar.uex11818.base.data.manager.PointMallInfoSP
import org.sytavik.wbpalmstar.uex11818.base.data.manager.addAppearanceSuffix
import org.sytavik.wbpalmstar.uex11818.base.data.manager.addSkinColorSuffix
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.Product
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.ProductType
import org.sytavik.wbpalmstar.uex11818.base.model.data.AppearanceStyle
import org.sytavik.wbpalmstar.uex11818.base.model.data.RepoApiResult
import melnovik.MelnoVikViewModel
import com.fuzh.vnsx3.vnsxv3.R
import result.ResultDialog
import hx.BindingMode
import viewbinding.createBinding
import kotlin.math.roundToInt

// dp to whole pixels; a positive size under one pixel becomes one pixel
private val Number.px: Int
    get() {
        // With density 2.75, 16 dp gives 44.0 and rounds to 44 px, and 0.3 dp gives 0.825, which
        // is raised to 1. Zero and negative values skip the floor and are only rounded, so -0.2
        // becomes 0.
        val value = DensityUtils.density() * toFloat()
        // Rounding goes to the nearest whole number, with ties rounding upward, so 12.5 becomes
        // 13.
        return (if (value > 0f && value < 1f) 1f else value).roundToInt()
    }

// dp to pixels as a float
private val Number.dp: Float
    get() = DensityUtils.density() * toFloat()

/**
 * A single activity holds the binding, the view model, the product being confirmed and the
 * launcher for the receiver-info screen. Every view property set here overrides what the inflated
 * layout defines.
 */
class MelnoVikOrderConfirmationActivity : BaseActivity() {

    // The binding is inflated on first read, which is the setContentView call in onCreate. Any
    // view access before that point would trigger the inflation itself.
    private val binding: ActivityPointsMallOrderConfirmationBinding by LazyDelegate {
        createBinding(ActivityPointsMallOrderConfirmationBinding::class.java, BindingMode.INFLATE)
    }
    // AppViewModelFactory.getInstance() runs when the activity is constructed; only the
    // ViewModelProvider lookup is deferred until viewModel is first read.
    private val viewModel: MelnoVikViewModel by AppViewModelFactory.getInstance().let { factory ->
        LazyDelegate { ViewModelProvider(this, factory)[MelnoVikViewModel::class.java] }
    }
    // This stays null until populateProduct reads the intent extra. While it is null, no product
    // text is set and a confirm tap does nothing.
    private var product: Product? = null

    // The launcher is registered as a field initializer. The Activity Result API requires
    // registration before the activity reaches STARTED, so moving this into a later callback would
    // fail. Any result other than RESULT_OK leaves the displayed address unchanged.
    private val resultLauncher: ActivityResultLauncher<Intent> = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == RESULT_OK) {
            // The receiver screen is expected to have saved its fields to PointMallInfoSP, so the
            // display is refreshed from there rather than from the returned Intent.
            updateAddressInfo()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The content view must be set before showLoadingFragment, because that method places a
        // fragment into R.id.fragment_container, which exists only once the layout is attached.
        setContentView(binding.root)
        showLoadingFragment()
        applyStyles()
        populateProduct()
        setClickListeners()
        // This runs after applyStyles, so the address views already have their colors and margins
        // when their visibility and text are set.
        updateAddressInfo()
        observeOrderResult()
    }

    private fun showLoadingFragment() {
        // The dialog cannot be dismissed by cancel, and the close listener below finishes the
        // activity. Closing the notice therefore leaves the whole screen.
        val loadingDialog = MessageDialog.newInstance(
            message = getString(R.string.points_mall_order_notice),
            showCancel = false,
            cancelable = false
        )
        val containerId = R.id.fragment_container
        val tag = MessageDialog::class.java.simpleName
        val fragmentManager = supportFragmentManager
        // After a recreation, the fragment manager may still hold the dialog under its class-name
        // tag. Reusing it and calling show avoids stacking a second copy in the container. In that
        // case the freshly built instance is discarded.
        val existing = fragmentManager.findFragmentByTag(tag) as? MessageDialog
        if (existing != null) {
            fragmentManager.defaultCommit(existing, tag, false, null) {
                show(existing)
            }
        } else {
            fragmentManager.defaultCommit(loadingDialog, tag, false, null) {
                replace(containerId, loadingDialog, tag)
            }
        }

        (existing ?: loadingDialog).setOnCloseListener {
            finish()
        }
    }

    // Each view gets its size, margins, colors, fonts and images here. Most branches key on
    // currentTheme() being "ph", and some also key on appearanceStyle() being NIGHT. Where
    // getColorByName yields null, the fallback 0 is a fully transparent color.
    private fun applyStyles() {
        binding.root.apply {
            if (AppearanceManager.appearanceStyle() == AppearanceStyle.NIGHT) {
                // Only the night style uses a named color. It is built by adding the appearance
                // suffix and then the skin-color suffix. Any other style gets a fixed light grey.
                setBackgroundColorName(addSkinColorSuffix(addAppearanceSuffix("home_main_bg")))
            } else {
                setBackgroundColor(Color.parseColor("#F6F7F8"))
            }
        }

        binding.viewCardBg.apply {
            setMargins(
                start = 16.px,
                top = 12.px,
                end = 16.px
            )
            // A fresh GradientDrawable replaces the layout's background. Its rounded rectangle
            // uses a float dp radius, so the corners are not rounded to whole pixels.
            background = GradientDrawable().apply {
                setShape(GradientDrawable.RECTANGLE)
                setCornerRadius(12.dp)
                setColor(
                    if (AppearanceManager.currentTheme() == "ph") {
                        context.getColorByName(addSkinColorSuffix(addAppearanceSuffix("ph_blue_game_card_bg"))) ?: 0
                    } else {
                        context.getColorByName(addSkinColorSuffix(addAppearanceSuffix("points_mall_card_white_lv_1"))) ?: 0
                    }
                )
            }
        }

        binding.tvAddressInformation.apply {
            setMargins(start = 4.px)
            if (AppearanceManager.currentTheme() == "ph") {
                setTextColorName(addAppearanceSuffix("ph_secondary_text"))
            } else {
                setTextColorName("points_mall_secondary_text_color")
            }
            // The size unit is pixels, with the value already converted from dp. This makes the
            // text ignore the user's font scale, unlike an sp unit.
            setTextSize(TypedValue.COMPLEX_UNIT_PX, 12.dp)
        }

        binding.tvReceiveName.apply {
            if (AppearanceManager.currentTheme() == "ph") {
                setTextColorName(addAppearanceSuffix("ph_secondary_text"))
            } else {
                setTextColorName("points_mall_secondary_text_color")
            }
            setMargins(top = 6.px)
            setTextSize(TypedValue.COMPLEX_UNIT_PX, 12.dp)
        }

        binding.tvReceivePhone.apply {
            if (AppearanceManager.currentTheme() == "ph") {
                setTextColorName(addAppearanceSuffix("ph_secondary_text"))
            } else {
                setTextColorName("points_mall_secondary_text_color")
            }
            setMargins(start = 13.px)
            setTextSize(TypedValue.COMPLEX_UNIT_PX, 12.dp)
        }

        binding.tvAddress.apply {
            setMargins(
                start = 4.px,
                end = 4.px
            )
            if (AppearanceManager.currentTheme() == "ph") {
                setTextColorName(addAppearanceSuffix("ph_secondary_text"))
            } else {
                setTextColorName("points_mall_secondary_text_color")
            }
            setTextSize(TypedValue.COMPLEX_UNIT_PX, 12.dp)
        }

        binding.ivLocation.apply {
            val iconName = if (AppearanceManager.currentTheme() == "ph") {
                addAppearanceSuffix("ic_location")
            } else {
                "ic_location"
            }
            // In the "ph" theme the icon name gets the appearance suffix, so day and night can
            // load different remote images. Other themes always load the plain name.
            loadImage(OnlineResourceManager.staticMelnoVik(iconName))
            setSize(16.px, 15.px)
            setMargins(
                start = 18.px,
                top = 16.px
            )
        }

        binding.ivArrow.apply {
            val iconName = if (AppearanceManager.currentTheme() == "ph") {
                addAppearanceSuffix("ic_entry_arrow")
            } else {
                "ic_entry_arrow"
            }
            loadImage(OnlineResourceManager.staticMelnoVik(iconName))
            setSize(12.px, 11.px)
            setMargins(end = 16.px)
        }

        binding.dividerAddress.apply {
            updateSize(height = 1.px)
            setMargins(
                start = 16.px,
                top = 16.px,
                end = 16.px
            )
            if (AppearanceManager.currentTheme() == "ph") {
                setBackgroundColorName(addAppearanceSuffix("ph_divider"))
            } else {
                setBackgroundColorName("points_mall_divider_color")
            }
        }

        binding.viewProductBg.apply {
            setSize(72.px, 72.px)
            setMargins(
                start = 16.px,
                top = 20.px
            )
            background = GradientDrawable().apply {
                setShape(GradientDrawable.RECTANGLE)
                setCornerRadius(4.dp)
                // In the "ph" theme, day uses a fixed color and night uses a skin-suffixed named
                // color. Other themes use one unsuffixed named color for both appearances.
                setColor(
                    if (AppearanceManager.currentTheme() == "ph") {
                        if (AppearanceManager.appearanceStyle() != AppearanceStyle.NIGHT) {
                            Color.parseColor("#F2F4F9")
                        } else {
                            context.getColorByName(addSkinColorSuffix(addAppearanceSuffix("ph_blue_card_second_bg"))) ?: 0
                        }
                    } else {
                        context.getColorByName("points_mall_card_gray") ?: 0
                    }
                )
            }
        }

        binding.tvProductName.apply {
            setMargins(
                start = 8.px,
                end = 16.px
            )
            if (AppearanceManager.currentTheme() == "ph") {
                setTextColorName(addAppearanceSuffix("ph_primary_text"))
                // Weight 590 sits between medium (500) and semibold (600). The weight overload of
                // Typeface.create only exists from API 28, so older devices fall back to BOLD on
                // the same font.
                val font = ResourcesCompat.getFont(context, R.font.ph_font)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    typeface = Typeface.create(font, 590, false)
                } else {
                    setTypeface(font, Typeface.BOLD)
                }
            } else {
                setTextColorName("points_mall_primary_text_color")
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    // Outside the "ph" theme, the view's current typeface is reused and only its
                    // weight changes. That keeps whatever font family the layout assigned.
                    typeface = Typeface.create(typeface, 600, false)
                } else {
                    setTypeface(typeface, Typeface.BOLD)
                }
            }
            setTextSize(TypedValue.COMPLEX_UNIT_PX, 14.dp)
        }

        binding.ivRealPoint.apply {
            loadImage(OnlineResourceManager.staticMelnoVik("ic_point"))
            setSize(16.px, 16.px)
            setMargins(top = 9.px)
        }

        binding.tvRealPoints.apply {
            setMargins(start = 4.px)
            if (AppearanceManager.currentTheme() == "ph") {
                // This is the only "ph" text color here that uses a points-specific name instead
                // of the shared primary or secondary text names.
                setTextColorName(addAppearanceSuffix("points_mall_all_points_color"))
                val font = ResourcesCompat.getFont(context, R.font.ph_font)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    typeface = Typeface.create(font, 590, false)
                } else {
                    setTypeface(font, Typeface.BOLD)
                }
            } else {
                setTextColorName("points_mall_point_blue_color")
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    typeface = Typeface.create(typeface, 600, false)
                } else {
                    setTypeface(typeface, Typeface.BOLD)
                }
            }
            setTextSize(TypedValue.COMPLEX_UNIT_PX, 14.dp)
        }

        binding.tvPointsTitle.apply {
            setMargins(top = 48.px)
            if (AppearanceManager.currentTheme() == "ph") {
                setTextColorName(addAppearanceSuffix("ph_secondary_text"))
            } else {
                setTextColorName("points_mall_secondary_text_color")
            }
            setTextSize(TypedValue.COMPLEX_UNIT_PX, 12.dp)
        }

        binding.tvPoints.apply {
            setMargins(end = 16.px)
            if (AppearanceManager.currentTheme() == "ph") {
                setTextColorName(addAppearanceSuffix("ph_secondary_text"))
                val font = ResourcesCompat.getFont(context, R.font.ph_font)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    typeface = Typeface.create(font, 590, false)
                } else {
                    setTypeface(font, Typeface.BOLD)
                }
            } else {
                setTextColorName("points_mall_secondary_text_color")
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    typeface = Typeface.create(typeface, 600, false)
                } else {
                    setTypeface(typeface, Typeface.BOLD)
                }
            }
            setTextSize(TypedValue.COMPLEX_UNIT_PX, 14.dp)
        }

        binding.ivPoints.apply {
            loadImage(OnlineResourceManager.staticMelnoVik("ic_point"))
            setSize(16.px, 16.px)
            setMargins(end = 4.px)
        }

        binding.tvDiscountTitle.apply {
            setMargins(top = 14.px)
            if (AppearanceManager.currentTheme() == "ph") {
                setTextColorName(addAppearanceSuffix("ph_secondary_text"))
            } else {
                setTextColorName("points_mall_secondary_text_color")
            }
            setTextSize(TypedValue.COMPLEX_UNIT_PX, 12.dp)
        }

        binding.tvDiscount.apply {
            if (AppearanceManager.currentTheme() == "ph") {
                setTextColorName(addAppearanceSuffix("ph_primary_text"))
                val font = ResourcesCompat.getFont(context, R.font.ph_font)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    typeface = Typeface.create(font, 590, false)
                } else {
                    setTypeface(font, Typeface.BOLD)
                }
            } else {
                setTextColorName("points_mall_primary_text_color")
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    typeface = Typeface.create(typeface, 600, false)
                } else {
                    setTypeface(typeface, Typeface.BOLD)
                }
            }
            setTextSize(TypedValue.COMPLEX_UNIT_PX, 14.dp)
        }

        binding.dividerPrice.apply {
            updateSize(height = 1.px)
            setMargins(
                start = 16.px,
                top = 15.px,
                end = 16.px
            )
            if (AppearanceManager.currentTheme() == "ph") {
                setBackgroundColorName(addAppearanceSuffix("ph_divider"))
            } else {
                setBackgroundColorName("points_mall_divider_color")
            }
        }

        binding.tvTotalTitle.apply {
            setMargins(
                top = 18.px,
                bottom = 20.px
            )
            if (AppearanceManager.currentTheme() == "ph") {
                setTextColorName(addAppearanceSuffix("ph_secondary_text"))
            } else {
                setTextColorName("points_mall_secondary_text_color")
            }
            setTextSize(TypedValue.COMPLEX_UNIT_PX, 12.dp)
        }

        binding.tvTotalPoints.apply {
            if (AppearanceManager.currentTheme() == "ph") {
                setTextColorName(addAppearanceSuffix("ph_primary_text"))
                val font = ResourcesCompat.getFont(context, R.font.ph_font)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    typeface = Typeface.create(font, 590, false)
                } else {
                    setTypeface(font, Typeface.BOLD)
                }
            } else {
                setTextColorName("points_mall_primary_text_color")
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    typeface = Typeface.create(typeface, 600, false)
                } else {
                    setTypeface(typeface, Typeface.BOLD)
                }
            }
            setTextSize(TypedValue.COMPLEX_UNIT_PX, 16.dp)
        }

        binding.ivTotalPoint.apply {
            loadImage(OnlineResourceManager.staticMelnoVik("ic_point"))
            setSize(16.px, 16.px)
            setMargins(end = 4.px)
        }

        binding.viewHeaderShadow.apply {
            // The header shadow and header background are shown only in the "ph" theme. They are
            // still sized and given backgrounds in every theme.
            visibility = if (AppearanceManager.currentTheme() == "ph") {
                View.VISIBLE
            } else {
                View.GONE
            }
            // The shadow is 102 dp tall, one dp taller than the 101 dp header background built
            // below.
            updateSize(height = 102.px)
            background = GradientDrawable().apply {
                setShape(GradientDrawable.RECTANGLE)
                // The radii come as x,y pairs for top-left, top-right, bottom-right and
                // bottom-left. Only the two top corners are rounded, by 12 dp, and the bottom
                // stays square.
                setCornerRadii(
                    floatArrayOf(
                        12.dp,
                        12.dp,
                        12.dp,
                        12.dp,
                        0f,
                        0f,
                        0f,
                        0f
                    )
                )
                setColor(Color.parseColor("#29BCBCBC"))
            }
        }

        binding.viewHeaderBg.apply {
            updateSize(height = 101.px)
            visibility = if (AppearanceManager.currentTheme() == "ph") {
                View.VISIBLE
            } else {
                View.GONE
            }
            background = GradientDrawable().apply {
                setShape(GradientDrawable.RECTANGLE)
                setCornerRadii(
                    floatArrayOf(
                        12.dp,
                        12.dp,
                        12.dp,
                        12.dp,
                        0f,
                        0f,
                        0f,
                        0f
                    )
                )
                setColor(
                    if (AppearanceManager.appearanceStyle() == AppearanceStyle.NIGHT) {
                        // Only the skin-color suffix is added here, and the appearance suffix is
                        // not. The night variant is named directly instead.
                        context.getColorByName(addSkinColorSuffix("ph_blue_tab_bg_night")) ?: 0
                    } else {
                        Color.WHITE
                    }
                )
            }
        }

        binding.btnConfirm.apply {
            updateSize(height = 44.px)
            if (AppearanceManager.currentTheme() == "ph") {
                // Both themes share the same horizontal margins. Only the bottom margin differs:
                // 46 dp for "ph" and 24 dp otherwise.
                setMargins(
                    start = 24.px,
                    end = 24.px,
                    bottom = 46.px
                )
            } else {
                setMargins(
                    start = 24.px,
                    end = 24.px,
                    bottom = 24.px
                )
            }
            background = GradientDrawable().apply {
                orientation = GradientDrawable.Orientation.LEFT_RIGHT
                setShape(GradientDrawable.RECTANGLE)
                setCornerRadius(60.dp)
                if (AppearanceManager.currentTheme() == "ph") {
                    // isEnabled is read once, when this drawable is built. The background is not
                    // rebuilt by anything in this class if the enabled state changes later.
                    if (isEnabled) {
                        // Two colors with LEFT_RIGHT orientation draw a horizontal gradient.
                        // Assigning colors rather than calling setColor is what makes it a
                        // gradient.
                        colors = IntArray(2).apply {
                            this[0] = context.getColorByName(addSkinColorSuffix("points_mall_btn_gradient_left")) ?: 0
                            this[1] = context.getColorByName(addSkinColorSuffix("points_mall_btn_gradient_right")) ?: 0
                        }
                    } else {
                        // setColor replaces any gradient with one solid fill for the disabled
                        // look.
                        setColor(context.getColorByName(addAppearanceSuffix("ph_all_service_selected_bg")) ?: 0)
                    }
                } else {
                    if (isEnabled) {
                        colors = IntArray(2).apply {
                            this[0] = context.getColorByName(addSkinColorSuffix("points_mall_btn_gradient_left")) ?: 0
                            this[1] = context.getColorByName(addSkinColorSuffix("points_mall_btn_gradient_right")) ?: 0
                        }
                    } else {
                        setColor(Color.parseColor("#F3F5FA"))
                    }
                }
            }
        }

        // The 60 by 61 dp product image is smaller than its 72 by 72 dp background view.
        binding.ivProduct.setSize(60.px, 61.px)
        binding.tvFundValue.apply {
            setMargins(top = 45.px)
        }
    }

    private fun setClickListeners() {
        // Tapping the address row opens the receiver-info screen through resultLauncher, so its
        // RESULT_OK can refresh the address shown here.
        binding.layoutAddress.setOnClickListener {
            resultLauncher.launch(
                Intent(
                    this,
                    MelnoVikReceiveInformationActivity::class.java,
                )
            )
        }
        binding.btnConfirm.setOnClickListener {
            // The stored receiver details are read fresh on every tap, so edits saved since the
            // screen opened are used.
            val sp = PointMallInfoSP()

            product?.let {
                when (it.productType) {
                    ProductType.ITEM -> {
                        // An item needs all three fields to be non-blank, and one blank field is
                        // enough to block it. updateAddressInfo hides the details only when all
                        // three are blank. Partly filled details are therefore shown, yet still
                        // rejected here.
                        if (sp.receiveName.isBlank() || sp.receivePhone.isBlank() || sp.receiveAddress.isBlank()) {
                            ResultDialog.newInstance(
                                isSuccess = false,
                                message = getString(R.string.points_mall_receive_info_required)
                            ).show(supportFragmentManager, null)
                        } else {
                            viewModel.redeemItem(
                                productId = it.id,
                                receiveName = sp.receiveName,
                                receivePhone = sp.receivePhone,
                                detailAddress = sp.receiveAddress
                            )
                        }
                    }

                    // A fund redemption sends only the product id. No receiver details are checked
                    // or passed.
                    ProductType.FUND -> {
                        viewModel.redeemProduct(
                            productId = it.id
                        )
                    }

                    else -> {

                    }
                }
            }
        }
    }

    private fun observeOrderResult() {
        // Every emitted Success opens a success dialog, and every Error opens a failure dialog
        // with the server message. Any other RepoApiResult case is ignored.
        viewModel.orderResult.collectOn(this) { result ->
            when (result) {
                is RepoApiResult.Success -> {
                    ResultDialog.newInstance(isSuccess = true).show(supportFragmentManager, null)
                }

                is RepoApiResult.Error -> {
                    ResultDialog.newInstance(
                        isSuccess = false,
                        message = result.error.msg
                    ).show(supportFragmentManager, null)
                }

                else -> {

                }
            }
        }
    }

    @SuppressLint("SetTextI18n")
    private fun populateProduct() {
        // From TIRAMISU on, the typed getParcelableExtra overload is used. Older versions read an
        // untyped Parcelable and cast it safely. A missing extra or one of another type leaves
        // product null.
        product = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            intent?.getParcelableExtra("entity", Product::class.java)
        } else {
            @Suppress("DEPRECATION")
            intent?.getParcelableExtra<Parcelable>("entity") as? Product
        }

        product?.let {
            // This line sets the address group for every type. For FUND and any other type it
            // stays GONE, while ITEM sets it VISIBLE again just below.
            binding.groupAddress.visibility = if (it.productType == ProductType.ITEM) View.VISIBLE else View.GONE
            when (it.productType) {
                ProductType.ITEM -> {
                    binding.groupAddress.visibility = View.VISIBLE
                    binding.tvFundValue.visibility = View.GONE
                    val url = AppConfigManager.appConfig.resServerHost +
                        it.imgList?.find { image -> image.path.isNotEmpty() }?.path
                    binding.ivProduct.loadImage(
                        url,
                        R.drawable.points_mall_placeholder,
                        R.drawable.points_mall_placeholder,
                        RoundedCorners(4.px)
                    )
                }

                ProductType.FUND -> {
                    binding.tvFundValue.visibility = View.VISIBLE
                    // For a fund, the text is the currency sign, a space, then the price formatted
                    // without digit grouping. Any other type leaves tvFundValue at its layout
                    // visibility.
                    binding.tvFundValue.text =
                        AppConfigManager.getCurrencySign() + " " + it.price.toAutoFormatString(grouping = false)
                    binding.ivProduct.loadImage(
                        OnlineResourceManager.staticMelnoVik("ic_point_background"),
                        R.drawable.points_mall_placeholder,
                        R.drawable.points_mall_placeholder
                    )
                }

                else -> {

                }
            }
            binding.tvProductName.text = it.name
            // Real points fill both this field and the total below, while points fills the
            // original-price row. Both are formatted without grouping.
            binding.tvRealPoints.text = it.realPoints.toPointsStr(grouping = false)
            binding.tvPoints.text = it.points.toPointsStr(grouping = false)
            // A null discount counts as zero. Any positive value is shown truncated to a whole
            // percent, so 15.7 becomes "15%". Zero or a negative value shows the no-discount text.
            val discount = it.discount ?: 0.0
            binding.tvDiscount.text = if (discount > 0.0) {
                "${discount.toInt()}%"
            } else {
                getString(R.string.points_mall_no_discount)
            }
            binding.tvTotalPoints.text = it.realPoints.toPointsStr(grouping = false)
        }
    }

    // When all three stored fields are blank, the prompt text is shown instead of the details
    // group. Otherwise the group shows all three fields, even if some of them are blank.
    private fun updateAddressInfo() {
        val sp = PointMallInfoSP()
        val name = sp.receiveName
        val phone = sp.receivePhone
        val address = sp.receiveAddress
        if (name.isBlank() && phone.isBlank() && address.isBlank()) {
            binding.groupInfo.visibility = View.GONE
            binding.tvAddressInformation.visibility = View.VISIBLE
        } else {
            binding.tvReceiveName.text = name
            binding.tvReceivePhone.text = phone
            binding.tvAddress.text = address
            binding.groupInfo.visibility = View.VISIBLE
            binding.tvAddressInformation.visibility = View.GONE
        }
    }

    override fun setupStatusBar() {
        val decorView = window.decorView
        // Assigning systemUiVisibility replaces every earlier flag, leaving only
        // LAYOUT_FULLSCREEN. With it, the content draws under the now transparent status bar.
        decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        window.statusBarColor = Color.TRANSPARENT
        val controller = WindowInsetsControllerCompat(window, decorView)
        // Dark status-bar icons are requested only for the DAY style. Any other style gets light
        // icons, which suit the darker backgrounds set in applyStyles.
        val isDay = AppearanceManager.appearanceStyle() == AppearanceStyle.DAY
        controller.setAppearanceLightStatusBars(isDay)
    }

    companion object
}
