/*
 * Shows a form where the user enters or edits a phone number, then checks it and sends it through
 * AccountViewModel.updateUserWithdrawInfo. onCreate inflates the binding and sets it as the
 * content view, then wires the listeners, the tip drawer and the result observer. After that it
 * sizes every view in code from dp values scaled by display density. The submit handler starts the
 * request, and observeUpdateUserInfo reacts to each state of getUpdateUserInfoState: it toggles
 * the loading dialog, and on success it sets RESULT_OK and offers to finish. Otherwise it routes
 * the error to showFailure.
 */
package org.sytavik.wbpalmstar.uex11818.base.ui.common.page.profile_bar

import android.graphics.Color
import android.os.Bundle
import android.text.InputFilter
import android.util.TypedValue
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider
import app.appearance.ThemeManager
import app.base.BaseActivity
import hx.BindingMode
import hx.FragmentBindingFactory
import app.common.InputFilters
import app.common.DimenUtils
import app.common.trackClick
import delegate.ViewBindingProperty
import delegate.getValue
import tip.TipFragment
import org.sytavik.wbpalmstar.uex11818.base.data.manager.AppConfigManager
import org.sytavik.wbpalmstar.uex11818.base.data.manager.OnlineResourceManager
import org.sytavik.wbpalmstar.uex11818.base.data.manager.UserDataManager
import org.sytavik.wbpalmstar.uex11818.base.data.remote.request.SettingUserInfoInput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.ErrorOutput
import org.sytavik.wbpalmstar.uex11818.base.databinding.ActivitySettingPhonelBinding
import org.sytavik.wbpalmstar.uex11818.base.interfaces.eventBus.GameMenuRefreshEvent
import org.sytavik.wbpalmstar.uex11818.base.model.data.AppearanceStyle
import org.sytavik.wbpalmstar.uex11818.base.model.data.BaseResponseData
import org.sytavik.wbpalmstar.uex11818.base.model.data.RepoApiResult
import res.IdResources
import res.StringResources
import display.density
import or.setFontWeight
import ss.getStatusBarHeight
import ext.collectWithLifecycle as launchLatest
import yj.FragmentUtils
import fx.load
import ext.setMargins
import ext.setSize
import util.show
import androidx.core.view.WindowInsetsControllerCompat
import app.account.AccountViewModel
import app.account.AppViewModelFactory
import org.greenrobot.eventbus.EventBus
import kotlin.math.roundToInt

class SettingPhoneActivity : BaseActivity() {

    /**
     * Obtained once per activity instance and used only by the lazy provider for userViewModel.
     */
    private val viewModelFactory = AppViewModelFactory.get()

    /**
     * Built on first access through ViewModelProvider scoped to this activity; that first access
     * happens in observeUpdateUserInfo, called from onCreate.
     */
    private val userViewModel: AccountViewModel by ViewBindingProperty {
        ViewModelProvider(this, viewModelFactory).get(AccountViewModel::class.java)
    }

    /**
     * Inflated on first read, which is setContentView(binding.root) in onCreate; every later view
     * access goes through this same instance.
     */
    private val binding: ActivitySettingPhonelBinding by ViewBindingProperty {
        FragmentBindingFactory.create(this, ActivitySettingPhonelBinding::class.java, BindingMode.INFLATE)
    }

