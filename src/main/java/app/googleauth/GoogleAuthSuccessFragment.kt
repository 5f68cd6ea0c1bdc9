/*
 * Shows the screen that follows a successful authenticator link: it styles its views in code from
 * the current channel, appearance and skin, wires three buttons and reacts to the result of an
 * account update request. onViewCreated runs applyStyles, setClickListeners and
 * observeUnbindResult in that order, and applySkin reruns applyStyles whenever the skin changes.
 * The update button opens GoogleAuthUpdateDialog, whose confirm callback sends the account and
 * encrypted password to the activity-scoped GoogleBindViewModel. Its unbindFlow results then drive
 * the shared loading state in RechargeViewModel and, on success, a dialog whose dismissal updates
 * the stored user info and closes the activity.
 */
package app.googleauth

import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import app.account.AppViewModelFactory
import app.account.RechargeViewModel
import math.MathUtils
import fx.CoroutineLauncher
import ss.EncryptUtils
import fx.ResourceUtils
import fx.load
import ext.setSize as setFixedSize
import ext.setMargins
import delegate.ViewBindingProperty2
import delegate.getValue
import hx.BindingMode
import hx.FragmentBindingFactory
import logging.AppLogger
import image.ImageRequestOptions
import app.font.FontLoader
import display.DensityUtils
import org.sytavik.wbpalmstar.uex11818.base.data.manager.OnlineResourceManager
import org.sytavik.wbpalmstar.uex11818.base.data.manager.UserDataManager
import org.sytavik.wbpalmstar.uex11818.base.data.manager.addAppearanceSuffix
import org.sytavik.wbpalmstar.uex11818.base.data.manager.addSkinColorSuffix
import org.sytavik.wbpalmstar.uex11818.base.data.manager.addSkinColorSuffixWithNoFilter
import org.sytavik.wbpalmstar.uex11818.base.model.data.AppearanceStyle
import org.sytavik.wbpalmstar.uex11818.base.model.data.RepoApiResult
import app.appearance.ThemeManager
import res.FontResources
import res.StringResources
import base.BaseFragment
import com.fuzh.vnsx3.vnsxv3.databinding.FragmentBindSuccessGoogleAuthBinding

class GoogleAuthSuccessFragment : BaseFragment() {

    /**
     * Built through FragmentBindingFactory in INFLATE mode with a null parent and attach set to
     * false; onCreateView returns its root instead of using the inflater it receives.
     */
    val binding: FragmentBindSuccessGoogleAuthBinding by ViewBindingProperty2 { _: Fragment ->
        FragmentBindingFactory.create(
            this,
            FragmentBindSuccessGoogleAuthBinding::class.java,
            null,
            false,
            BindingMode.INFLATE
        )
    }
    /**
     * Obtained from the activity's ViewModelProvider, so the instance and its unbindFlow are
     * shared with other fragments of the same activity; the lambda calls requireActivity() and so
     * needs the fragment attached when it runs.
     */
    private val viewModel: GoogleBindViewModel by run {
        val factory = AppViewModelFactory.getInstance()
        ViewBindingProperty2 { _: Fragment ->
            ViewModelProvider(requireActivity(), factory).get(GoogleBindViewModel::class.java)
        }
    }
    /**
     * Also activity-scoped; this fragment uses it only to switch the activity-wide loading state
     * while the request runs.
     */
    private val mainViewModel: RechargeViewModel by run {
        val factory = AppViewModelFactory.getInstance()
        ViewBindingProperty2 { _: Fragment ->
            ViewModelProvider(requireActivity(), factory).get(RechargeViewModel::class.java)
        }
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        applyStyles(binding)
        setClickListeners(binding)
        observeUnbindResult()
    }

    /**
     * Reruns the whole styling pass so that colors, images and fonts set in code pick up the new
     * skin and appearance suffixes.
     */
    override fun applySkin(skinStyle: String) {
        super.applySkin(skinStyle)
        applyStyles(binding)
    }

