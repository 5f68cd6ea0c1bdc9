/*
 * Shows a full-screen dialog with two customer-service options, each of which opens its link and
 * then closes the dialog. bindView first sizes the views from the display density, then hands the
 * binding to the SpacingLayout in manager for styling. It then fills an optional message and a
 * two-item list. serviceUrl, serviceUrl2 and manager are lateinit and must be assigned before the
 * view is bound, or reading them throws.
 */
package app.contact

import android.text.method.ScrollingMovementMethod
import android.util.TypedValue
import android.view.View
import android.view.WindowManager
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import base.BaseBindingDialogFragment
import hx.BindingMode
import hx.FragmentBindingFactory
import delegate.ViewBindingProperty2
import delegate.getValue
import app.common.JumpUtil
import app.common.trackClick as click
import display.DensityUtils
import app.ext.length
import ext.loadImage
import ext.setMargins
import ext.setSize
import app.res.ColorIds
import res.StringResources
import math.MathUtils
import org.sytavik.wbpalmstar.uex11818.base.data.manager.AppConfigManager
import org.sytavik.wbpalmstar.uex11818.base.data.manager.OnlineResourceManager
import org.sytavik.wbpalmstar.uex11818.base.databinding.DialogServiceSelectBinding

class ServiceSelectDialog : BaseBindingDialogFragment<DialogServiceSelectBinding>() {
    override val binding: DialogServiceSelectBinding by ViewBindingProperty2 { _: Fragment ->
        FragmentBindingFactory.create(
            this,
            DialogServiceSelectBinding::class.java,
            null,
            false,
            BindingMode.INFLATE
        )
    }

    /**
     * Link for the first option, paired with the serviceOption1 label in the list.
     */
    lateinit var serviceUrl: String

    lateinit var serviceUrl2: String

    /**
     * Styles the dialog views here and is also passed to ContactAdapter for the list rows.
     */
    lateinit var manager: SpacingLayout

    //适配
    fun DialogServiceSelectBinding.adaptSize() {
        // Pixel sizes between 0 and 1 are rounded up to 1
        val clWidth = 280 * DensityUtils.getDensity()
        // Example: at density 2.0 the card is 280 × 2 = 560 px, and the rounding guard never
        // applies.
        cl.length = MathUtils.roundToInt(if (clWidth > 0f && clWidth < 1f) 1f else clWidth)
        val descWidth = 248 * DensityUtils.getDensity()
        tvDesc.setWidth(MathUtils.roundToInt(if (descWidth > 0f && descWidth < 1f) 1f else descWidth))
        // The size is given in pixels, so it scales like the widths: at density 3 it is 36 px.
        tvDesc.setTextSize(TypedValue.COMPLEX_UNIT_PX, 12 * DensityUtils.getDensity())
        val closeWidth = DensityUtils.getDensity() * 32
        val closeHeight = 32 * DensityUtils.getDensity()
        ivClose.setSize(
            MathUtils.roundToInt(if (closeWidth > 0f && closeWidth < 1f) 1f else closeWidth),
            MathUtils.roundToInt(if (closeHeight > 0f && closeHeight < 1f) 1f else closeHeight)
        )
        val closeTop = 24 * DensityUtils.getDensity()
        ivClose.setMargins(top = MathUtils.roundToInt(if (closeTop > 0f && closeTop < 1f) 1f else closeTop))
    }

    override fun DialogServiceSelectBinding.bindView() {
        // Density sizing runs before the manager styling calls.
        adaptSize()

        //应用布局
        manager.applyLayout(this)
        manager.styleIcon(ivBg)
        manager.styleTopBackground(ivTopBg)
        manager.styleTitle(tvDesc)

        // Lets a long message scroll inside the fixed-width text view.
        tvDesc.movementMethod = ScrollingMovementMethod()


        tvDesc.text = AppConfigManager.getAppConfig().customiseMessageSetting
        // The message is shown only when the switch is exactly "1" and the message has
        // non-whitespace text.
        tvDesc.isVisible =
            AppConfigManager.getAppConfig().customerServiceEntranceCustomiseMessageSwitch.equals(
                "1"
            ) && tvDesc.text.isNotBlank()

        rvList.adapter = ContactAdapter(
            manager,
        ) {
            // Each row click passes that row's URL.
            openServiceUrl(it)
        }.apply {
            // List order fixes which label goes with which URL.
            setData(
                listOf(
                    ServiceSelectData(
                        getString(StringResources.serviceOption1), serviceUrl
                    ), ServiceSelectData(
                        getString(StringResources.serviceOption2), serviceUrl2
                    )
                )
            )
        }
        ivClose.apply {
            loadImage(
                OnlineResourceManager.staticImgUrl("ic_close", "png")
            )
            setOnClickListener {
                onCloseClicked(it)
            }
        }
    }

    private fun onCloseClicked(view: View) {
        // Records the click before the dialog closes.
        view.click()
        dismiss()
    }

    //打开客服链接
    private fun openServiceUrl(it: String) {
        JumpUtil.openUrl(activity, it)
        // Closes right after launching the link, so the dialog is gone when the user returns.
        dismiss()
    }

    override fun onStart() {
        super.onStart()
        // A touch outside does not close it, so only the close icon, an option or back can.
        dialog?.setCanceledOnTouchOutside(false)
        dialog?.window?.setBackgroundDrawableResource(ColorIds.dialogWindowBackground)
        dialog?.window?.setLayout(
            WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.MATCH_PARENT
        )
        // Dims the content behind the window by 60%.
        dialog?.window?.setDimAmount(0.6f)
    }

}