    /**
     * Finds a TipFragment by its tag and shows it if present, otherwise creates one and adds it to
     * drawer_container. The close listener is set in both cases, and the drawer panel is widened
     * to the full screen width. Any exception is printed and swallowed, which can leave the drawer
     * without a fragment or listener.
     */
    private fun initDrawer() {
        try {
            val containerId = IdResources.drawer_container
            val name = TipFragment::class.java.simpleName
            val fm = supportFragmentManager
            // The tag is the class simple name, so this lookup and the add below share one key; a
            // fragment already in the manager is reused instead of being added a second time.
            var fragment = fm.findFragmentByTag(name) as? TipFragment
            if (fragment != null) {
                val shown = fragment
                FragmentUtils.defaultCommit(fm, shown, name, false, null) { show(shown) }
            } else {
                fragment = TipFragment.newInstance()
                val added = fragment
                FragmentUtils.defaultCommit(fm, added, name, false, null) { add(containerId, added, name) }
            }
            // Set after both branches so a reused fragment also closes this activity's drawer.
            fragment.setOnCloseListener {
                binding.drawerLayout.closeDrawers()
            }
            // The layout params are changed directly; because this runs in onCreate before the
            // first layout pass, the full-width value is picked up then.
            binding.layoutDrawer.layoutParams.width = DimenUtils.getScreenWidth()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun initListeners() {
        binding.ivBack.setOnClickListener { onBackPressed() }

        binding.ivMenu.setOnClickListener {
            // The keyboard is hidden before toggling so it does not stay open over the drawer.
            hideKeyboard(this)
            if (binding.drawerLayout.isDrawerOpen(binding.layoutDrawer)) {
                binding.drawerLayout.closeDrawers()
            } else {
                // GameMenuRefreshEvent is handed to EventBus only when opening the drawer, never on
                // close.
                EventBus.getDefault().post(GameMenuRefreshEvent())
                binding.drawerLayout.openDrawer(binding.layoutDrawer)
            }
        }
    }

    private fun observeUpdateUserInfo() {
        // launchLatest is collectWithLifecycle, so collection is tied to this activity's
        // lifecycle.
        userViewModel.getUpdateUserInfoState().launchLatest(this) {
            if (it is RepoApiResult.Success) {
                try {
                    loadingDialog.setShowing(false)
                    // If data is not a BaseResponseData, this cast throws ClassCastException; the
                    // catch below turns it into ErrorOutput(e.message).
                    val data = it.data as BaseResponseData?
                    if (data == null) {
                        showFailure(ErrorOutput())
                        return@launchLatest
                    }
                    if (data.isSuccess) {
                        // The result is set before the dialog, so leaving without pressing confirm
                        // still returns RESULT_OK to the caller.
                        setResult(RESULT_OK)
                        showMessageDialog(
                            title = getString(StringResources.dialog_title_tip),
                            message = getString(StringResources.setting_success),
                            onConfirm = { finish() }
                        )
                    } else {
                        showFailure(data.errorOutput)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    showFailure(ErrorOutput(e.message))
                }
            } else if (it is RepoApiResult.Error) {
                loadingDialog.setShowing(false)
                showFailure(it.error)
            } else if (it is RepoApiResult.Loading) {
                loadingDialog.setShowing(true)
            } else {
                // Any state other than Success, Error or Loading only hides the loading dialog.
                loadingDialog.setShowing(false)
            }
        }
    }

    /**
     * Hides the loading dialog again and shows the error, posted through runOnUiThread; a null
     * output is passed to showError as is.
     */
    private fun showFailure(output: ErrorOutput?) {
        runOnUiThread {
            loadingDialog.setShowing(false)
            showError(output)
        }
    }

    /**
     * Lets content draw under a transparent status bar, which is why viewStatusBar gets a
     * status-bar-height top margin in onCreate. Dark status icons are requested only for the DAY
     * appearance style.
     */
    override fun setupStatusBar() {
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        window.statusBarColor = Color.TRANSPARENT
        val statusBarStyler = WindowInsetsControllerCompat(window, window.decorView)
        statusBarStyler.setAppearanceLightStatusBars(
            ThemeManager.appearanceStyle() == AppearanceStyle.DAY
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        setupStatusBar()
        initListeners()
        initDrawer()
        observeUpdateUserInfo()

        val statusBar = binding.viewStatusBar
        // The margin is applied at once only if the view is already laid out with no pending
        // layout; otherwise it waits for the next layout change.
        if (statusBar.isLaidOut && !statusBar.isLayoutRequested) {
            statusBar.setMargins(top = getStatusBarHeight(this))
        } else {
            statusBar.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                override fun onLayoutChange(
                    view: View,
                    i: Int,
                    i1: Int,
                    i2: Int,
                    i3: Int,
                    i4: Int,
                    i5: Int,
                    i6: Int,
                    i7: Int
                ) {
                    // Removed first so the listener runs once and the margin change it causes does
                    // not trigger it again.
                    view.removeOnLayoutChangeListener(this)
                    statusBar.setMargins(top = getStatusBarHeight(this@SettingPhoneActivity))
                }
            })
        }

        // All sizes go through dp(); for example, at density 2.75, dp(28f) gives 77 px.
        binding.layoutToolbar.setMinHeight(dp(48f))
        binding.ivBack.setSize(dp(28f), dp(28f))
        binding.ivBack.setMargins(start = dp(8f))
        binding.ivMenu.setSize(dp(28f), dp(28f))
        binding.ivMenu.setMargins(end = dp(8f))
        binding.tvTitle.setFontWeight(510)
        // Text sizes are passed as raw pixels from dpFloat, so 16f at density 2.75 becomes 44.0 px
        // with no rounding.
        binding.tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, dpFloat(16f))
        binding.ivTitleIcon.setSize(dp(20f), dp(20f))
        binding.ivTitleIcon.setMargins(start = dp(16f))
        binding.tvPhoneLabel.setMargins(start = dp(4f))
        binding.tvPhoneLabel.setFontWeight(500)
        binding.tvPhoneLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, dpFloat(16f))
        binding.layoutPhone.setMargins(top = dp(52f))
        // Negative values skip the raise-to-1 rule in dp(); -8 at density 3.0 gives -24 px.
        binding.layoutPhone.setMargins(start = dp(-8f))
        binding.layoutPhone.setPadding(0, dp(10f), 0, dp(6f))
        (binding.layoutPhone.layoutParams as? ConstraintLayout.LayoutParams)?.goneStartMargin = dp(16f)
        // The country group is visible only for the "vi" theme.
        binding.groupCountry.setVisibility(if (ThemeManager.currentTheme() == "vi") View.VISIBLE else View.GONE)
        binding.ivFlag.setSize(dp(24f), dp(16f))
        binding.ivFlag.setPadding(dp(24f), dp(10f), 0, dp(6f))
        // The image name is built from the theme, so theme "vi" loads "icon_flag_vi".
        binding.ivFlag.load(OnlineResourceManager.staticLoginRegister("icon_flag_" + ThemeManager.currentTheme()))
        binding.tvCountryCode.setMargins(start = dp(6f))
        binding.tvCountryCode.setFontWeight(500)
        binding.tvCountryCode.setTextSize(TypedValue.COMPLEX_UNIT_PX, dpFloat(12f))
        binding.tvCountryCode.text = InputFilters.getCountryCallingCode()
        // The Double overload keeps the hairline visible: 0.6 at density 1.0 gives 0.6, which is
        // raised to 1 px.
        binding.viewDivider.setSize(dp(0.6), dp(14f))
        binding.viewDivider.setMargins(start = dp(6f))
        binding.etPhone.setFontWeight(400)
        binding.etPhone.setMargins(top = dp(10f), end = dp(16f), bottom = dp(6f))
        (binding.etPhone.layoutParams as? ConstraintLayout.LayoutParams)?.goneStartMargin = dp(16f)
        binding.etPhone.setPadding(dp(6f), 0, dp(6f), 0)
        binding.etPhone.setTextSize(TypedValue.COMPLEX_UNIT_PX, dpFloat(12f))
        binding.etPhone.setHint(if (ThemeManager.currentTheme() == "vi") StringResources.phone_hint_vi else StringResources.phone_hint)
        // Caps typed input at InputFilters.getPhoneMaxLength() characters; the length is read
        // once, here.
        binding.etPhone.filters = arrayOf(InputFilter.LengthFilter(InputFilters.getPhoneMaxLength()))
        binding.ivTipIcon.setSize(dp(4f), dp(4f))
        binding.ivTipIcon.setMargins(start = dp(4f))
        binding.tvTip.setFontWeight(400)
        binding.tvTip.setMargins(start = dp(6f))
        binding.tvTip.setTextSize(TypedValue.COMPLEX_UNIT_PX, dpFloat(12f))
        binding.viewLine.setMargins(top = dp(0.8))
        binding.viewLine.setMargins(top = dp(10f))
        binding.tvVerifyHint.setMargins(top = dp(8f))
        binding.tvVerifyHint.setTextSize(TypedValue.COMPLEX_UNIT_PX, dpFloat(12f))
        binding.tvVerifyHint.text = "• " + getString(StringResources.phone_verify_hint)
        binding.btnSubmit.setMargins(top = dp(40f))
        binding.btnSubmit.setPadding(dp(20f), dp(16f), dp(20f), dp(16f))
        binding.btnSubmit.setFontWeight(500)
        binding.btnSubmit.setTextSize(TypedValue.COMPLEX_UNIT_PX, dpFloat(16f))
        // Checks run in order and each failure shows a tip dialog and stops. First a blank field
        // (for example "   ") shows phone_empty. Then a leading "0" under the "vi" theme shows
        // phone_no_leading_zero. Last, validatePhone on the trimmed text returns a message or
        // null. Only input that passes all three reaches the view model.
        binding.btnSubmit.setOnClickListener {
            trackClick(it)
            val phone = binding.etPhone.text.toString()
            if (phone.isBlank()) {
                showMessageDialog(title = getString(StringResources.dialog_title_tip), message = getString(StringResources.phone_empty), onConfirm = null)
                return@setOnClickListener
            }
            if (phone.startsWith("0") && ThemeManager.currentTheme() == "vi") {
                showMessageDialog(title = getString(StringResources.dialog_title_tip), message = getString(StringResources.phone_no_leading_zero), onConfirm = null)
                return@setOnClickListener
            }
            val error = InputFilters.validatePhone(phone.trim(), StringResources.phone_format_error)
            if (error != null) {
                showMessageDialog(title = getString(StringResources.dialog_title_tip), message = error, onConfirm = null)
                return@setOnClickListener
            }
            // Only phone is assigned; the response comes back through the flow collected in
            // observeUpdateUserInfo.
            userViewModel.updateUserWithdrawInfo(SettingUserInfoInput().apply {
                this.phone = phone.trim()
            })
        }
        if (AppConfigManager.isUserInfoVerifyOpen()) {
            // Prefill happens only when user info verification is on; under "vi" only the first 9
            // characters are kept, so a stored "0912345678" shows as "091234567", and a null phone
            // leaves the field empty.
            binding.etPhone.setText(if (ThemeManager.currentTheme() == "vi") UserDataManager.getUserInfo().phone?.take(9) else UserDataManager.getUserInfo().phone)
            // "0": clear the field, "1": verified and locked, "3": show the verify hint
            when (UserDataManager.getUserInfo().phoneVerifyStatus) {
                "0" -> binding.etPhone.setText(null)
                "1" -> {
                    // Status "1" disables the field and the button and dims the button to half
                    // opacity; any other status not listed below leaves the prefilled form
                    // editable.
                    binding.etPhone.setEnabled(false)
                    binding.btnSubmit.setEnabled(false)
                    binding.btnSubmit.setAlpha(0.5f)
                }
                "3" -> {
                    binding.tvVerifyHint.setVisibility(View.VISIBLE)
                    binding.tvVerifyHint.text = "• " + getString(StringResources.phone_verify_hint)
                }
            }
        }
    }

    // Converts dp to px; results between 0 and 1 px are raised to 1 before rounding.
    private fun dp(value: Float): Int {
        // For example, 0.3f at density 2.0 gives 0.6, which is raised to 1 px; zero stays 0.
        var valueCopy = value * density()
        if (valueCopy > 0f && valueCopy < 1f) valueCopy = 1f
        return valueCopy.roundToInt()
    }

    /**
     * Same rule as the Float overload, used for fractional values such as 0.6 and 0.8.
     */
    private fun dp(value: Double): Int {
        var valueCopy = density() * value
        if (valueCopy > 0.0 && valueCopy < 1.0) valueCopy = 1.0
        return valueCopy.roundToInt()
    }

    // Converts dp to px without rounding, for text sizes.
    private fun dpFloat(value: Float): Float {
        // For example, 12f at density 3.0 gives 36.0f.
        return value * density()
    }

    companion object {
    }
}
