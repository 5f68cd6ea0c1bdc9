/*
 * Shows a dialog that collects a numeric code and an account string and hands both to a
 * caller-supplied callback when confirm is tapped. bindView sizes, spaces and colours every view
 * in code: the "ph" theme reads named colour resources with appearance suffixes, and other themes
 * use fixed colours. onViewCreated then wires the clicks. Cancel and close dismiss the dialog, but
 * confirm only invokes the callback. Paste copies clipboard text into the code field, where the
 * digit-only filter decides whether it is kept.
 */
package app.googleauth

import android.content.ClipboardManager
import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.os.Bundle
import android.text.InputFilter
import android.util.TypedValue
import android.view.View
import androidx.fragment.app.Fragment
import math.MathUtils
import fx.ImageLoader
import fx.ResourceUtils
import fx.ViewUtils
import delegate.ViewBindingProperty2
import delegate.getValue
import base.BaseBindingDialogFragment
import hx.BindingMode
import hx.FragmentBindingFactory
import java.util.regex.Pattern
import app.font.FontLoader
import display.DensityUtils
import org.sytavik.wbpalmstar.uex11818.base.data.manager.OnlineResourceManager
import org.sytavik.wbpalmstar.uex11818.base.data.manager.addAppearanceSuffix
import org.sytavik.wbpalmstar.uex11818.base.data.manager.addSkinColorSuffix
import org.sytavik.wbpalmstar.uex11818.base.databinding.DialogGoogleAuthUpdateDataBinding
import org.sytavik.wbpalmstar.uex11818.base.model.data.AppearanceStyle
import app.appearance.ThemeManager
import res.FontResources

/**
 * GoogleAuth Update 对话框
 */
class GoogleAuthUpdateDialog : BaseBindingDialogFragment<DialogGoogleAuthUpdateDataBinding>() {

    /**
     * The binding is built by FragmentBindingFactory in INFLATE mode, and the Fragment argument
     * passed to the lambda is ignored.
     */
    override val binding: DialogGoogleAuthUpdateDataBinding by ViewBindingProperty2 { _: Fragment ->
        FragmentBindingFactory.create(
            this,
            DialogGoogleAuthUpdateDataBinding::class.java,
            null,
            false,
            BindingMode.INFLATE
        )
    }

    /**
     * Defaults to a no-op, so tapping confirm before setOnConfirm is called does nothing. The
     * arguments arrive as (code, account), in that order.
     */
    private var onConfirm: (String, String) -> Unit = { _, _ -> }

    /**
     * Each call replaces the previous callback rather than adding to it.
     */
    fun setOnConfirm(callback: (String, String) -> Unit) {
        this.onConfirm = callback
    }

    /**
     * Runs with the binding as receiver, so names such as layoutContent and tvTitle are binding
     * fields.
     */
    override fun DialogGoogleAuthUpdateDataBinding.bindView() {
        // 对话框面板
        ViewUtils.setSize(layoutContent, 310.dpToPx(), 270.dpToPx())

        // 设置面板圆角背景
        val panelBg = android.graphics.drawable.GradientDrawable()
        panelBg.shape = android.graphics.drawable.GradientDrawable.RECTANGLE
        panelBg.cornerRadius = 10.dpToPxF()
        // If the named colour lookup returns null, the panel falls back to transparent instead of
        // white.
        if (ThemeManager.currentTheme() == "ph") {
            panelBg.setColor(
                ResourceUtils.getColorByName(
                    ThemeManager.context,
                    "ph_blue_tab_bg".addAppearanceSuffix().addSkinColorSuffix()
                ) ?: Color.TRANSPARENT
            )
        } else {
            panelBg.setColor(Color.WHITE)
        }
        layoutContent.background = panelBg

        // 标题
        ViewUtils.setMargins(tvTitle, top = 14.dpToPx())
        if (ThemeManager.currentTheme() == "ph") {
            ResourceUtils.setTextColorByName(tvTitle, "ph_primary_text".addAppearanceSuffix())
        } else {
            tvTitle.setTextColor(Color.parseColor("#0D2245"))
        }
        // The size is given in raw pixels from dpToPxF, so text scales with screen density but not
        // with the user's font-scale setting.
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, 16.dpToPxF())

        // 描述
        ViewUtils.setMargins(tvDescription, left = 18.dpToPx(), top = 57.dpToPx())
        ResourceUtils.setTextColorByName(tvDescription, "ph_secondary_text".addAppearanceSuffix())
        tvDescription.setTextSize(TypedValue.COMPLEX_UNIT_PX, 12.dpToPxF())
        
        // 提示
        ViewUtils.setMargins(tvTip, left = 18.dpToPx(), top = 12.dpToPx())
        ResourceUtils.setTextColorByName(tvTip, "ph_secondary_text".addAppearanceSuffix())
        tvTip.setTextSize(TypedValue.COMPLEX_UNIT_PX, 12.dpToPxF())

