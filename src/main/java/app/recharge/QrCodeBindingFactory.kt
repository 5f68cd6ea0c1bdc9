/*
 * Function object that inflates the QR dialog's view binding through FragmentBindingFactory, using
 * the fragment, parent, attach flag and mode fixed at construction. QrCodeDialog builds it with no
 * parent, no attaching and INFLATE mode.
 */
package app.recharge

import android.view.ViewGroup
import androidx.fragment.app.Fragment
import hx.BindingMode
import hx.FragmentBindingFactory
import app.databinding.QrCodeDialogBinding

class QrCodeBindingFactory(
    private val fragment: Fragment,
    private val parentView: ViewGroup?,
    private val attachToParent: Boolean,
    private val bindingMode: BindingMode
) : (Fragment) -> QrCodeDialogBinding {

    /**
     * The fragment passed in is ignored; the stored one is used instead.
     */
    override fun invoke(p1: Fragment): QrCodeDialogBinding {
        return FragmentBindingFactory.create(
            fragment,
            QrCodeDialogBinding::class.java,
            parentView,
            attachToParent,
            bindingMode
        )
    }
}