    fun applyStyles(binding: FragmentBindSuccessGoogleAuthBinding) {
        val root = binding.root

        // 背景
        if (ThemeManager.channel == "ph" && ThemeManager.appearanceStyle() == AppearanceStyle.NIGHT) {
            // Only the "ph" channel in NIGHT appearance gets a skin background resource; every
            // other combination uses a fixed parsed color.
            ResourceUtils.setSkinBackground(
                root,
                addSkinColorSuffix(addAppearanceSuffix("home_main_bg"))
            )
        } else {
            root.setBackgroundColor(Color.parseColor("#CCFFFFFF"))
        }

        val vDivider = binding.vDivider
        vDivider.setFixedSize(height = dpToPx(4f))
        ResourceUtils.setSkinBackground(vDivider, addAppearanceSuffix("ph_all_area_divider"))
        // The 4 dp divider is sized and given a background in every channel but is only shown for
        // "ph".
        vDivider.visibility =
            if (ThemeManager.channel == "ph") View.VISIBLE else View.GONE

        val flLogo = binding.flLogo
        flLogo.load(
            OnlineResourceManager.staticGoogleAuth("ic_google_auth")
        )
        flLogo.setFixedSize(dpToPx(48f), dpToPx(48f))
        flLogo.setMargins(top = dpToPx(21f))

        val tvTip = binding.tvTip
        ResourceUtils.setTextColorByName(tvTip, addAppearanceSuffix("ph_primary_text"))
        tvTip.setMargins(top = dpToPx(8f))
        if (ThemeManager.channel == "ph") {
            val fontRes = FontResources.ph_font
            val font = FontLoader.load(tvTip.context, fontRes)
            // Numeric font weights need API 28; below that the only choice left is BOLD.
            if (Build.VERSION.SDK_INT >= 28) {
                tvTip.typeface = Typeface.create(font, 510, false)
            } else {
                tvTip.setTypeface(font, Typeface.BOLD)
            }
        } else {
            if (Build.VERSION.SDK_INT >= 28) {
                // Other channels keep the view's current typeface and raise it to weight 600 on
                // API 28 and later, or BOLD before that.
                tvTip.typeface = Typeface.create(tvTip.typeface, 600, false)
            } else {
                tvTip.setTypeface(tvTip.typeface, Typeface.BOLD)
            }
        }
        tvTip.setTextSize(TypedValue.COMPLEX_UNIT_PX, dpToPxF(14f))

        val vIcon = binding.vIcon
        val iconUrl = OnlineResourceManager.staticGoogleAuth(addSkinColorSuffixWithNoFilter("ic_google_btn"))
        vIcon.load(
            iconUrl,
            options = ImageRequestOptions(dpToPx(6f))
        )
        vIcon.setFixedSize(dpToPx(167f), dpToPx(40f))
        vIcon.setMargins(top = dpToPx(19f))
        // Plain 6 dp rounded rectangle behind the loaded button image; no fill color is set on it.
        vIcon.background = GradientDrawable().apply {
            shape = GradientDrawable.RECTANGLE
            cornerRadius = dpToPxF(6f)
        }

        binding.ivGoogle.load(
            OnlineResourceManager.staticGoogleAuth(addSkinColorSuffixWithNoFilter("ic_google"))
        )
        binding.ivGoogle.setFixedSize(dpToPx(24f), dpToPx(24f))

        val vGoogle = binding.vGoogle
        vGoogle.setMargins(start = dpToPx(4f))
        vGoogle.setTextSize(TypedValue.COMPLEX_UNIT_PX, dpToPxF(14f))

        val vLine = binding.vLine
        // Uses the Double overload: 0.6 dp on a 0.75 density screen gives 0.45 px, which is raised
        // to 1 before rounding so the line stays visible.
        vLine.setFixedSize(height = dpToPx(0.6))
        vLine.setMargins(start = dpToPx(24f), top = dpToPx(28f), end = dpToPx(24f))
        val color = if (ThemeManager.channel == "ph") {
            // Falls back to 0 when the named color cannot be resolved, which as an ARGB int is
            // fully transparent.
            ResourceUtils.getColorByName(root.context, addAppearanceSuffix("ph_all_item_divider")) ?: 0
        } else {
            Color.parseColor("#EFF3FF")

        }
        vLine.setBackgroundColor(color)
        val vLinePH = binding.vLinePH
        // The "ph" channel loads an appearance-specific image; other channels use the unsuffixed
        // name.
        if (ThemeManager.channel == "ph") {
           vLinePH.load(
               OnlineResourceManager.staticGoogleAuth(addAppearanceSuffix("ic_success_link"))
           )
        } else {
            vLinePH.load(
                OnlineResourceManager.staticGoogleAuth("ic_success_link")
            )
        }

        vLinePH.setFixedSize(dpToPx(160f), dpToPx(160f))
        vLinePH.setMargins(top = dpToPx(44f))
        val tvTittle  = binding.tvTittle
        tvTittle.setMargins(top = dpToPx(20f))
        ResourceUtils.setTextColorByName(tvTittle, addAppearanceSuffix("ph_primary_text"))
        tvTittle.setTextSize(TypedValue.COMPLEX_UNIT_PX, dpToPxF(16f))
        val tvHint = binding.tvHint
        tvHint.setMargins(top = dpToPx(8f))
        ResourceUtils.setTextColorByName(tvHint, addAppearanceSuffix("ph_secondary_text"))
        tvHint.setTextSize(TypedValue.COMPLEX_UNIT_PX, dpToPxF(12f))

        val vFinish = binding.vFinish
        vFinish.load(
            OnlineResourceManager.staticGoogleAuth(addSkinColorSuffixWithNoFilter("ic_long_btn")),
            options = ImageRequestOptions(dpToPx(6f))
        )
        vFinish.setFixedSize(height = dpToPx(48f))
        vFinish.setMargins(start = dpToPx(24f), end = dpToPx(24f), bottom = dpToPx(46f))
        vFinish.background = GradientDrawable().apply {
            shape = GradientDrawable.RECTANGLE
            cornerRadius = dpToPxF(6f)
        }

        val tvFinish = binding.tvFinish
        tvFinish.setTextColor(Color.WHITE)
        tvFinish.setTextSize(TypedValue.COMPLEX_UNIT_PX, dpToPxF(16f))

        val vUpdate = binding.vUpdate

        vUpdate.setFixedSize(height = dpToPx(48f))
        vUpdate.setMargins(start = dpToPx(24f), end = dpToPx(24f), bottom = dpToPx(8f))

        // In "ph" the update button reuses the long button image at 0.2 alpha; other channels draw
        // a solid rounded rectangle instead.
        if (ThemeManager.channel == "ph") {
            vUpdate.load(
                OnlineResourceManager.staticGoogleAuth(addSkinColorSuffixWithNoFilter("ic_long_btn")),
                options = ImageRequestOptions(dpToPx(6f))
            )
            vUpdate.alpha = 0.2F
        } else {
            vUpdate.background = GradientDrawable().apply {
                shape = GradientDrawable.RECTANGLE
                cornerRadius = dpToPxF(6f)
                setColor(Color.parseColor("#EDF3FF"))
            }
        }

        val tvUpdate = binding.tvUpdate

        if (ThemeManager.channel == "ph") {
            tvUpdate.setTextColor(Color.WHITE)
            // Text is dimmed only in NIGHT; in other appearances alpha is set back to 1 so a later
            // skin change away from NIGHT restores it.
            if (ThemeManager.appearanceStyle() == AppearanceStyle.NIGHT) {
                tvUpdate.alpha = 0.2F
            } else {
                tvUpdate.alpha = 1F
            }
        } else {
            tvUpdate.setTextColor(Color.parseColor("#3E4558"))
        }
        tvUpdate.setTextSize(TypedValue.COMPLEX_UNIT_PX, dpToPxF(16f))
    }

