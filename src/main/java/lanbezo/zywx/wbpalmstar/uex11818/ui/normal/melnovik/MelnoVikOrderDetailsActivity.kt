package lanbezo.zywx.wbpalmstar.uex11818.ui.normal.melnovik

import android.graphics.drawable.GradientDrawable
import android.view.View
import app.base.BaseActivity
import binding.OrderDetailsViewBinding
import dialog.MessageDialog
import extensions.applySkinColor
import extensions.loadBitmap
import extensions.resolveColor
import extensions.showDialog
import org.sytavik.wbpalmstar.uex11818.base.data.manager.OnlineResourceManager
import org.sytavik.wbpalmstar.uex11818.base.data.manager.addAppearanceSuffix
import org.sytavik.wbpalmstar.uex11818.base.data.manager.addSkinColorSuffix
import lanbezo.zywx.wbpalmstar.uex11818.data.remote.response.ProductRedeem
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.ProductType
import res.IdResources
import wm.StringRes
import app.appearance.ThemeManager as AppearanceManager
import utils.animateClick
import app.common.formatNumber
import utils.navigateBack

class MelnoVikOrderDetailsActivity : BaseActivity() {

    private val binding by bind(OrderDetailsViewBinding::inflate)

    private fun bindClickListeners(binding: OrderDetailsViewBinding) {
        binding.btnBack.setOnClickListener {
            it.animateClick()
            navigateBack()
        }
    }

    // Reuses an already attached dialog if there is one, otherwise adds a new one
    // that closes this screen when dismissed.
    private fun showResultFragment() {
        val containerId = IdResources.fragmentContainer
        val tag = MessageDialog::class.java.simpleName
        val fragmentManager = supportFragmentManager
        val existing = fragmentManager.findFragmentByTag(tag) as? MessageDialog
        // Showing the existing instance instead of adding a new one avoids a second fragment under
        // the same tag.
        if (existing != null) {
            fragmentManager.showDialog(existing, tag, false, null) {
                show(existing)
            }
        } else {
            val content = getString(StringRes.orderDetailsDialogMessage)
            val messageDialog = MessageDialog.create(content, showCancelButton = false, cancelable = false)
            // Closing the dialog ends this screen. The callback is set only on a newly created
            // dialog, so a reused one keeps whatever callback it already has.
            messageDialog.setOnDismissCallback { finish() }
            fragmentManager.showDialog(messageDialog, tag, false, null) {
                add(containerId, messageDialog, tag)
            }
        }
    }

    private fun bindOrderHeader(binding: OrderDetailsViewBinding, data: ProductRedeem?) {
        binding.ivLeftCircleType.loadBitmap(
            OnlineResourceManager.staticMelnoVik("ic_points_mall_order_tick")
        )
        binding.vLeftCircle.background = GradientDrawable().apply {
            shape = GradientDrawable.OVAL
            // Only the "ph" theme takes its circle color from the appearance-suffixed skin key.
            // Every other theme uses the points mall blue. If the color does not resolve, 0 is
            // used, which gives a fully transparent circle.
            setColor(if (AppearanceManager.currentTheme() == "ph") {
                binding.vLeftCircle.context.resolveColor(addAppearanceSuffix("ph_theme_skin_design_3").addSkinColorSuffix())
            } else {
                binding.vLeftCircle.context.resolveColor("points_mall_primary_blue_color".addSkinColorSuffix())
            } ?: 0)
        }
        binding.ivLeftImg.loadBitmap(
            OnlineResourceManager.staticMelnoVik("img_points_mall_order_review_on")
        )
        binding.tvLeftStatus.text = binding.root.context.getString(StringRes.leftStatusText)
        // Under "ph" the status text uses the same skin key as the circle, so the two always
        // match.
        binding.tvLeftStatus.applySkinColor(if (AppearanceManager.currentTheme() == "ph") addAppearanceSuffix("ph_theme_skin_design_3").addSkinColorSuffix() else "points_mall_secondary_text_color")
        applyOrderStatusLayout(binding, data?.productType, data?.status)
        bindProductInfo(binding, data)

        binding.ivPoint.loadBitmap(
            OnlineResourceManager.staticTaskCenter("ic_unit_award")
        )
    }


    private fun bindProductInfo(binding: OrderDetailsViewBinding, data: ProductRedeem?) {
        // With null data, the order fields keep their inflated contents.
        data?.let {
            binding.tvOrderNo.text = it.orderNo
            binding.tvProductName.text = it.productName
            binding.tvTotalPoints.text = it.totalPoints.formatNumber(grouping = false)
            // Only physical items need delivery details. Other product types hide the address card
            // entirely.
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

    companion object {

    }

}
