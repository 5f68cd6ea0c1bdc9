package org.sytavik.wbpalmstar.uex11818.base.ui.normal.melnovik.activity

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.os.Bundle
import android.view.View
import app.base.BaseActivity
import databinding.PointsMallViews
import display.density
import app.common.formatAmount
import app.common.formatNumber
import image.ImageRequestOptions
import kotlin.math.roundToInt
import org.sytavik.wbpalmstar.uex11818.base.data.manager.AppConfigManager
import org.sytavik.wbpalmstar.uex11818.base.data.manager.OnlineResourceManager
import org.sytavik.wbpalmstar.uex11818.base.data.manager.addAppearanceSuffix
import org.sytavik.wbpalmstar.uex11818.base.data.manager.addSkinColorSuffix
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.Product
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.ProductType
import resources.R
import app.appearance.ThemeManager
import ext.getColorByName
import fx.load

class MelnoVikOrderConfirmationActivity : BaseActivity() {

    companion object {
        const val EXTRA_ENTITY = "entity"
    }

    /**
     * Null until bindProduct reads it from the extra named by EXTRA_ENTITY.
     */
    var product: Product? = null
    var agreementChecked = false


    /**
     * 更新开关按钮视图的显示状态
     */
    fun updateSwitchView() {
        binding.run {
            // 60dp 圆角
            val containerSize = 60 * density


            // agreementChecked starts false, so the switch shows its off state until it is
            // toggled.
            if (agreementChecked) {
                // 选中状态：显示开启按钮，隐藏关闭按钮
                ivSwitchBtnClose.visibility = View.GONE
                ivSwitchBtnOpen.visibility = View.VISIBLE

                // 设置背景为主题色（ph 主题使用 ph_theme_skin_design_3，否则使用 points_mall_primary_blue_color）
                ivSwitchBg.background = GradientDrawable().apply {
                    setShape(GradientDrawable.RECTANGLE)
                    // GradientDrawable caps the radius at half the shorter side, so 60dp gives
                    // fully round ends for any switch up to 120dp tall.
                    setCornerRadius(containerSize)
                    val colorName = if (ThemeManager.currentTheme() == "ph") {
                        // The appearance suffix is applied first, and the skin suffix is added to
                        // that result.
                        addSkinColorSuffix(addAppearanceSuffix("ph_theme_skin_design_3"))
                    } else {
                        addSkinColorSuffix("points_mall_primary_blue_color")
                    }
                    // A color name that does not resolve falls back to 0, which is fully
                    // transparent.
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
    fun bindListeners(views: PointsMallViews) {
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
            edtPhoneNumber.addTextChangedListener(PhoneNumberTextWatcher(views, this@MelnoVikOrderConfirmationActivity))
            edtReceiveAddress.addTextChangedListener(ReceiveAddressTextWatcher(views, this@MelnoVikOrderConfirmationActivity))

            // 清除按钮点击事件
            ivReceiveNameClear.setOnClickListener {
                clearReceiveName(views, it)
            }

            ivPhoneNumberClear.setOnClickListener {
                clearPhoneNumber(views, it)
            }

            ivReceiveAddressClear.setOnClickListener {
                clearReceiveAddress(views, it)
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
    fun bindProduct(views: PointsMallViews) {
        // On API 33 and later the class-typed getParcelableExtra is used, and older versions fall
        // back to the deprecated untyped form. Either yields null when the intent or the extra is
        // missing, which leaves product null so nothing below is bound.
        product = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            intent?.getParcelableExtra(EXTRA_ENTITY, Product::class.java)
        } else {
            @Suppress("DEPRECATION")
            val intentProduct = intent?.getParcelableExtra<Product>(EXTRA_ENTITY)
            intentProduct ?: null
        }
        
        // Name, points and discount are set for every product type, including types matched by
        // neither branch.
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
                        // At density 2.0 the radius is 8px. At density 0.2 the raw 0.8px is raised
                        // to 1px rather than rounded down to 0.
                        ivProduct.load(
                            imgUrl,
                            R.drawable.ic_points_mall_placeholder,
                            R.drawable.ic_points_mall_placeholder,
                            ImageRequestOptions(cornerRadius)
                        )

                        // Saved receiver details are restored only for item products.
                        restoreReceiveInfo()
                    }
                }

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
                        // Calling updateSwitchView later would make one of these buttons visible
                        // again, because it sets their visibility but not the background's.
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
            // The discount is truncated, not rounded, so 12.9 shows as "12%". Zero, negative or
            // missing values show the no-discount text instead.
            views.tvDiscount.text = if (discount > 0) "${discount.toInt()}%" else getString(R.string.tips_without_discount)

        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The binding root must be the content view before any view in it is styled or bound.
        setContentView(binding.root)

        showConfirmDialog()

        val views = binding

        // 初始化样式
        applyMelnoVikStyles(views)
        
        // 设置商品数据
        bindProduct(views)
        
        // 绑定监听器
        bindListeners(views)

        submitOrder()
    }
}
