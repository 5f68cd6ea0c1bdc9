/*
 * Shows a points-mall product for confirmation and sends its order through MelnoVikViewModel. Item
 * products need a receiver name, phone and address, which are checked and can be remembered in
 * PointMallInfoSP, while fund products are submitted by id alone. onCreate shows a message dialog,
 * styles the fields, reads the Product from the intent, wires the listeners and starts collecting
 * order results, in that order. bindProduct sets the product field that onSubmitClick reads, and
 * the agreementChecked flag decides whether a successful result saves or clears the stored
 * receiver data.
 */
package org.sytavik.wbpalmstar.uex11818.base.ui.normal.melnovik.activity

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import app.common.formatAmount
import app.common.formatNumber
import dialog.ResultDialog
import display.density
import display.screenDensity
import ext.collectWithLifecycle
import ext.getColorByName
import ext.getResColor
import fx.load
import image.ImageRequestOptions
import kotlin.math.roundToInt
import org.sytavik.wbpalmstar.uex11818.base.data.manager.AppConfigManager
import org.sytavik.wbpalmstar.uex11818.base.data.manager.OnlineResourceManager
import org.sytavik.wbpalmstar.uex11818.base.data.manager.PointMallInfoSP
import org.sytavik.wbpalmstar.uex11818.base.data.manager.addAppearanceSuffix
import org.sytavik.wbpalmstar.uex11818.base.data.manager.addSkinColorSuffix
import org.sytavik.wbpalmstar.uex11818.base.model.data.RepoApiResult
import resources.R
import android.view.View
import app.account.AppViewModelFactory
import yj.defaultCommit
import delegate.viewBinding
import delegate.getValue
import delegate.viewModel
import hx.BindingMode
import dialog.MessageDialogFragment
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.Product
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.ProductType
import org.sytavik.wbpalmstar.uex11818.base.model.data.AppearanceStyle
import app.appearance.ThemeManager
import app.base.BaseActivity
import res.IdResources
import res.StringResources
import androidx.core.view.WindowInsetsControllerCompat
import vv.MelnoVikViewModel
import com.fuzh.vnsx3.vnsxv3.databinding.ActivityPointsMallOrderConfirmationBinding

// Order confirmation screen of the points mall: collects the receiver's data for
// item products and submits the order, or converts fund products directly.
class MelnoVikOrderConfirmationActivity : BaseActivity() {

    /**
     * Entry points that bindListeners calls; each one forwards the event to the activity's private
     * handler for the same field or button.
     */
    companion object {
        /**
         * Intent extra key under which bindProduct reads the Parcelable Product.
         */
        const val EXTRA_ENTITY = "entity"

        fun onSubmitClick(activity: MelnoVikOrderConfirmationActivity, views: ActivityPointsMallOrderConfirmationBinding, view: View) = activity.onSubmitClick(view)

        fun onReceiveNameFocusChanged(views: ActivityPointsMallOrderConfirmationBinding, activity: MelnoVikOrderConfirmationActivity, view: View, hasFocus: Boolean) =
            activity.onReceiveNameFocusChange(view, hasFocus)

        fun onPhoneNumberFocusChanged(views: ActivityPointsMallOrderConfirmationBinding, activity: MelnoVikOrderConfirmationActivity, view: View, hasFocus: Boolean) =
            activity.onPhoneNumberFocusChange(view, hasFocus)

        fun onReceiveAddressFocusChanged(views: ActivityPointsMallOrderConfirmationBinding, activity: MelnoVikOrderConfirmationActivity, view: View, hasFocus: Boolean) =
            activity.onReceiveAddressFocusChange(view, hasFocus)

        /**
         * Routes a tap on the switch background to onSwitchClick, which flips agreementChecked and
         * redraws the switch.
         */
        fun onAgreementToggle(activity: MelnoVikOrderConfirmationActivity, view: View) = activity.onSwitchClick(view)
    }

