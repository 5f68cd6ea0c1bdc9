package dialog

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import app.common.formatNumber
import app.common.toLogin
import com.fuzh.vnsx3.vnsxv3.R
import message.DialogHelper
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.Product
import org.sytavik.wbpalmstar.uex11818.base.ui.normal.melnovik.activity.MelnoVikOrderConfirmationActivity

/**
 * A product of the points mall: its name, description, points and stock. Redeem goes on to the
 * order confirmation; a guest is sent to login, and points short of the price or an empty stock
 * give their message instead.
 */
open class ProductExchangeDialog : DialogFragment() {

    private var product: Product? = null
    private var isLogin = false
    private var points = 0L

    fun setData(product: Product, isLogin: Boolean, points: Long): ProductExchangeDialog {
        this.product = product
        this.isLogin = isLogin
        this.points = points
        return this
    }

    private fun price(product: Product) = (product.realPoints ?: product.points)?.toDoubleOrNull() ?: 0.0

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val product = product ?: return super.onCreateDialog(savedInstanceState).also { dismissAllowingStateLoss() }
        val message = listOfNotNull(
            product.desc,
            getString(R.string.points_mall_product_points, price(product).formatNumber()),
            getString(R.string.points_mall_product_stock, (product.stock ?: 0).toString()),
        ).joinToString("\n")
        return AlertDialog.Builder(requireContext())
            .setTitle(product.name)
            .setMessage(message)
            .setNegativeButton(android.R.string.cancel, null)
            .setPositiveButton(R.string.points_mall_redeem) { _, _ -> redeem(product) }
            .create()
    }

    private fun redeem(product: Product) {
        val activity = activity ?: return
        when {
            !isLogin -> activity.toLogin()
            (product.stock ?: 0) <= 0 -> DialogHelper.newInstance(message = getString(R.string.points_mall_sold_out)).show(parentFragmentManager, null)
            price(product) > points -> DialogHelper.newInstance(message = getString(R.string.points_mall_not_enough)).show(parentFragmentManager, null)
            else -> activity.startActivity(
                Intent(activity, MelnoVikOrderConfirmationActivity::class.java).putExtra(MelnoVikOrderConfirmationActivity.EXTRA_ENTITY, product)
            )
        }
    }
}

/** The same dialog for a fund product (points exchanged into the balance). */
class FundExchangeDialog : ProductExchangeDialog()
