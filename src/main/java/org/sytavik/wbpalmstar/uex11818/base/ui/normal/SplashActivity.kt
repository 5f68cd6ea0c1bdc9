/*
 * Runs the splash screen and decides where the app goes after it starts. onCreate sets the locale,
 * shows the background and device info, starts fingerprint collection and clears user data, then
 * begins collecting LaunchViewModel flows. The host-state flow shows the loading view and syncs
 * server time, shows retry errors, or applies the remote config and asks for an update check. The
 * update-state flow compares server and local versions and either goes to the main screen or opens
 * the store, permission and download dialogs. Permission results all come back through one
 * registered callback, which forwards them to whichever handler pendingStateHandler holds at that
 * moment.
 */
package org.sytavik.wbpalmstar.uex11818.base.ui.normal

import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.constraintlayout.widget.ConstraintSet
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import app.account.AppViewModelFactory
import app.account.LaunchViewModel
import fx.IoDispatcher
import fx.PermissionRequester
import fx.PermissionState
import fx.ResourceUtils
import ext.collectIn
import delegate.ViewBindingProperty
import delegate.getValue
import hx.BindingMode
import hx.FragmentBindingFactory
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import com.fingerprintjs.android.fingerprint.Fingerprinter
import org.sytavik.wbpalmstar.uex11818.base.data.manager.AppConfigManager
import org.sytavik.wbpalmstar.uex11818.base.data.manager.SharedPreferencesManager
import org.sytavik.wbpalmstar.uex11818.base.data.manager.SystemSettingsManager
import org.sytavik.wbpalmstar.uex11818.base.data.manager.UserDataManager
import org.sytavik.wbpalmstar.uex11818.base.data.remote.base.ApiUrl
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.vietnam.ConfigOutput
import org.sytavik.wbpalmstar.uex11818.base.interfaces.eventBus.NavPage
import org.sytavik.wbpalmstar.uex11818.base.model.data.RepoApiResult
import org.sytavik.wbpalmstar.uex11818.base.model.data.changeSkin
import org.sytavik.wbpalmstar.uex11818.base.model.data.getSkinStyleFromName
import org.sytavik.wbpalmstar.uex11818.base.ui.normal.home.catePage.entity.HomeFirstLevelMenuCategory
import org.sytavik.wbpalmstar.uex11818.base.ui.normal.update.DownloadApkService
import app.appearance.ThemeManager
import org.sytavik.wbpalmstar.uex11818.base.ui.normal.AppUpdateChecker
import app.common.JumpUtil
import app.common.LocaleUtil
import app.common.NavigationHelper
import app.common.showToast
import app.base.ErrorDisplayHost
import qw.ApkInstaller
import res.StringResources
import rt.UpdateDialog
import app.dialog.AlternateLoadingView
import app.dialog.LoadingView
import app.dialog.PlaceholderBaseView
import app.dialog.StaticLoadingView
import com.fuzh.vnsx3.vnsxv3.databinding.ActivitySplashBinding

class SplashActivity : ErrorDisplayHost() {
    /**
     * Target of the single permission callback. It must be assigned before launchViewModelProvider
     * is invoked; while it is null, dispatchStates drops the result.
     */
    private var pendingStateHandler: ((List<PermissionState>) -> Unit)? = null
    /**
     * Assigned during construction. Invoking the returned function requests
     * PermissionRequester.requiredPermissions(), and each result list arrives in dispatchStates.
     */
    private val launchViewModelProvider: () -> Unit = PermissionRequester.register(
        this,
        PermissionRequester.requiredPermissions()
    ) { stateList ->
        dispatchStates(stateList)
    }
    /**
     * The lambda ignores its argument and gets the activity-scoped LaunchViewModel from
     * ViewModelProvider, built through the AppViewModelFactory instance.
     */
    private val launchViewModelLazy = AppViewModelFactory.getInstance().let { factory ->
        ViewBindingProperty { _: SplashActivity ->
            ViewModelProvider(this@SplashActivity, factory).get(LaunchViewModel::class.java)
        }
    }
    private val launchViewModel by launchViewModelLazy
    /**
     * The binding is inflated by FragmentBindingFactory; onCreate passes its container to
     * setContentView before any view is touched.
     */
    private val bindingLazy = ViewBindingProperty { _: SplashActivity ->
        FragmentBindingFactory.create(this@SplashActivity, ActivitySplashBinding::class.java, BindingMode.INFLATE)
    }
    private val binding by bindingLazy
    /**
     * Shared update dialog, created once in showDialog. It is dismissed before the
     * install-permission dialog and again in onDestroy.
     */
    private var dialog: UpdateDialog? = null