    /**
     * Converts dp to whole pixels; positive values below one pixel become one pixel.
     */
    private fun dpToPx(dp: Float): Int {
        // Density 3.0 and 4 dp give 12 px; only results strictly between 0 and 1 are lifted to 1,
        // so 0 and negative values pass through unchanged.
        val px = DensityUtils.getDensity() * dp
        return MathUtils.roundToInt(if (px > 0.0F && px < 1.0F) 1.0F else px)
    }

    private fun dpToPx(dp: Double): Int {
        val px = DensityUtils.getDensity() * dp
        return MathUtils.roundToInt(if (px > 0.0 && px < 1.0) 1.0 else px)
    }

    /**
     * Left unrounded because text sizes in px and corner radii accept fractions.
     */
    private fun dpToPxF(dp: Float): Float {
        return DensityUtils.getDensity() * dp
    }

    fun setClickListeners(binding: FragmentBindSuccessGoogleAuthBinding) {
        binding.vUpdate.setOnClickListener { showGoogleIdDialog(it) }
        binding.vFinish.setOnClickListener { finishOnClick(it) }
        binding.vIcon.setOnClickListener { openAppStore(it) }
    }

    private fun showGoogleIdDialog(view: View) {
        //google账号更新对话框
        GoogleAuthUpdateDialog().apply {
            // Confirm forwards both entered values; the dialog is shown on the activity's fragment
            // manager with a null tag.
            setOnConfirm { googleAccount, loginPwd ->
                bindGoogleAccount(googleAccount, loginPwd)
            }
        }.show(requireActivity().supportFragmentManager,null)

    }

