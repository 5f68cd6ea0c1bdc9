/*
 * Runs the launch screen: it shows a device and version line over a splash background, then checks
 * for an app update before moving on to the main or backup screen. onCreate starts collectors for
 * the view model's launch and help states, then starts the update check. A HelpUrlReady launch
 * state adds a loading view and requests the splash config, and the loaded config then sets the
 * language and skin. When an update is needed, a store dialog opens or read-storage permission is
 * requested with codes 257 and 258. Granting leads to installing a downloaded APK or starting
 * DownloadApkService, and refusal ends at a download web page.
 */
package lanbezo.zywx.wbpalmstar.uex11818.ui.normal

import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.activity.ComponentActivity
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.app.ActivityCompat
import androidx.lifecycle.ViewModelProvider
import apk.ApkManager
import app.appearance.ThemeManager as AppearanceManager
import app.base.BaseActivity
import hx.ActivityBindingFactory
import hx.BindingMode
import com.bumptech.glide.Glide
import com.fuzh.vnsx3.vnsxv3.databinding.ActivitySplashBinding
import delegate.ActivityPropertyDelegate
import fingerprint.DeviceFingerprinter
import helper.PermissionHelper
import helper.PermissionState
import helper.ResourceUtil
import helper.collectFlow
import imagecache.DiskCachePolicy
import image.ImageRequestOptions
import org.sytavik.wbpalmstar.uex11818.base.data.manager.AppConfigManager
import org.sytavik.wbpalmstar.uex11818.base.data.manager.GameConfigManager
import org.sytavik.wbpalmstar.uex11818.base.data.manager.SharedPreferencesManager
import org.sytavik.wbpalmstar.uex11818.base.data.manager.SystemSettingsManager
import org.sytavik.wbpalmstar.uex11818.base.data.manager.UserDataManager
import org.sytavik.wbpalmstar.uex11818.base.data.manager.addAppearanceSuffix
import org.sytavik.wbpalmstar.uex11818.base.data.manager.addSkinColorSuffix
import org.sytavik.wbpalmstar.uex11818.base.data.remote.base.ApiUrl
import lanbezo.zywx.wbpalmstar.uex11818.data.remote.response.CheckAppUpdateForAndroidOnlyOutput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.vietnam.ConfigOutput
import org.sytavik.wbpalmstar.uex11818.base.interfaces.eventBus.NavPage
import org.sytavik.wbpalmstar.uex11818.base.model.data.RepoApiResult
import org.sytavik.wbpalmstar.uex11818.base.model.data.changeSkin
import org.sytavik.wbpalmstar.uex11818.base.model.data.getSkinStyleFromName
import org.sytavik.wbpalmstar.uex11818.base.ui.normal.home.catePage.entity.HomeFirstLevelMenuCategory
import org.sytavik.wbpalmstar.uex11818.base.ui.normal.update.DownloadApkService
import wm.StringRes
import update.UpdateDialog
import app.common.JumpUtil as AgentWebNavigator
import util.LocaleHelper
import app.common.NavigationHelper as NavigationUtil
import util.UpdateChecker
import viewmodel.LaunchViewModel
import app.account.AppViewModelFactory
import widget.AnimatedLoadingView
import app.dialog.ConfirmDialog
import widget.LoadingView
import widget.SimpleLoadingView