        // 第一个输入框背景
        ViewUtils.setSize(layoutAccount, height = 40.dpToPx())
        ViewUtils.setMargins(layoutAccount, left = 12.dpToPx(), top = 8.dpToPx(), right = 12.dpToPx())
        val inputBg1 = android.graphics.drawable.GradientDrawable()
        inputBg1.shape = android.graphics.drawable.GradientDrawable.RECTANGLE
        inputBg1.cornerRadius = 6.dpToPxF()
        // Both input borders look up the same divider colour, here through root.context rather
        // than ThemeManager.context.
        val borderColor1 = if (ThemeManager.currentTheme() == "ph") {
            ResourceUtils.getColorByName(root.context, "ph_all_item_divider".addAppearanceSuffix())
                ?: Color.TRANSPARENT
        } else {
            Color.parseColor("#E5EAEC")
        }
        // The stroke width goes through dpToPx, so on a screen with density below 1 the 1dp border
        // is clamped to 1 pixel instead of 0.
        inputBg1.setStroke(1.dpToPx(), borderColor1)
        layoutAccount.background = inputBg1

        // Google Auth 图标
        ImageLoader.loadImage(ivGoogleAuth, OnlineResourceManager.staticGoogleAuth("ic_google_auth"))
        ViewUtils.setSize(ivGoogleAuth, 28.dpToPx(), 28.dpToPx())
        ViewUtils.setMargins(ivGoogleAuth, left = 6.dpToPx())
        
        // 第二个输入框背景
        ViewUtils.setSize(layoutCode, height = 40.dpToPx())
        ViewUtils.setMargins(layoutCode, left = 12.dpToPx(), top = 8.dpToPx(), right = 12.dpToPx())
        val inputBg2 = android.graphics.drawable.GradientDrawable()
        inputBg2.shape = android.graphics.drawable.GradientDrawable.RECTANGLE
        inputBg2.cornerRadius = 6.dpToPxF()
        val borderColor2 = if (ThemeManager.currentTheme() == "ph") {
            ResourceUtils.getColorByName(root.context, "ph_all_item_divider".addAppearanceSuffix())
                ?: Color.TRANSPARENT
        } else {
            Color.parseColor("#E5EAEC")
        }
        inputBg2.setStroke(1.dpToPx(), borderColor2)
        layoutCode.background = inputBg2

        // 输入文字
        ViewUtils.setMargins(etAccount, left = 8.dpToPx(), right = 8.dpToPx())
        // White text is used only when both the "ph" theme and NIGHT appearance are active, and
        // black text in every other case.
        if (ThemeManager.currentTheme() == "ph" && ThemeManager.appearanceStyle() == AppearanceStyle.NIGHT) {
            etAccount.setTextColor(Color.WHITE)
        } else {
            etAccount.setTextColor(Color.BLACK)
        }
        etAccount.setTextSize(TypedValue.COMPLEX_UNIT_PX, 16.dpToPxF())
        etAccount.setHintTextColor(
            etAccount.context?.let {
                ResourceUtils.getColorByName(it, "ph_home_edit_hint".addAppearanceSuffix())
            } ?: 0
        )
        
        // 验证码输入
        ViewUtils.setMargins(etCode, left = 8.dpToPx(), right = 8.dpToPx())
        if (ThemeManager.currentTheme() == "ph" && ThemeManager.appearanceStyle() == AppearanceStyle.NIGHT) {
            etCode.setTextColor(Color.WHITE)
        } else {
            etCode.setTextColor(Color.BLACK)
        }
        etCode.setTextSize(TypedValue.COMPLEX_UNIT_PX, 16.dpToPxF())
        etCode.setHintTextColor(
            etCode.context?.let {
                ResourceUtils.getColorByName(it, "ph_home_edit_hint".addAppearanceSuffix())
            } ?: 0
        )
        // 限制输入为数字
        etCode.filters = etCode.filters + InputFilter { source, _, _, _, _, _ ->
            if (source.isEmpty()) return@InputFilter null
            // Only ASCII 0–9 match, and the pattern is recompiled on every insertion.
            if (Pattern.compile("^[0-9]*$").matcher(source).matches()) null else ""
        }

        // 取消按钮
        ViewUtils.setSize(btnCancel, height = 40.dpToPx())
        ViewUtils.setMargins(btnCancel, top = 20.dpToPx())
        val cancelBg = android.graphics.drawable.GradientDrawable()
        cancelBg.shape = android.graphics.drawable.GradientDrawable.RECTANGLE
        cancelBg.cornerRadius = 4.dpToPxF()
        if (ThemeManager.currentTheme() == "ph") {
            cancelBg.setColor(
                btnCancel.context?.let {
                    ResourceUtils.getColorByName(it, "ph_all_service_selected_bg".addAppearanceSuffix())
                } ?: Color.TRANSPARENT
            )
        } else {
            cancelBg.setColor(Color.parseColor("#EDF3FF"))
        }
        btnCancel.background = cancelBg
        