    /**
     * Only setupLoadingView assigns this, on HostState.Idle. applyConfig reads it on Success, so
     * Idle must be handled first or the read throws UninitializedPropertyAccessException.
     */
    private lateinit var loadingView: PlaceholderBaseView


    companion object {

        /**
         * Set to true by applyConfig when the default skin is chosen. It lives in the companion,
         * so it outlasts this activity instance.
         */
        var defaultSkinApplied = false
            set(value) {
                field = value
            }

    }

    /**
     * Order matters here. The locale context is set before super.onCreate, and the content view is
     * set before the background, device info and loading view use the binding. The three
     * collectors are started last.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        ThemeManager.setLocaleContext(
            LocaleUtil.wrapLocale(getApplicationContext(), AppConfigManager.getLangCode(this))
        )
        super.onCreate(savedInstanceState)
        setContentView(binding.container)
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        window.statusBarColor = Color.TRANSPARENT
        loadSplashBackground()
        loadDeviceInfo()
        loginFingerprint()


        // The agent-info check runs off the main thread and nothing waits for it.
        lifecycleScope.launch(Dispatchers.Default + IoDispatcher) {
            AppConfigManager.checkAgentInfo()
        }
        // Login data is cleared on every splash start, before any route to the main screen can
        // run.
        UserDataManager.clear()
        UserDataManager.setLoginData(null)
        openWelcomePage()


        observeLaunchState()
        checkAppUpdate()
    }

    /**
     * Adds the loading view to the splash layout, stretched over the whole parent.
     */
    private fun setupLoadingView() {
        // A lookup result of 0 selects the static view. Otherwise the "ph" theme gets
        // AlternateLoadingView and every other theme gets LoadingView.
        val viewId = ResourceUtils.getResourceId(this, "drawable", "anim_loading")
        val loadingView = if (viewId == 0) {
            StaticLoadingView(this)
        } else {
            if (ThemeManager.currentTheme() == "ph") {
                AlternateLoadingView(this)
            } else {
                LoadingView(this)
            }
        }.apply {
            // ConstraintSet keys its constraints by view id, so the added view needs a generated
            // id.
            id = View.generateViewId()
        }
        loadingView.setLoadingText(getString(StringResources.loading))
        loadingView.setVerticalBias(0.8f)
        binding.container.addView(loadingView)
        this.loadingView = loadingView
        // The current constraints are cloned first so other children keep theirs. MATCH_CONSTRAINT
        // on both axes, with all four edges tied to the parent, makes the loading view fill the
        // container.
        val constraintSet = ConstraintSet()
        constraintSet.clone(binding.container)
        constraintSet.constrainWidth(this.loadingView.id, ConstraintSet.MATCH_CONSTRAINT)
        constraintSet.constrainHeight(this.loadingView.id, ConstraintSet.MATCH_CONSTRAINT)
        constraintSet.connect(this.loadingView.id, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START)
        constraintSet.connect(this.loadingView.id, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END)
        constraintSet.connect(this.loadingView.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
        constraintSet.connect(this.loadingView.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
        constraintSet.applyTo(binding.container)
    }


    /**
     * A failed update check marks the update config as empty and still continues to the main
     * screen, so the failure does not stop startup.
     */
    private fun onAppUpdateCheckFailed() {
        Log.e("SplashActivity", "\u6aa2\u67e5 APP \u66f4\u65b0\u7248\u672c \u5931\u6557!!!")
        AppConfigManager.setAppUpdateConfigEmpty(true)
        navigateToMain()
    }

    /**
     * The fingerprint is computed in the background. Its callback stores the value with
     * setMFingerprinter, and nothing in the launch flow waits for it.
     */
    private fun loginFingerprint() {
        val context = this
        lifecycleScope.launch(Dispatchers.Default + IoDispatcher) {
            val fp = UserDataManager.getFingerPrinter(context)
            fp.getFingerprint(Fingerprinter.Version.V_6) { t ->
                Log.d("SplashActivity", "onLogin: fingerprint: $t")
                UserDataManager.setMFingerprinter(t)

            }
        }
    }

    private fun dispatchStates(stateList: List<PermissionState>) {
        // The handler is read once into a local, so the invoke uses one consistent value.
        val handler: ((List<PermissionState>) -> Unit)? = pendingStateHandler
        handler?.invoke(stateList)
    }

    /**
     * Opens the store page; a URL without scheme gets "https://".
     */
    private fun openStore(vi: View) {
        val uri = AppConfigManager.getStoreURL()
        JumpUtil.openUrl(
            this,
            uri?.let {
                if (!it.startsWith("http://") && !it.startsWith("https://")) "https://$it" else it
            }
        )
    }

    private fun openWelcomePage() {
        // Every event from this flow opens the page under the static resource domain with the
        // maintenance title, then finishes the splash.
        launchViewModel.getEventFlow().collectIn(this) {
            JumpUtil.openWebPage(
                this@SplashActivity,
                ApiUrl.staticResDomain() + "/wh.html",
                getString(StringResources.maintenanceTitle)
            )
            finish()
        }
    }


    /**
     * Both error states show a network error whose retry calls syncServerTime again, so the flow
     * returns to Success or another error. On Success the config is applied before the update
     * check, because applyConfig sets the loading text and skin that the rest of the flow shows.
     */
    private fun observeLaunchState() {
        launchViewModel.getHostStateFlow()
            .collectIn(this) { state ->
                when (state) {
                    LaunchViewModel.HostState.Idle -> {
                        setupLoadingView()
                        launchViewModel.syncServerTime()
                    }

                    is LaunchViewModel.HostState.LocalHostError -> {
                        showNetworkError(
                            getString(StringResources.localHostError)
                        ) { launchViewModel.syncServerTime() }
                    }

                    is LaunchViewModel.HostState.RemoteHostError -> {
                        showNetworkError(
                            getString(StringResources.remoteHostError)
                        ) { launchViewModel.syncServerTime() }
                    }

                    is LaunchViewModel.HostState.Success -> {
                        applyConfig(state.config.t)
                        launchViewModel.checkAppUpdate()
                    }
                }
            }
    }

    /**
     * There are three outcomes. With no update, any downloaded APK is cleared and the app goes to
     * the main screen. With an update and a store URL, the store dialog opens. With an update and
     * no store URL, permissions are requested.
     */
    private fun routeAfterAgreement(needUpdate: Boolean) {
        val context = this
        if (!needUpdate) {
            ApkInstaller.clearDownloadedApk(context)
            navigateToMain()
        } else {
            val storeURL = AppConfigManager.getStoreURL()
            if (!storeURL.isNullOrBlank()) {
                showStoreDialog()
            } else {
                // No store URL: ask for the permissions needed to download the APK first
                pendingStateHandler = { v -> handleLaunchStates(v) }
                // The result comes back through dispatchStates to handleLaunchStates.
                launchViewModelProvider.invoke()

            }
        }
    }

    /**
     * Handles the permission result requested from the update flow.
     */
    private fun handleLaunchStates(stateList: List<PermissionState>) {
        // One Granted entry is enough to take the install path: [Denied, Granted] goes to
        // handleInstallPermission. With none granted, any Denied entry shows the retry dialog. A
        // list with neither, such as an empty one, first shows a message and then the retry
        // dialog.
        val successState = stateList.find { it is PermissionState.Granted }
        when {
            successState == null -> {
                val failedItem = stateList.find { it is PermissionState.Denied }
                if (failedItem != null) {
                    showRetryDialog()
                } else {
                    showMessageDialog(
                        null,
                        getString(
                            StringResources.permissionDenied,
                            "#1"
                        )
                    ) { showRetryDialog() }
                }
            }

            else -> handleInstallPermission()
        }
    }

    private fun showPermissionDialog() {
        val context = this
        val dlg = UpdateDialog(context)
        dlg.setPermissionMode()
        // Confirm only requests the install permission. This dialog does not resume the download
        // or navigation itself.
        dlg.setConfirmClickListener { vi ->
            ApkInstaller.requestInstallPermission(context)
        }
        // The later button is offered only when the update is not forced, so a forced update
        // leaves no skip path here.
        if (!AppUpdateChecker.isForceUpdate()) {
            dlg.setLaterClickListener { view: View ->
                context.onSkipUpdate(dlg)
            }
        }
        dlg.show()
    }

    private fun onSkipUpdate(dialog: UpdateDialog) {
        // The skip time is saved before navigating, and the dialog is dismissed after navigation
        // starts.
        AppConfigManager.saveLastShowUpdateTime(System.currentTimeMillis())
        navigateToMain()
        dialog.dismiss()
    }

    private fun showRetryDialog() {
        showDialog { vi ->
            onRetryClick(vi)
        }
    }

    private fun onRetryClick(view: View) {
        // A retry sends its result to handleUpdateStates instead of handleLaunchStates, which
        // changes what a second refusal does.
        pendingStateHandler = { statelist ->
            handleUpdateStates(
                statelist
            )
        }
        launchViewModelProvider.invoke()
    }


    /**
     * Handles the permission result requested again from the update dialog.
     */
    private fun handleUpdateStates(stateList: List<PermissionState>) {
        // This handler differs from handleLaunchStates only when nothing is granted. In that case
        // it opens the download URL in a browser instead of showing the retry dialog again.
        val successState = stateList.find { it is PermissionState.Granted }
        when {
            successState == null -> {
                val failedItem = stateList.find { it is PermissionState.Denied }
                if (failedItem != null) {
                    openDownloadUrl()
                } else {
                    showMessageDialog(
                        null,
                        getString(
                            StringResources.permissionDenied,
                            "#2"
                        )
                    ) { openDownloadUrl() }
                }
            }

            else -> handleInstallPermission()
        }
    }

    private fun handleInstallPermission() {
        // When the install permission is still missing, the shared update dialog is closed and the
        // permission dialog takes its place. Otherwise the download service starts and the splash
        // moves on right away, leaving the download to the service.
        if (ApkInstaller.needsInstallPermission(this)) {
            dialog?.dismiss()
            showPermissionDialog()
        } else {
            downloadAndInstallApk()
            navigateToMain()
        }
    }


    private fun onLaterClick(dialog: UpdateDialog) {
        // This has the same effect as onSkipUpdate: the time is saved, the app goes to the main
        // screen, and the dialog closes.
        AppConfigManager.saveLastShowUpdateTime(System.currentTimeMillis())
        navigateToMain()
        dialog.dismiss()
    }

    private fun downloadAndInstallApk() {
        // This is an explicit intent with no extras.
        val serviceIntent: Intent = Intent(
            this, DownloadApkService::class.java
        )
        startService(serviceIntent)
    }


    /**
     * Shows the shared update dialog, creating it on first use.
     */
    private fun showDialog(listener: View.OnClickListener) {
        val context = this
        // The listener is bound only when the dialog is first built; later calls reuse it. So if
        // the store dialog was shown first, a later retry dialog still opens the store on confirm.
        if (dialog == null) {
            dialog = UpdateDialog(context).apply {
                setUpdateMode()
                this.setConfirmClickListener(listener)
                if (!AppUpdateChecker.isForceUpdate()) {
                    this.setLaterClickListener { view: View ->
                        context.onLaterClick(this)
                    }
                }
            }
        }
        // Comparing with != true covers a null dialog and avoids calling show on a dialog already
        // on screen.
        if (dialog?.isShowing != true) {
            dialog?.show()
        }
    }

    private fun showStoreDialog() {
        showDialog { view: View ->
            openStore(view)
        }
    }

    private fun openDownloadUrl(function: (() -> Unit)? = null) {
        if (function != null) {
            function.invoke()
        }
        // A backup app reads the backup download URL and any other app reads the normal one. Null
        // or blank gives "", which shows the matching missing-URL toast and returns without
        // starting an activity.
        val downloadUrl = if (ThemeManager.isBackupApp()) {
            AppConfigManager.getAppConfig().mobileAppBackupDownUrl
        } else {
            AppConfigManager.getAppConfig().mobileAppDownUrl
        }
        val url = if (downloadUrl.isNullOrBlank()) "" else downloadUrl
        if (url.isBlank()) {
            showToast(
                getString(
                    if (ThemeManager.isBackupApp()) StringResources.backupDownloadUrlMissing
                    else StringResources.downloadUrlMissing
                )
            )
            return
        }
        val intent = Intent(
            Intent.ACTION_VIEW,
            Uri.parse(url)
        )
        startActivity(intent)
    }


    override fun onDestroy() {
        super.onDestroy()
        // This closes the shared dialog so it does not outlive the activity.
        dialog?.dismiss()
    }


    /**
     * Applies the language and skin from the remote configuration.
     */
    private fun applyConfig(appConfig: ConfigOutput.Data?) {
        // The nation-based language is applied only when no "languageKey" is stored; otherwise the
        // locale set in onCreate stays. The loading text is then read again through a context
        // wrapped with the current language code, so it matches that language.
        val shared = SharedPreferencesManager(this)
        val mobileSystemLangType = shared.get("languageKey")
        val langCode = AppConfigManager.findLangCodeByNation()

        if (mobileSystemLangType.isNullOrEmpty()) {
            ThemeManager.setLocaleContext(
                LocaleUtil.wrapLocale(getApplicationContext(), langCode)
            )
        }
        val wrapLocale = LocaleUtil.wrapLocale(this, AppConfigManager.getLangCode(this))
        loadingView.setLoadingText(
            wrapLocale.getString(
                StringResources.loading
            )
        )
        // With the default skin, the skin name comes from the config's defaultSkin, which is null
        // when appConfig is null. Otherwise the stored skin style is used.
        if (SystemSettingsManager.isDefaultSkin()) {
            defaultSkinApplied = true
            val skinStyle = getSkinStyleFromName(appConfig?.defaultSkin)
            applySkinStyle(changeSkin(skinStyle?.name))
        } else {
            applySkinStyle(changeSkin(SystemSettingsManager.getSkinStyle()))
        }

    }


    private fun loadSplashBackground() {
        // runCatching swallows any failure in the lookup or the image set, and the layout keeps
        // its own background.
        runCatching {
            binding.splashBackground.setImageResource(
                ResourceUtils.getResourceId(
                    this,
                    "mipmap",
                    "splash_bg"
                )
            )
        }
    }

    private fun checkAppUpdate() {
        // Error and a Success carrying null data both take the failure path, which still reaches
        // the main screen. Loading is ignored.
        launchViewModel.getUpdateStateFlow()
            .collectIn(this) { state ->
                when (state) {
                    is RepoApiResult.Error -> {
                        onAppUpdateCheckFailed()
                    }

                    RepoApiResult.Loading -> Unit

                    is RepoApiResult.Success -> {
                        val appUpdate = state.data
                        if (appUpdate == null) {
                            onAppUpdateCheckFailed()
                            return@collectIn
                        }
                        AppConfigManager.setAppUpdate(appUpdate)
                        // A null packageManager or package info gives version code 0 and name ""
                        // for the comparison.
                        val localVersionCode =
                            packageManager?.getPackageInfo(packageName, 0)?.versionCode
                                ?: 0
                        val localVersionName =
                            packageManager?.getPackageInfo(packageName, 0)?.versionName
                                ?: ""
                        val hasServerUpdate: Boolean = AppUpdateChecker.isUpdateRequired(
                            appUpdate,
                            localVersionCode,
                            localVersionName
                        )
                        routeAfterAgreement(hasServerUpdate)
                    }
                }
            }
    }


    private fun navigateToMain() {

        // The isFinishing guard keeps a second path from opening another screen after the first
        // call has finished the activity. finish runs only after the navigation call.
        if (!isFinishing) {
            if (ThemeManager.isBackupApp()) {
                NavigationHelper.openEntry(this)
            } else {
                NavigationHelper.navigate(this, NavPage.Main.Home(HomeFirstLevelMenuCategory.Main.HOME(true)))
            }
            finish()
        }
    }

    /**
     * Shows device model, Android version and app version on the splash screen.
     */
    private fun loadDeviceInfo() {
        // Build values are read on a background dispatcher, and the text is set on Main.
        lifecycleScope.launch(Dispatchers.Default + IoDispatcher) {
            val phoneBrand = Build.BRAND;
            val phoneModel = Build.MODEL
            val androidVersion = Build.VERSION.RELEASE

            // With brand "B" and model "X1", the text becomes "B X1". With model "B X1", the model
            // is used alone, so the brand is not doubled. With Android "14" and version "2.0", the
            // shown text is "B X1-14" followed by a new line and "2.0".
            val systemVersion =
                if (phoneModel.contains(phoneBrand)) phoneModel else "$phoneBrand $phoneModel"
            val versionName = packageManager?.getPackageInfo(packageName, 0)?.versionName
            val info = "$systemVersion-$androidVersion\n$versionName"
            withContext(Dispatchers.Main) {
                binding.deviceInfo.setText(info)
            }

        }
    }
}
