/*
 * Groups helpers for a fragment: function objects that resolve view models or a view binding from
 * a fragment stored at construction, a delayed scroll, an OTP confirm-dialog listener, a
 * theme-dependent date formatter and an image comparator. Each function object ignores the
 * fragment passed to invoke. setDateContent and the dialog listener reach into binding7, so they
 * need the fragment's views to exist.
 */
package app.register

import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import app.account.AccountViewModel
import app.account.RecordViewModel
import app.account.RechargeViewModel
import app.appearance.ThemeManager
import app.common.ToastUtils
import res.AppDrawables
import res.StringResources
import app.account.BaseViewModel
import hx.BindingMode
import hx.FragmentBindingFactory
import logging.AppLogger
import kotlin.math.roundToInt
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.vietnam.ConfigOutput
import display.DensityUtils
import base.BaseDialogFragment
import androidx.viewbinding.ViewBinding
import zo.LotteryFragment

class RegisterFragment : Fragment() {

    /**
     * Activity-scoped lookup, so every fragment of the hosting activity gets the same
     * BaseViewModel.
     */
    private class BaseViewModelProvider(private val fragment: Fragment) : (Fragment) -> ViewModel {
        override fun invoke(fragment: Fragment): ViewModel {
            return ViewModelProvider(this.fragment.requireActivity()).get(BaseViewModel::class.java)
        }
    }

    private class PromotionViewModelProvider(private val fragment: Fragment)
        : (Fragment) -> ViewModel {
        override fun invoke(fragment: Fragment): ViewModel {
            return ViewModelProvider(this.fragment.requireActivity()).get(RechargeViewModel::class.java)
        }
    }

    /**
     * Builds a binding for LotteryFragment through FragmentBindingFactory.create, using the stored
     * fragment, container, attach flag and binding mode.
     */
    private class LotteryPageFactory(
        private val fragment: Fragment,
        private val container: ViewGroup,
        private val attachToRoot: Boolean,
        private val bindingMode: BindingMode
    ) : (Fragment) -> ViewBinding {
        override fun invoke(fragment: Fragment): ViewBinding {
            return FragmentBindingFactory.create(
                this.fragment,
                LotteryFragment::class.java,
                container,
                attachToRoot,
                bindingMode
            )
        }
    }

    /**
     * Fragment-scoped lookup that builds RecordViewModel with the given factory when none exists
     * yet.
     */
    private class RecordViewModelProvider(
        private val fragment: Fragment,
        private val factory: ViewModelProvider.Factory
    ) : (Fragment) -> ViewModel {
        override fun invoke(fragment: Fragment): ViewModel {
            return ViewModelProvider(this.fragment, factory).get(RecordViewModel::class.java)
        }
    }

    private class OrderViewModelProvider(
        private val fragment: Fragment,
        private val factory: ViewModelProvider.Factory
    ) : (Fragment) -> ViewModel {
        override fun invoke(fragment: Fragment): ViewModel {
            return ViewModelProvider(this.fragment, factory).get(AccountViewModel::class.java)
        }
    }

    /**
     * Suspends for 100 ms on the caller's dispatcher without blocking it, then switches to Main,
     * because the scroll view may only be touched on the UI thread.
     */
    private suspend fun scrollDelay(fragment: LotteryFragment) {
        delay(100)
        // The let and roundToInt apply only to the 10 * density product, and the rounded step is
        // then added to scrollY. Density 2.75 gives 27.5, rounded to 28, so a scrollY of 100
        // becomes 128. Density 0.05 gives 0.5, lifted to 1. Density 0 stays 0, so nothing moves.
        withContext(Dispatchers.Main) {
            // Scroll down by 10dp in pixels, at least one pixel
            fragment.scrollView().scrollTo(
                0, fragment
                    .scrollView().scrollY + (10 * DensityUtils.density())
                    .let { if (it > 0f && it < 1f) 1f else it }.roundToInt()
            )
        }
    }

    class OtpSendDialogListener(
        private val fragment: BaseDialogFragment,
        private val registerFragment: RegisterFragment
    ) : BaseDialogFragment.ConfirmDialogListener {
        override fun onCancel() {
            fragment.dismiss()
        }

        /**
         * Dismisses the dialog first, then logs, resets the countdown, shows the toast from the
         * dialog's context and sets the code-sent flag on registerViewModel.
         */
        override fun onConfirm() {
            fragment.dismiss()

            AppLogger.tag(TAG).debug("otpSend: ")
            registerFragment.binding7.k.resetCountdown()
            ToastUtils.show(fragment.requireContext(), fragment.getString(StringResources.OTP_SENT),
                AppDrawables.SUCCESS_ICON)
            registerFragment.registerViewModel.setCodeSent(true)
        }
    }

    /**
     * Prints the middle number plus one between the other two, in an order picked by theme. Under
     * ph it is i/(i2+1)/i3, otherwise i3/(i2+1)/i, so (5, 0, 9) shows 5/1/9 or 9/1/5. The motion
     * transition flag is set after the content.
     */
    private fun setDateContent(i: Int, i2: Int, i3: Int) {
        binding7.g.setContent(
            if (ThemeManager.currentTheme() == "ph") "$i/${i2 + 1}/$i3" else"$i3/${i2 + 1}/$i"
        )
        binding7.g.setMotionLayoutTransition(true)
    }

    /**
     * Sorts by imageSort ascending, with null ahead of any value.
     */
    class ImageSortComparatorA
        : java.util.Comparator<ConfigOutput.ImageData> {
        override fun compare(
            i: ConfigOutput.ImageData,
            imageData: ConfigOutput.ImageData
        ): Int {
            return compareValues(i.imageSort, imageData.imageSort)
        }
    }

    companion object {
        /**
         * Tag used by the dialog listener's debug log.
         */
        private const val TAG = "RegisterFragment"
    }
}