    private val binding: ActivityPointsMallOrderConfirmationBinding by viewBinding(BindingMode.INFLATE)
    private val viewModel: MelnoVikViewModel by viewModel(AppViewModelFactory.getInstance())

    /**
     * Set by bindProduct from the intent; while it is null, onSubmitClick returns without sending
     * anything and no product text is filled in.
     */
    private var product: Product? = null
    /**
     * Whether receiver data should be remembered: restoreReceiveInfo turns it on when a saved name
     * exists, onSwitchClick toggles it, and the success branch in submitOrder reads it.
     */
    private var agreementChecked: Boolean = false

    /**
     * Redraws the switch from agreementChecked by showing one of the two knob images over a
     * rounded background; nothing observes the flag, so every change to it must be followed by a
     * call here.
     */
    fun updateSwitchView() {
        binding.run {
            // 60dp 圆角
            val containerSize = 60 * density


            if (agreementChecked) {
                // 选中状态：显示开启按钮，隐藏关闭按钮
                ivSwitchBtnClose.visibility = View.GONE
                ivSwitchBtnOpen.visibility = View.VISIBLE

                // 设置背景为主题色（ph 主题使用 ph_theme_skin_design_3，否则使用 points_mall_primary_blue_color）
                ivSwitchBg.background = GradientDrawable().apply {
                    setShape(GradientDrawable.RECTANGLE)
                    setCornerRadius(containerSize)
                    // For the "ph" theme the appearance suffix is added before the skin suffix;
                    // other themes get only the skin suffix on their own color name.
                    val colorName = if (ThemeManager.currentTheme() == "ph") {
                        addSkinColorSuffix(addAppearanceSuffix("ph_theme_skin_design_3"))
                    } else {
                        addSkinColorSuffix("points_mall_primary_blue_color")
                    }
                    // When no color is found under that name, 0 is used, which as an ARGB int is
                    // fully transparent.
                    setColor(getColorByName(ivSwitchBg.context, colorName) ?: 0)
                }
            } else {
                // 未选中状态：显示关闭按钮，隐藏开启按钮
                ivSwitchBtnClose.visibility = View.VISIBLE
                ivSwitchBtnOpen.visibility = View.GONE

                // 设置背景为 D9DDE4
                ivSwitchBg.background = GradientDrawable().apply {
                    setShape(GradientDrawable.RECTANGLE)
                    setCornerRadius(containerSize)
                    setColor(Color.parseColor("#D9DDE4"))
                }
            }
        }
    }


    /**
     * 绑定所有监听器
     */
    fun bindListeners(views: ActivityPointsMallOrderConfirmationBinding) {
        // Only registers listeners; field validation itself happens in the focus handlers and in
        // onSubmitClick.
        views.run {
            // 提交按钮点击事件
            btnSubmit.setOnClickListener {
                onSubmitClick(this@MelnoVikOrderConfirmationActivity, views, it)
            }

            // 收件人输入框焦点变化监听
            edtReceiveName.setOnFocusChangeListener { v, hasFocus ->
                onReceiveNameFocusChanged(views, this@MelnoVikOrderConfirmationActivity, v, hasFocus)
            }

            // 手机号输入框焦点变化监听
            edtPhoneNumber.setOnFocusChangeListener { v, hasFocus ->
                onPhoneNumberFocusChanged(views, this@MelnoVikOrderConfirmationActivity, v, hasFocus)
            }

            // 收件地址输入框焦点变化监听
            edtReceiveAddress.setOnFocusChangeListener { v, hasFocus ->
                onReceiveAddressFocusChanged(views, this@MelnoVikOrderConfirmationActivity, v, hasFocus)
            }

            // 输入框文本变化监听
            edtReceiveName.addTextChangedListener(ReceiveNameTextWatcher(views, this@MelnoVikOrderConfirmationActivity))
            // These watchers only show or hide the clear buttons; they do not clear error styling
            // while the user types.
            edtPhoneNumber.addTextChangedListener(PhoneNumberTextWatcher(views, this@MelnoVikOrderConfirmationActivity))
            edtReceiveAddress.addTextChangedListener(ReceiveAddressTextWatcher(views, this@MelnoVikOrderConfirmationActivity))

            // 清除按钮点击事件
            ivReceiveNameClear.setOnClickListener {
                // Setting empty text fires the field's watcher, which hides this clear button; the
                // error style stays unchanged until focus leaves the field or submit is pressed.
                clearReceiveName(it)
            }

            ivPhoneNumberClear.setOnClickListener {
                clearPhoneNumber(it)
            }

            ivReceiveAddressClear.setOnClickListener {
                clearReceiveAddress(it)
            }

            // 开关切换点击事件
            ivSwitchBg.setOnClickListener {
                onAgreementToggle(this@MelnoVikOrderConfirmationActivity, it)
            }
        }
    }

