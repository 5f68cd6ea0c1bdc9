package org.sytavik.wbpalmstar.uex11818.base.ui.normal.melnovik.activity

import android.graphics.Color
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
import zo.MelnoVikViews

// Order confirmation screen of the points mall: collects the receiver's data for
// item products and submits the order, or converts fund products directly.
class MelnoVikOrderConfirmationActivity : BaseActivity() {

    companion object

    private val binding: MelnoVikViews by viewBinding(BindingMode.INFLATE)
    private val viewModel: MelnoVikViewModel by viewModel(AppViewModelFactory.getInstance())

    private var product: Product? = null
    private var agreementChecked: Boolean = false

    private fun onSubmitClick(view: View) {
        val views = binding
        // Nothing is submitted while no product is set.
        val product = product ?: return
        when (product.productType) {
            ProductType.ITEM -> {
                // Every field is checked without stopping at the first failure, so all missing
                // fields show their errors at once.
                var isValid = true
                // Submit uses isBlank, so whitespace-only text is rejected here even though losing
                // focus (isEmpty) accepts it.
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
                    applyCardStyle(views.edtReceiveAddress, true)
                    views.tvReceiveAddressError.visibility = View.VISIBLE
                } else {
                    applyCardStyle(views.edtReceiveAddress, false)
                    views.tvReceiveAddressError.visibility = View.GONE
                }
                // The order is sent only when all three receiver fields hold non-blank text.
                if (isValid) {
                    viewModel.submitOrder(
                        this.product?.id,
                        views.edtReceiveName.text.toString(),
                        views.edtPhoneNumber.text.toString(),
                        views.edtReceiveAddress.text.toString(),
                    )
                }
            }

            // Fund products need no receiver fields, so none are read or validated.
            ProductType.FUND -> {
                viewModel.submitFundOrder(this.product?.id)
            }

            else -> {
            }
        }
    }

    private fun onReceiveNameFocusChange(view: View, hasFocus: Boolean) {
        val views = binding
        if (!hasFocus) {
            // Only runs when focus leaves the field. Whitespace-only text counts as filled here.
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
        // Flips the stored state first, so updateSwitchView renders the new value.
        agreementChecked = !agreementChecked
        updateSwitchView()
    }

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

    private fun clearReceiveName(view: View) {
        // Clearing does not show the error by itself. The error updates on the next focus loss or
        // submit.
        binding.edtReceiveName.setText("")
    }

    private fun clearPhoneNumber(view: View) {
        binding.edtPhoneNumber.setText("")
    }

    private fun clearReceiveAddress(view: View) {
        binding.edtReceiveAddress.setText("")
    }

    private fun showConfirmDialog() {
        // Going back from the title bar closes this screen.
        val dialog = MessageDialogFragment.newInstance(getString(StringResources.melnovik_order_successully), cancelable = false)
        val containerId = IdResources.container
        val tag = MessageDialogFragment::class.java.simpleName
        val fragmentManager = supportFragmentManager
        // Reuse a dialog already attached under the same tag
        val existing = fragmentManager.findFragmentByTag(tag) as? MessageDialogFragment
        if (existing != null) {
            fragmentManager.defaultCommit(existing, tag, false, null) { show(existing) }
        } else {
            fragmentManager.defaultCommit(dialog, tag, false, null) { add(containerId, dialog, tag) }
        }
        // Closing the success dialog ends this screen.
        dialog.setOnBackClick { finish() }
    }

    override fun setupStatusBar() {
        // Lets content draw behind the status bar, which is made transparent on the next line.
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        window.statusBarColor = Color.TRANSPARENT
        // The status bar uses the light style only when the current appearance is DAY.
        WindowInsetsControllerCompat(window, window.decorView).setAppearanceLightStatusBars(ThemeManager.appearanceStyle() == AppearanceStyle.DAY)
    }
}