        // 确认按钮
        ViewUtils.setSize(btnConfirm, height = 40.dpToPx())
        ViewUtils.setMargins(btnConfirm, left = 8.dpToPx())
        val btnBg = android.graphics.drawable.GradientDrawable()
        btnBg.shape = android.graphics.drawable.GradientDrawable.RECTANGLE
        btnBg.cornerRadius = 4.dpToPxF()
        // The confirm fill uses the same colour name as the paste text, but here without the
        // skin-colour suffix.
        if (ThemeManager.currentTheme() == "ph") {
            btnBg.setColor(
                btnConfirm.context?.let {
                    ResourceUtils.getColorByName(it, "ph_theme_skin_design_3".addAppearanceSuffix())
                } ?: Color.TRANSPARENT
            )
        } else {
            btnBg.setColor(Color.parseColor("#5C94EE"))
        }
        btnConfirm.background = btnBg

        // 取消按钮文字
        if (ThemeManager.currentTheme() == "ph") {
            ResourceUtils.setTextColorByName(tvCancel, "ph_tertiary_text".addAppearanceSuffix())
        } else {
            tvCancel.setTextColor(Color.parseColor("#3E4558"))
        }
        tvCancel.setTextSize(TypedValue.COMPLEX_UNIT_PX, 16.dpToPxF())

        // 确认按钮文字
        tvConfirm.setTextColor(Color.WHITE)
        tvConfirm.setTextSize(TypedValue.COMPLEX_UNIT_PX, 16.dpToPxF())
        
        // 关闭按钮
        ImageLoader.loadImage(ivClose, OnlineResourceManager.staticGoogleAuth("ic_close"))
        ViewUtils.setSize(ivClose, 32.dpToPx(), 32.dpToPx())
        ViewUtils.setMargins(ivClose, top = 24.dpToPx())
        
        // 粘贴文字
        ViewUtils.setMargins(tvPaste, right = 12.dpToPx())
        // Unlike most colours here, this lookup is not limited to the "ph" theme and adds both
        // suffixes.
        ResourceUtils.setTextColorByName(tvPaste, "ph_theme_skin_design_3".addAppearanceSuffix().addSkinColorSuffix())
        if (ThemeManager.currentTheme() == "ph") {
            val typeface = FontLoader.load(tvPaste.context, FontResources.SemiBold)
            // Typeface.create with a numeric weight exists only from API 28. Older devices fall
            // back to the plain BOLD style.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                tvPaste.typeface = Typeface.create(typeface, 510, false)
            } else {
                tvPaste.setTypeface(typeface, Typeface.BOLD)
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                tvPaste.typeface = Typeface.create(tvPaste.typeface, 500, false)
            } else {
                tvPaste.setTypeface(tvPaste.typeface, Typeface.BOLD)
            }
        }
        tvPaste.setTextSize(TypedValue.COMPLEX_UNIT_PX, 14.dpToPxF())
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Listeners are attached after the base class has created the view, so the binding fields
        // are available here.
        setupClickListeners()
    }

    private fun setupClickListeners() {
        binding.btnCancel.setOnClickListener {
            onCloseClick()
        }

        // The confirm tap is registered on the text view tvConfirm, while cancel uses the
        // btnCancel container.
        binding.tvConfirm.setOnClickListener {
            onConfirmClick()
        }

        binding.ivClose.setOnClickListener {
            // The close icon and the cancel button both end in dismiss(), through separate methods
            // with the same body.
            onCancelClick()
        }
        binding.tvPaste.setOnClickListener {
            pasteFromClipboard()
        }

    }

    private fun onCloseClick() {
        dismiss()
    }

    private fun onConfirmClick() {
        // The dialog stays open after confirm, so closing it is left to the callback if needed.
        onConfirm.invoke(binding.etCode.text.toString(), binding.etAccount.text.toString())
    }

    private fun onCancelClick() {
        dismiss()
    }

    private fun pasteFromClipboard() {
        // requireContext throws if the fragment is detached, but clicks only arrive while the view
        // is attached.
        val clipboard = requireContext().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        if (clipboard.hasPrimaryClip()) {
            val clipData = clipboard.primaryClip
            clipData?.let {
                // Only the first clip item is read, and coerceToText turns URI or intent items
                // into text. setText runs the digit filter over the whole string, so "123456" is
                // kept but "123 456" leaves the field empty. An empty clip passes the filter and
                // clears the field.
                val text = it.getItemAt(0).coerceToText(requireContext()).toString()
                binding.etCode.setText(text)
            }
        }
    }
}

// dp 转整数像素；介于 0 和 1 之间的结果取 1 像素
private fun Number.dpToPx(): Int {
    val px = toFloat() * DensityUtils.getDensity()
    // Rounding to an integer is delegated to MathUtils.roundToInt.
    return MathUtils.roundToInt(if (px > 0f && px < 1f) 1f else px)
}

// dp 转浮点像素
private fun Number.dpToPxF(): Float = toFloat() * DensityUtils.getDensity()
