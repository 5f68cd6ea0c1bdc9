/*
 * Groups helpers for an open fragment: function objects that resolve view models or a view
 * binding, a listener for a confirm dialog, and a comparator for image data. Each function object
 * stores a fragment at construction and ignores the fragment passed to invoke, so its lookup
 * target is fixed once built.
 */
package app.register

import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.account.AccountViewModel
import app.account.RecordViewModel
import app.account.RechargeViewModel
import res.AppDrawables
import res.StringResources
import app.common.ToastUtils
import androidx.viewbinding.ViewBinding
import app.account.BaseViewModel
import hx.BindingMode
import hx.FragmentBindingFactory
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.vietnam.ConfigOutput
import base.BaseDialogFragment
import zo.RewardTabFragment

open class HistoryFragment : Fragment() {

    /**
     * Resolves BaseViewModel through the hosting activity's ViewModelProvider, so all fragments of
     * that activity share one instance; requireActivity throws if the stored fragment is not
     * attached.
     */
    private class BaseViewModelFactory(private val fragment: Fragment) : (Fragment) -> ViewModel {
        override fun invoke(fragment: Fragment): ViewModel {
            return ViewModelProvider(this.fragment.requireActivity()).get(BaseViewModel::class.java)
        }
    }

    private class LotteryViewModelFactory(private val fragment: Fragment) : (Fragment) -> ViewModel {
        override fun invoke(fragment: Fragment): ViewModel {
            return ViewModelProvider(this.fragment.requireActivity()).get(RechargeViewModel::class.java)
        }
    }

    /**
     * Scopes RecordViewModel to the stored fragment itself and uses the supplied factory only when
     * no instance exists yet.
     */
    private class RecordViewModelFactory(
        private val fragment: Fragment,
        private val factory: ViewModelProvider.Factory
    ) : (Fragment) -> ViewModel {
        override fun invoke(fragment: Fragment): ViewModel {
            return ViewModelProvider(this.fragment, factory).get(RecordViewModel::class.java)
        }
    }

    private class OrderViewModelFactory(
        private val fragment: Fragment,
        private val factory: ViewModelProvider.Factory
    ) : (Fragment) -> ViewModel {
        override fun invoke(fragment: Fragment): ViewModel {
            return ViewModelProvider(this.fragment, factory).get(AccountViewModel::class.java)
        }
    }

    /**
     * Passes the stored fragment, RewardTabFragment's class and the stored container, attach flag
     * and binding mode to FragmentBindingFactory.create, and returns the binding it builds.
     */
    private class HistoryPageFactory(
        private val fragment: Fragment,
        private val container: ViewGroup,
        private val attachToRoot: Boolean,
        private val bindingMode: BindingMode
    ) : (Fragment) -> ViewBinding {
        override fun invoke(fragment: Fragment): ViewBinding {
            return FragmentBindingFactory.create(
                this.fragment,
                RewardTabFragment::class.java,
                container,
                attachToRoot,
                bindingMode
            )
        }
    }

    class ResendDialogListener(
        private val fragment: BaseDialogFragment,
        private val historyFragment: HistoryFragment // Reference to the parent fragment
    ) : BaseDialogFragment.ConfirmDialogListener {
        override fun onCancel() {
            fragment.dismiss()
        }

        /**
         * Shows the OTP-sent toast, then updates the parent fragment's countdown and marks the
         * code as sent on its view model; the dialog is dismissed last.
         */
        override fun onConfirm() {
            ToastUtils.show(fragment.context, fragment.getString(StringResources.OTP_SENT),
                AppDrawables.SUCCESS_ICON)

            historyFragment.binding7.j.resetCountdown()
            historyFragment.getViewModel().setCodeSent(true)
            fragment.dismiss()
        }
    }

    /**
     * Orders image data by imageSort, ascending; compareValues places null before any non-null
     * value.
     */
    class ImageSortComparatorB
        : java.util.Comparator<ConfigOutput.ImageData> {
        override fun compare(
            imageData1: ConfigOutput.ImageData,
            imageData2: ConfigOutput.ImageData
        ): Int {
            return compareValues(imageData1.imageSort, imageData2.imageSort)
        }
    }
}