    /**
     * 绑定google账号
     */
    private fun bindGoogleAccount(googleAccount: String,loginPwd:String){

        // The password is passed through EncryptUtils before it reaches the ViewModel. The
        // raw value goes no further than this call.
        viewModel.unbindGoogleCode(googleAccount, EncryptUtils.encrypt(loginPwd))

    }

    /**
     * 观察解绑谷歌的结果信息
     */
    fun observeUnbindResult() {

        // Each RepoApiResult state maps onto the shared loading flag: Loading turns it on, and
        // both Success and Error turn it off before showing anything.
        CoroutineLauncher.collectWithLifecycle(viewModel.unbindFlow, this) { result ->

            when (result) {
                is RepoApiResult.Success -> {
                    mainViewModel.setLoading(false)
                    val content = getString(StringResources.google_auth_success_message)
                    GoogleAuthLinkSuccessDialog(content).apply {
                        setOnDismiss {
                            // On dismiss the cached user info is read, its googleCodeKeyBindStatus
                            // set to "0" and written back, and only then is the activity finished.
                            val userInfo = UserDataManager.getUserInfo()
                            userInfo.googleCodeKeyBindStatus = "0"
                            UserDataManager.setUserInfo(userInfo)
                            requireActivity().finish()
                        }
                    }.show(requireActivity().supportFragmentManager, GoogleAuthLinkSuccessDialog::class.java.simpleName)
                }

                is RepoApiResult.Error -> {
                    mainViewModel.setLoading(false)
                    // The fragment stays open after an error, so the user can try again through
                    // the update button.
                    showErrorMessage(result.error.msg)
                }

                is RepoApiResult.Loading -> {
                    mainViewModel.setLoading(true)
                }
            }
        }
    }

    /**
     * Closes the whole host activity, not just this fragment.
     */
    private fun finishOnClick(view: View) {
        requireActivity().finish()
    }

    private fun openAppStore(view: View) {
        try {
            // First tries the Play Store app directly by restricting the intent to the
            // com.android.vending package.
            val uri = Uri.parse("market://details?id=$GOOGLE_AUTHENTICATOR_PACKAGE")
            val intent = Intent(Intent.ACTION_VIEW, uri).apply {
                setPackage("com.android.vending")
            }
            requireContext().startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            // When that app is missing, the web page for the same package id is opened by any
            // handler for https links.
            val uri =
                Uri.parse("https://play.google.com/store/apps/details?id=$GOOGLE_AUTHENTICATOR_PACKAGE")
            val intent = Intent(Intent.ACTION_VIEW, uri)
            try {
                // context may be null here; the safe call then skips the launch silently, and a
                // missing handler is only logged.
                context?.startActivity(intent)
            } catch (ex: ActivityNotFoundException) {
                AppLogger.error(ex)
            }
        }
    }

    companion object {
        /**
         * Package id used by both store links in openAppStore.
         */
        const val GOOGLE_AUTHENTICATOR_PACKAGE = "com.google.android.apps.authenticator2"
    }
}