    /**
     * 绑定商品数据到视图
     */
    fun bindProduct(views: ActivityPointsMallOrderConfirmationBinding) {
        // API 33 and later use the typed overload, older versions the deprecated one; either way
        // the result is null when the extra is absent.
        product = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            intent?.getParcelableExtra(EXTRA_ENTITY, Product::class.java)
        } else {
            @Suppress("DEPRECATION")
            val intentProduct = intent?.getParcelableExtra<Product>(EXTRA_ENTITY)
            intentProduct ?: null
        }
        
        // Product types other than ITEM and FUND skip both branches and only get the shared name,
        // points and discount texts below.
        product?.let { prod ->
            when (prod.productType) {
                ProductType.ITEM -> {
                    views.run {
                        // 显示商品信息分组
                        groupInfo.visibility = View.VISIBLE
                        tvFundValue.visibility = View.GONE
                        // 加载商品图片
                        val imgUrl = AppConfigManager.appConfig.resServerHost + prod.imgList?.firstOrNull { it.path.isNotEmpty() }?.path
                        // 4dp 圆角，大于 0 时至少为 1px
                        val cornerRadius = (4 * density).let { if (it > 0f && it < 1f) 1f else it }.roundToInt()
                        ivProduct.load(
                            imgUrl,
                            R.drawable.ic_points_mall_placeholder,
                            R.drawable.ic_points_mall_placeholder,
                            ImageRequestOptions(cornerRadius)
                        )

                        // Only item products prefill saved receiver data; this also sets
                        // agreementChecked and redraws the switch.
                        restoreReceiveInfo()
                    }
                }

                // Fund products keep the receiver fields in the layout but hide the switch and the
                // clear buttons.
                ProductType.FUND -> {
                    views.run {
                        // 隐藏商品信息分组
                        groupInfo.visibility = View.GONE
                        // 显示基金价值
                        tvFundValue.visibility = View.VISIBLE
                        // 设置基金价值文本
                        tvFundValue.text = "${AppConfigManager.currencySign} ${prod.price.formatAmount()}"
                        // 加载基金默认背景图
                        ivProduct.load(
                            OnlineResourceManager.staticMelnoVik("ic_point_background"),
                            R.drawable.ic_points_mall_placeholder,
                            R.drawable.ic_points_mall_placeholder
                        )
                        // 隐藏开关按钮
                        ivSwitchBg.visibility = View.GONE
                        ivSwitchBtnOpen.visibility = View.GONE
                        ivSwitchBtnClose.visibility = View.GONE
                        // 隐藏清除按钮
                        ivReceiveNameClear.visibility = View.GONE
                        ivPhoneNumberClear.visibility = View.GONE
                        ivReceiveAddressClear.visibility = View.GONE
                    }
                }
                else -> {}
            }
            
            // 设置商品名称
            views.tvProductName.text = prod.name
            
            // 设置积分
            views.tvPoints.text = prod.points.formatNumber()
            
            // 设置实际积分
            views.tvRealPoints.text = prod.realPoints.formatNumber()
            
            // 设置折扣率
            val discount = prod.discount ?: 0.0
            // The percentage is truncated, so 12.7 shows "12%"; a null, zero or negative discount
            // shows the no-discount text.
            views.tvDiscount.text = if (discount > 0) "${discount.toInt()}%" else getString(R.string.tips_without_discount)

        }
    }

    /**
     * setContentView must run before any binding view is used, and applyMelnoVikStyles runs before
     * bindProduct so that restoreReceiveInfo's switch state overrides the default drawn there.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)

        // Runs after setContentView because the dialog is added into the view with
        // IdResources.container, which must be in the activity's hierarchy when the transaction
        // runs.
        showConfirmDialog()

        val views = binding

        // 初始化样式
        applyMelnoVikStyles(views)
        
        // 设置商品数据
        bindProduct(views)
        
        // 绑定监听器
        bindListeners(views)

        // Starts collecting order results; the submissions made later by onSubmitClick report back
        // to this collector.
        submitOrder()
    }

    /**
     * Gives a field an 8dp rounded background with a 1dp stroke; callers pass true for the error
     * look, which uses a fixed stroke color, and false for the themed stroke, with the fill taken
     * from the theme in both cases.
     */
    fun applyCardStyle(card: View, selected: Boolean) {
        val bg = GradientDrawable().apply {
            shape = GradientDrawable.RECTANGLE
            cornerRadius = 8 * screenDensity()
            // Worked values: density 0.75 gives 0.75 and then 1px, density 2.625 gives 3px after
            // rounding.
            val strokeW = (1 * screenDensity())
            // A stroke thinner than one pixel is drawn one pixel wide
            val safeStrokeW =
                (if (strokeW > 0f && strokeW < 1f) 1f else strokeW).roundToInt()

            if (selected) {
                setStroke(safeStrokeW, Color.parseColor("#FF5050"))
                if (ThemeManager.currentTheme() == "ph") {
                    setColor(
                        card.context
                            .getResColor(addSkinColorSuffix(addAppearanceSuffix("ph_blue_tab_bg"))) ?: 0
                    )
                } else {
                    setColor(card.context.getResColor( "points_mall_card_white_lv_1") ?: 0)
                }
            } else {
                if (ThemeManager.currentTheme() == "ph") {
                    setStroke(safeStrokeW, card.context.getResColor(addAppearanceSuffix("ph_all_item_divider")) ?: 0)
                    setColor(card.context.getResColor(addSkinColorSuffix(addAppearanceSuffix("ph_blue_tab_bg")) ) ?: 0)
                } else {
                    setStroke(safeStrokeW, card.context.getResColor("points_mall_side_1_color") ?: 0)
                    setColor(card.context.getResColor( "points_mall_card_white_lv_1") ?: 0)
                }
            }
        }
        card.background = bg
    }

    /**
     * Fills the three fields from stored values and switches agreement on only when a name was
     * saved; a field whose stored value is empty keeps its text and its clear button state.
     */
    fun restoreReceiveInfo() {
        val sp = PointMallInfoSP()
        val name = sp.receiveName
        val phone = sp.receivePhone
        val address = sp.receiveAddress

        agreementChecked = name.isNotEmpty()
        updateSwitchView()

        with(binding) {
            if (name.isNotEmpty()) {
                edtReceiveName.setText(name)
                ivReceiveNameClear.visibility = View.VISIBLE
            }
            if (phone.isNotEmpty()) {
                edtPhoneNumber.setText(phone)
                ivPhoneNumberClear.visibility = View.VISIBLE
            }
            if (address.isNotEmpty()) {
                edtReceiveAddress.setText(address)
                ivReceiveAddressClear.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Registers the lifecycle-bound result collector only and sends nothing; onCreate calls it
     * once, and another call would add a second collector.
     */
    fun submitOrder() {
        viewModel.orderResult().collectWithLifecycle(this) { result ->
            if (result is RepoApiResult.Success) {
                val perferences = PointMallInfoSP()
                // For a fund product restoreReceiveInfo never runs and the switch is hidden, so
                // the flag stays false and success stores empty strings.
                if (agreementChecked) {
                    perferences.saveReceiveName(binding.edtReceiveName.text.toString())
                    perferences.saveReceivePhone(binding.edtPhoneNumber.text.toString())
                    perferences.saveReceiveAddress(binding.edtReceiveAddress.text.toString())
                } else {
                    perferences.saveReceiveName("")
                    perferences.saveReceivePhone("")
                    perferences.saveReceiveAddress("")
                }
                ResultDialog.newInstance(true).show(supportFragmentManager, null)
            } else if (result is RepoApiResult.Error) {
                // A failed order shows the result dialog with the error message; result kinds
                // other than Success and Error are ignored.
                ResultDialog.newInstance(false, result.error.msg).show(supportFragmentManager, null)
            }
        }
    }


    /** The fields' common look; a card shows its error style while its text is missing. */
    private fun applyMelnoVikStyles(views: ActivityPointsMallOrderConfirmationBinding) {
        applyCardStyle(views.edtReceiveName, false)
        applyCardStyle(views.edtPhoneNumber, false)
        applyCardStyle(views.receiveAddressLayout, false)
        // agreementChecked is still false here, so this draws the off state until
        // restoreReceiveInfo redraws it.
        updateSwitchView()
    }

    /** Shows a field's clear button while it has text. */
    private open class ClearButtonWatcher(private val clear: View) : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        override fun afterTextChanged(s: Editable?) {
            // Only null or empty text hides the button; whitespace alone keeps it visible.
            clear.visibility = if (s.isNullOrEmpty()) View.GONE else View.VISIBLE
        }
    }

    /**
     * Each subclass ties a watcher to the clear button of its own field.
     */
    private class ReceiveNameTextWatcher(views: ActivityPointsMallOrderConfirmationBinding, activity: MelnoVikOrderConfirmationActivity) : ClearButtonWatcher(views.ivReceiveNameClear)
    private class PhoneNumberTextWatcher(views: ActivityPointsMallOrderConfirmationBinding, activity: MelnoVikOrderConfirmationActivity) : ClearButtonWatcher(views.ivPhoneNumberClear)
    private class ReceiveAddressTextWatcher(views: ActivityPointsMallOrderConfirmationBinding, activity: MelnoVikOrderConfirmationActivity) : ClearButtonWatcher(views.ivReceiveAddressClear)

    /**
     * Checks all three fields even after one fails, so every missing field is marked at once;
     * isBlank rejects text made only of spaces.
     */
    private fun onSubmitClick(view: View) {
        val views = binding
        val product = product ?: return
        when (product.productType) {
            ProductType.ITEM -> {
                var isValid = true
                if (views.edtReceiveName.text.isBlank()) {
                    isValid = false
                    applyCardStyle(views.edtReceiveName, true)
                    views.tvReceiveNameError.visibility = View.VISIBLE
                } else {
                    applyCardStyle(views.edtReceiveName, false)
                    views.tvReceiveNameError.visibility = View.GONE
                }
                if (views.edtPhoneNumber.text.isBlank()) {
                    isValid = false
                    applyCardStyle(views.edtPhoneNumber, true)
                    views.tvPhoneNumberError.visibility = View.VISIBLE
                } else {
                    applyCardStyle(views.edtPhoneNumber, false)
                    views.tvPhoneNumberError.visibility = View.GONE
                }
                if (views.edtReceiveAddress.text.isBlank()) {
                    isValid = false
                    applyCardStyle(views.receiveAddressLayout, true)
                    views.tvReceiveAddressError.visibility = View.VISIBLE
                } else {
                    applyCardStyle(views.receiveAddressLayout, false)
                    views.tvReceiveAddressError.visibility = View.GONE
                }
                if (isValid) {
                    // The entered text is sent as typed, including leading or trailing spaces.
                    viewModel.submitOrder(
                        this.product?.id,
                        views.edtReceiveName.text.toString(),
                        views.edtPhoneNumber.text.toString(),
                        views.edtReceiveAddress.text.toString(),
                    )
                }
            }

            ProductType.FUND -> {
                // Fund orders need no receiver data, so the fields are not checked.
                viewModel.submitFundOrder(this.product?.id)
            }

            else -> {
            }
        }
    }

    /**
     * Acts only when focus leaves the field and tests isEmpty, so "  " passes here but is rejected
     * by onSubmitClick.
     */
    private fun onReceiveNameFocusChange(view: View, hasFocus: Boolean) {
        val views = binding
        if (!hasFocus) {
            if (views.edtReceiveName.text.isEmpty()) {
                views.tvReceiveNameError.visibility = View.VISIBLE
                applyCardStyle(views.edtReceiveName, true)
            } else {
                views.tvReceiveNameError.visibility = View.GONE
                applyCardStyle(views.edtReceiveName, false)
            }
        }
    }

    private fun onSwitchClick(view: View) {
        agreementChecked = !agreementChecked
        updateSwitchView()
    }

    /**
     * Same rule as the name field: it acts only when focus leaves and tests isEmpty.
     */
    private fun onPhoneNumberFocusChange(view: View, hasFocus: Boolean) {
        val views = binding
        if (!hasFocus) {
            if (views.edtPhoneNumber.text.isEmpty()) {
                views.tvPhoneNumberError.visibility = View.VISIBLE
                applyCardStyle(views.edtPhoneNumber, true)
            } else {
                views.tvPhoneNumberError.visibility = View.GONE
                applyCardStyle(views.edtPhoneNumber, false)
            }
        }
    }

    /**
     * The error style goes on receiveAddressLayout rather than on the edit text, the same view
     * that onSubmitClick styles.
     */
    private fun onReceiveAddressFocusChange(view: View, hasFocus: Boolean) {
        val views = binding
        if (!hasFocus) {
            if (views.edtReceiveAddress.text.isEmpty()) {
                views.tvReceiveAddressError.visibility = View.VISIBLE
                applyCardStyle(views.receiveAddressLayout, true)
            } else {
                views.tvReceiveAddressError.visibility = View.GONE
                applyCardStyle(views.receiveAddressLayout, false)
            }
        }
    }

    /**
     * Empty text fires the watcher, which hides the clear button.
     */
    private fun clearReceiveName(view: View) {
        binding.edtReceiveName.setText("")
    }

    private fun clearPhoneNumber(view: View) {
        binding.edtPhoneNumber.setText("")
    }

    private fun clearReceiveAddress(view: View) {
        binding.edtReceiveAddress.setText("")
    }

    /**
     * Builds a message dialog that can't be cancelled and shows it, reusing one already attached
     * under the class-name tag so that a second copy isn't added; whichever dialog is used
     * finishes the activity on back.
     */
    private fun showConfirmDialog() {
        // Going back from the title bar closes this screen.
        val dialog = MessageDialogFragment.newInstance(getString(StringResources.melnovik_order_successully), cancelable = false)
        val containerId = IdResources.container
        val tag = MessageDialogFragment::class.java.simpleName
        val fragmentManager = supportFragmentManager
        // Reuse a dialog already attached under the same tag
        val existing = fragmentManager.findFragmentByTag(tag) as? MessageDialogFragment
        if (existing != null) {
            // The lambda supplies the transaction action, which shows the existing fragment or
            // adds the new one into the container.
            fragmentManager.defaultCommit(existing, tag, false, null) { show(existing) }
        } else {
            fragmentManager.defaultCommit(dialog, tag, false, null) { add(containerId, dialog, tag) }
        }
        (existing ?: dialog).setOnBackClick { finish() }
    }

    /**
     * Lets the layout extend under a transparent status bar; with the DAY appearance the status
     * bar icons are drawn in the light-bar style, otherwise in the default style.
     */
    override fun setupStatusBar() {
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        window.statusBarColor = Color.TRANSPARENT
        WindowInsetsControllerCompat(window, window.decorView).setAppearanceLightStatusBars(ThemeManager.appearanceStyle() == AppearanceStyle.DAY)
    }
}