class SplashActivity : BaseActivity() {
    companion object {
        /**
         * Set to true by applyConfig when the default skin is used. It lives in the companion
         * object, so it is shared by every instance, and nothing here resets it.
         */
        var defaultSkinApplied: Boolean = false
        /**
         * The permission name is picked once, when the class loads: Android 13 (TIRAMISU) and
         * later ask for image media, older versions ask for external storage.
         */
        val storagePermission = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            "android.permission.READ_EXTERNAL_STORAGE"
        } else {
            "android.permission.READ_MEDIA_IMAGES"
        }
    }

    /**
     * The factory is fetched when this property is set up, and the lambda gets the view model from
     * a ViewModelProvider scoped to this activity.
     */
    private val launchViewModel: LaunchViewModel by ActivityPropertyDelegate(
        AppViewModelFactory.getInstance().let { factory ->
            { _: ComponentActivity -> ViewModelProvider(this, factory).get(LaunchViewModel::class.java) }
        }
    )
    private val binding: ActivitySplashBinding by ActivityPropertyDelegate { _: ComponentActivity ->
        ActivityBindingFactory.create(this, ActivitySplashBinding::class.java, BindingMode.INFLATE)
    }
    /**
     * Null until a PermissionHelper callback reports a value. Only the value false, combined with
     * no rationale, leads to the rationale dialog, so null is handled like true.
     */
    private var storagePermissionDenied: Boolean? = null
    private lateinit var loadingView: LoadingView
    /**
     * updateDialog is built once by showPositiveDialog and reused. installDialog is rebuilt on
     * each showUpdateDialog. permissionDialog is cleared when its negative button runs.
     */
    private var updateDialog: UpdateDialog? = null
    private var installDialog: UpdateDialog? = null
    private var permissionDialog: ConfirmDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // The language context and the skin switch are set before super.onCreate. The skin is
        // applied explicitly in applyConfig once the splash config arrives.
        AppearanceManager.setLocaleContext(
            LocaleHelper.wrap(applicationContext, AppConfigManager.getLangCode(this))
        )
        setAutoApplySkin(false)
        super.onCreate(savedInstanceState)
        setContentView(binding.vSplashRoot)
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        window.statusBarColor = Color.TRANSPARENT
        // If MODEL already contains BRAND, only the model is shown; otherwise the two are joined.
        // For example, brand "google" and model "Pixel 7" give "google Pixel 7", because contains
        // is case-sensitive.
        var Manufacturer: String = android.os.Build.BRAND.toString() //手機廠牌
        val t = android.os.Build.MODEL.toString()
        if (t.contains(Manufacturer).not()) {
            Manufacturer = "$Manufacturer $t"
        } else {
            Manufacturer = t
        }
        val VERSION_RELEASE = android.os.Build.VERSION.RELEASE.toString()
        val VersionName = packageManager?.getPackageInfo(packageName, 0)?.versionName
        // Yields two lines such as "google Pixel 7-14" and the versionName below it.
        val Version = "$Manufacturer-$VERSION_RELEASE\n$VersionName"
        binding.vSplashVersion.text = Version
        requestFingerprint()
        loadSplashBackground()
        markFirstOpenPopShown()
        AppConfigManager.checkAgentInfo()
        // Both collectors are subscribed before the update check starts.
        observeHelpState()
        observeLaunchState()
        checkAppVersion()
    }

    /**
     * Dismisses every dialog so none stays attached to a destroyed window.
     */
    override fun onDestroy() {
        super.onDestroy()
        updateDialog?.dismiss()
        installDialog?.dismiss()
        installDialog = null
        permissionDialog?.dismiss()
        permissionDialog = null
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Android delivers empty arrays when a request is interrupted, so there is nothing to
        // handle.
        if (permissions.isEmpty()) {
            return
        }
        // Read after the answer: false at this point means the system will not show a rationale.
        // Together with a recorded denial state of false, that routes to the rationale dialog.
        val showRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, storagePermission)
        // Only the first requested permission and grantResults[0] are examined.
        val specialPermission = permissions[0]
        // 取得儲存權限
        if (specialPermission == storagePermission) {
            when (requestCode) {
                // request made while checking for an app update
                257 -> {
                    when {
                        grantResults[0] == PackageManager.PERMISSION_GRANTED -> {
                            startApkDownloadOrInstall()
                        }

                        storagePermissionDenied == false && !showRationale -> {
                            showPermissionRationale("#3") {
                                // openDownloadPage runs its callback before opening the URL, so
                                // the settings dialog appears first and the browser opens after
                                // it.
                                openDownloadPage {
                                    showPermissionSettingsDialog()
                                }
                            }
                        }

                        else -> {
                            showPermissionSettingsDialog()
                        }
                    }
                }

                // request made from the permission settings dialog
                258 -> {
                    when {
                        grantResults[0] == PackageManager.PERMISSION_GRANTED -> {
                            startApkDownloadOrInstall()
                        }

                        storagePermissionDenied == false && !showRationale -> {
                            showPermissionRationale("#4") {
                                openDownloadPage()
                            }
                        }

                        else -> {
                            openDownloadPage()
                        }
                    }
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // An open rationale dialog means the user may have just come back from app settings. If
        // the permission is now granted, the flow continues and the dialog is dropped; otherwise
        // nothing changes.
        if (permissionDialog != null && permissionDialog?.isShowing == true) {
            PermissionHelper.checkPermission(
                this,
                storagePermission,
                {
                    startApkDownloadOrInstall()
                    permissionDialog?.dismiss()
                    permissionDialog = null
                },
                { }
            )
        }
    }

    private fun createLoadingView() {
        // The animated view is used only when a drawable named anim_loading exists, that is, when
        // getIdentifier returns a non-zero id.
        loadingView = if (ResourceUtil.getIdentifier(this, "drawable", "anim_loading") != 0) {
            AnimatedLoadingView(this)
        } else {
            SimpleLoadingView(this)
        }
        loadingView.apply {
            id = View.generateViewId()
            setText(getString(StringRes.loading))
            setVerticalBias(0.8f)
            binding.vSplashRoot.addView(this)
        }
        // A size of 0 means match constraints. Pinned to all four parent edges, the view fills the
        // root, and the 0.8 vertical bias set above places its content low.
        ConstraintSet().apply {
            clone(binding.vSplashRoot)
            constrainWidth(loadingView.id, 0)
            constrainHeight(loadingView.id, 0)
            connect(loadingView.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
            connect(
                loadingView.id,
                ConstraintSet.BOTTOM,
                ConstraintSet.PARENT_ID,
                ConstraintSet.BOTTOM
            )
            connect(
                loadingView.id,
                ConstraintSet.START,
                ConstraintSet.PARENT_ID,
                ConstraintSet.START
            )
            connect(loadingView.id, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END)
        }.applyTo(binding.vSplashRoot)
    }

    // 檢查app更新
    private fun checkAppVersion() {
        // An Error result, or a Success with null data, marks the update config as empty and
        // continues to the main screen. A Success with data stores it and compares it with the
        // installed versionCode and versionName. Other result types are ignored.
        launchViewModel.apply {
            checkAppUpdate().collectFlow(this@SplashActivity) { result ->
                fun onCheckFailed() {
                    Log.e("SplashActivity", "檢查 APP 更新版本 失敗!!!")
                    AppConfigManager.setAppUpdateConfigEmpty(true)
                    navigateToMainOrFinish()
                }
                if (result is RepoApiResult.Error) {
                    onCheckFailed()
                } else if (result is RepoApiResult.Success) {
                    val data = result.data as CheckAppUpdateForAndroidOnlyOutput?
                    if (data == null) {
                        onCheckFailed()
                        return@collectFlow
                    }
                    AppConfigManager.setAppUpdate(data)
                    val isNeedUpdate = UpdateChecker.isNeedUpdateApp(
                        data,
                        packageManager?.getPackageInfo(packageName, 0)?.versionCode ?: 0,
                        packageManager?.getPackageInfo(packageName, 0)?.versionName ?: ""
                    )
                    handleUpdateDecision(isNeedUpdate)
                }
            }
        }
    }

    /**
     * No update removes any APK already saved and navigates on. An update with a non-blank store
     * URL shows the store dialog. Otherwise storage permission is requested with code 257: the
     * first callback records the denial state, and the second maps GRANTED, DENIED and
     * DENIED_MANY_TIMES to the next step.
     */
    private fun handleUpdateDecision(isNeedUpdate: Boolean) {
        if (!isNeedUpdate) {
            ApkManager.removeApk(this)
            navigateToMainOrFinish()
        } else {
            val storeURL = AppConfigManager.getStoreURL()
            if (storeURL?.isNotBlank() == true) {
                showStoreUpdateDialog()
            } else {
                // 檢查檔案權限
                val specialPermission = storagePermission
                // 取得儲存權限
                PermissionHelper.requestPermission(
                    this,
                    specialPermission,
                    257,
                    {
                        storagePermissionDenied = it
                    },
                    {
                        when (it) {
                            PermissionState.GRANTED -> startApkDownloadOrInstall()
                            PermissionState.DENIED -> showPermissionSettingsDialog()
                            PermissionState.DENIED_MANY_TIMES -> {
                                showPermissionRationale("#1") {
                                    showPermissionSettingsDialog()
                                }
                            }
                            else -> {}
                        }
                    }
                )
            }
        }
    }

    /**
     * An APK that is already downloaded gets the install prompt. Otherwise the download is handed
     * to DownloadApkService and the app goes straight to the main screen while it runs.
     */
    private fun startApkDownloadOrInstall() {
        if (ApkManager.isApkDownloaded(this)) {
            updateDialog?.dismiss()
            showUpdateDialog()
            return
        }
        val intent = Intent(this, DownloadApkService::class.java)
        startService(intent)
        navigateToMainOrFinish()
    }

    private fun navigateToMainOrFinish() {
        // Several paths call this, and the help page path finishes the activity itself; this guard
        // keeps a finishing activity from navigating again.
        if (isFinishing) {
            return
        }
        if (AppearanceManager.isBackupApp()) {
            NavigationUtil.openAuMain(this)
        } else {
            NavigationUtil.navigate(
                this,
                NavPage.Main.Home(
                    HomeFirstLevelMenuCategory.Main.HOME(true)
                )
            )
        }
        finish()
    }

    private fun requestFingerprint() {
        // The fingerprint arrives in the callback and is stored through UserDataManager; nothing
        // else here waits for it.
        UserDataManager.getFingerPrinter(this).getFingerprint(DeviceFingerprinter.Version.V_6) { fingerprint ->
            Log.d("SplashActivity", "onLogin: fingerprint: $fingerprint")
            UserDataManager.setMFingerprinter(fingerprint)
        }
    }

    private fun observeLaunchState() {
        launchViewModel.launchState.collectFlow(this) { state ->
            when (state) {
                LaunchViewModel.LaunchState.HelpUrlReady -> {
                    // After a retry, HelpUrlReady can arrive again, and this check keeps a second
                    // loading view from being added.
                    if (!::loadingView.isInitialized) {
                        createLoadingView()
                    }
                    launchViewModel.requestSplashConfig()
                }

                is LaunchViewModel.LaunchState.NetworkError -> {
                    // Both error states offer a retry that starts over from the help URL request,
                    // which leads back to HelpUrlReady.
                    showRetryDialog(getString(StringRes.network_error_retry)) {
                        launchViewModel.requestHelpUrlBeforeRequestSplash()
                    }
                }

                is LaunchViewModel.LaunchState.ServerError -> {
                    showRetryDialog(getString(StringRes.server_error_retry)) {
                        launchViewModel.requestHelpUrlBeforeRequestSplash()
                    }
                }

                is LaunchViewModel.LaunchState.ConfigLoaded -> {
                    // applyConfig writes to loadingView. It relies on HelpUrlReady having created
                    // that view before the config request was made. The state is reset after it
                    // has been handled.
                    applyConfig(state.config.t)
                    launchViewModel.resetLaunchState()
                }

                else -> {}
            }
        }
    }

    private fun observeHelpState() {
        // Any emission, whatever its value, opens the static help page and closes the splash
        // screen.
        launchViewModel.helpState.collectFlow(this) {
            AgentWebNavigator.openWebPage(
                this@SplashActivity,
                "${ApiUrl.staticResDomain()}/wh.html",
                getString(StringRes.help_page_title)
            )
            finish()
        }
    }

    private fun loadSplashBackground() {
        // The background is found by resource name. The same id serves as placeholder, and the
        // disk cache is turned off for this load.
        val resId = ResourceUtil.getIdentifier(this, "mipmap", "splash_bg")
        Glide.with(this)
            .asDrawable()
            .load(resId)
            .apply(
                ImageRequestOptions().placeholder(resId).skipMemoryCache(false)
                    .diskCacheStrategy(DiskCachePolicy.NONE)
            )
            .into(binding.vSplashBg)
    }

    /**
     * The callback runs before the URL check, so it runs even when the URL is blank. The backup
     * app uses its own download URL and its own empty-URL message.
     */
    fun openDownloadPage(callback: (() -> Unit)? = null) {
        callback?.invoke()
        val downUrl = when {
            AppearanceManager.isBackupApp() -> AppConfigManager.getAppConfig().mobileAppBackupDownUrl.orEmpty()
            else -> AppConfigManager.getAppConfig().mobileAppDownUrl.orEmpty()
        }
        if (downUrl.isBlank()) {
            showToast(
                getString(
                    if (AppearanceManager.isBackupApp()) StringRes.download_url_empty_au else StringRes.download_url_empty
                )
            )
            return
        }
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(downUrl))
        startActivity(intent)
    }

    private fun markFirstOpenPopShown() {
        GameConfigManager.setFirstOpenPopImageDialog(true)
    }

    private fun applyConfig(config: ConfigOutput.Data?) {
        // A saved languageKey means the user picked a language, so the nation-based code overrides
        // the locale only when none is saved. The loading text is then fetched again in the
        // current language.
        val spManager = SharedPreferencesManager(this)
        val languageKey = spManager.get("languageKey")
        val langCode = AppConfigManager.findLangCodeByNation()
        if (languageKey.isNullOrEmpty()) {
            AppearanceManager.setLocaleContext(LocaleHelper.wrap(applicationContext, langCode))
        }
        loadingView.setText(
            LocaleHelper.wrap(this, AppConfigManager.getLangCode(this)).getString(StringRes.loading)
        )

        val isDefaultSkin = SystemSettingsManager.isDefaultSkin()
        // With the default-skin setting, the skin named by the config's defaultSkin is applied;
        // otherwise the saved skin style is used.
        if (isDefaultSkin) {
            defaultSkinApplied = true
            val defSkinName = getSkinStyleFromName(config?.defaultSkin)?.name
            applySkin(defSkinName.changeSkin())
        } else {
            applySkin(SystemSettingsManager.getSkinStyle().changeSkin())
        }
    }

    /**
     * Under a forced update no negative action is set, so the dialog offers only install.
     * Otherwise declining saves the current time and continues to the main screen.
     */
    private fun showUpdateDialog() {
        installDialog?.dismiss()
        val dialog = UpdateDialog(this)
        installDialog = dialog
        dialog.setInstallMode()
        dialog.setOnPositiveClickListener {
            ApkManager.installApk(this)
        }
        if (UpdateChecker.isForceUpdate().not()) {
            dialog.setOnNegativeClickListener {
                val currentTimeMillis = System.currentTimeMillis()
                AppConfigManager.saveLastShowUpdateTime(currentTimeMillis)
                navigateToMainOrFinish()
                dialog.dismiss()
            }
        }
        dialog.show()
    }

    //去設置中打開儲存權限
    private fun showPermissionSettingsDialog() {
        showPositiveDialog {
            PermissionHelper.requestPermission(
                this,
                storagePermission,
                258,
                {
                    storagePermissionDenied = it
                },
                { result ->
                    when (result) {
                        PermissionState.GRANTED -> startApkDownloadOrInstall()
                        PermissionState.DENIED -> openDownloadPage()
                        PermissionState.DENIED_MANY_TIMES -> {
                            showPermissionRationale("#2") {
                                openDownloadPage()
                            }
                        }
                        else -> {}
                    }
                }
            )
        }
    }

    /**
     * The dialog is built only on the first call, so later calls keep the first call's positive
     * listener. show is skipped while it is already visible.
     */
    private fun showPositiveDialog(onPositiveListener: View.OnClickListener) {
        if (updateDialog == null) {
            val dialog = UpdateDialog(this)
            dialog.setUpdateMode()
            dialog.setOnPositiveClickListener(onPositiveListener)
            if (UpdateChecker.isForceUpdate().not()) {
                dialog.setOnNegativeClickListener {
                    val currentTimeMillis = System.currentTimeMillis()
                    AppConfigManager.saveLastShowUpdateTime(currentTimeMillis)
                    navigateToMainOrFinish()
                    dialog.dismiss()
                }
            }
            updateDialog = dialog
        }
        if (updateDialog?.isShowing != true) {
            updateDialog?.show()
        }
    }

    /**
     * The code string ("#1" to "#4") is put into the message and shows which path opened the
     * dialog. The dialog cannot be cancelled, and its positive button opens settings without
     * closing it, which onResume relies on. Only the first onNegative is kept while the dialog
     * exists.
     */
    private fun showPermissionRationale(code: String, onNegative: () -> Unit) {
        if (permissionDialog == null) {
            permissionDialog = ConfirmDialog(this).apply {
                setTitleHidden(true)
                setTitleText(null)
                setMessageText(getString(StringRes.permission_denied_message, code))
                setCanceledOnTouchOutside(false)
                setCancelable(false)
                setPositiveText(getString(StringRes.go_to_settings))
                setOnNegativeClick {
                    onNegative()
                    dismiss()
                    permissionDialog = null
                }
                setOnPositiveClick {
                    PermissionHelper.openAppSettings(this@SplashActivity)
                }
                // Only the "ph" theme gets a skin name, built from the base name plus appearance
                // and skin-color suffixes.
                if (AppearanceManager.currentTheme() == "ph") {
                    setSkinName(addSkinColorSuffix(addAppearanceSuffix("ph_theme_skin_design_3")))
                }
            }
        }
        if (permissionDialog?.isShowing != true) {
            permissionDialog?.show()
        }
    }

    private fun showStoreUpdateDialog() {
        showPositiveDialog {
            val storeURL = AppConfigManager.getStoreURL()?.run {
                if (startsWith("http://").not() && startsWith("https://").not()) {
                    "https://$this"
                } else {
                    this
                }
            }
            AgentWebNavigator.openUrl(this@SplashActivity, storeURL)
        }
    }
}
