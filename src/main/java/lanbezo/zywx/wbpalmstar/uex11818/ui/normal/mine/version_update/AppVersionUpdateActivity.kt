/*
 * Shows the app's version screen: on creation it asks the view model for the latest version,
 * compares it with the installed package version, and shows either an up-to-date message or two
 * download buttons. The internal button downloads an APK through ApkDownloader and shows progress.
 * Its label then changes, so the next tap installs the stored file path. The external button opens
 * a configured download URL. Two intent flags limit leaving the screen: both hide the back button,
 * one makes the back key do nothing and the other blocks onBackPressed.
 */
package lanbezo.zywx.wbpalmstar.uex11818.ui.normal.mine.version_update

import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import android.view.View
import androidx.lifecycle.ViewModelProvider
import hx.ActivityBindingFactory
import hx.BindingMode
import bt.AppComponent
import app.account.LaunchViewModel
import logging.AppLogger
import com.fuzh.vnsx3.vnsxv3.databinding.ActivityAppVersionUpdateBinding
import org.sytavik.wbpalmstar.uex11818.base.data.manager.AppConfigManager
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.ErrorOutput
import org.sytavik.wbpalmstar.uex11818.base.model.data.RepoApiResult
import app.appearance.ThemeManager as AppearanceManager
import app.base.BaseActivity
import app.common.JumpUtil as AgentWebNavigator
import ss.ButtonAnimator
import app.common.ToastUtils
import download.ApkDownloader
import wm.StringRes
import yj.ColorResolver
import fx.PermissionRequester
import fx.PermissionState
import yj.RequestHelper
import delegate.LazyBinding
import delegate.getValue
import java.util.Locale

class AppVersionUpdateActivity : BaseActivity() {

    companion object {
        /**
         * Read once in onCreate into forceUpdate, which hides the back button and makes onKeyDown
         * consume the back key.
         */
        const val EXTRA_FORCE_UPGRADE = "key_is_force_update"
        /**
         * Read lazily into forceVersionUpdate, which hides the back button and makes onBackPressed
         * return without leaving.
         */
        const val EXTRA_FORCE_VERSION_UPDATE = "EXTRA_FORCE_VERSION_UPDATE" // 強制更新 不可取消
    }

    /**
     * Stays false when the extra is missing or reading it throws.
     */
    private var forceUpdate = false
    override val isSkinEnabled: Boolean = false

    private val factory = AppComponent.getInstance()
    /**
     * Built through ViewModelProvider with the AppComponent factory and used for both the update
     * check and the config request.
     */
    private val launchViewModel by LazyBinding { _ ->
        ViewModelProvider(
            this,
            factory
        ).get(LaunchViewModel::class.java)
    }

    private val forceVersionUpdate: Boolean by lazy {
        intent.getBooleanExtra(EXTRA_FORCE_VERSION_UPDATE, false)
    }
    /**
     * Empty until onSuccess or onCached stores a path, and installDownloadedApk passes whatever is
     * stored here.
     */
    private var apkFilePath = ""
    private val binding: ActivityAppVersionUpdateBinding by LazyBinding { _ ->
        ActivityBindingFactory.create(
            this,
            ActivityAppVersionUpdateBinding::class.java,
            BindingMode.INFLATE
        )
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)

        try {
            // If reading the extra throws, the trace is printed and setup continues with
            // forceUpdate still false.
            forceUpdate = intent.getBooleanExtra(EXTRA_FORCE_UPGRADE, false)
            if (forceUpdate) {
                binding.btnBack.visibility = View.GONE
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        setupBackButton()
        setupViews()
        if (forceVersionUpdate) {
            hideBackButton()
        }
        checkAppVersion()
        // The external button reads AppConfigManager.appConfig only when tapped, not during setup.
        launchViewModel.requestConfig()
    }

    /**
     * 返回鍵點擊事件
     */
    private fun setupBackButton() {
        binding.btnBack.setOnClickListener {
            onBackPressed()
        }
    }

    private fun hideBackButton() {
        binding.btnBack.visibility = View.GONE
    }

    private fun setupViews() {


        binding.ivLogo.setImageResource(
            ColorResolver.getResourceId(
                this,
                "mipmap",
                "home_logo"
            )
        )
        // Both buttons and the progress bar stay hidden until checkAppVersion finds a newer server
        // version.
        binding.btnInternalDownload.visibility = View.GONE
        binding.btnExternalDownload.visibility = View.GONE
        binding.progressBar.visibility = View.GONE
        binding.btnInternalDownload.setOnClickListener {
            // The label doubles as state: while it reads internal_download a tap requests
            // permission and downloads, and after onSuccess sets install_now a tap installs
            // instead.
            if (binding.btnInternalDownload.text ==
                getString(StringRes.internal_download)
            ) {
                requestInstallPermission()
            } else {
                installDownloadedApk()
            }
        }
        binding.btnExternalDownload.setOnClickListener {
            ButtonAnimator.animateClick(binding.btnExternalDownload)
            // Uses the backup download URL when AppearanceManager reports a backup app, otherwise
            // the normal one.
            val backupUrl = if (AppearanceManager.isBackupApp()) {
                AppConfigManager.appConfig.mobileAppBackupDownUrl
            } else {
                AppConfigManager.appConfig.mobileAppDownUrl
            }
            AgentWebNavigator.openUrl(
                this@AppVersionUpdateActivity,
                backupUrl
            )
        }
    }

    private fun requestInstallPermission() {
        // Below API 33 the permissions are requested with request code 257, while on API 33 and
        // above the download starts as if they were granted.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            PermissionRequester.request(
                activity = this,
                permissions = PermissionRequester.requiredPermissions(),
                requestCode = 257
            ) {
                // Any state other than Granted is treated as denied.
                when (it) {
                    is PermissionState.Granted -> {
                        startInternalDownload(true)
                    }

                    else -> {
                        startInternalDownload(false)
                    }
                }
            }
        } else {
            startInternalDownload(true)
        }
    }

    private fun startInternalDownload(isGrantPermission: Boolean) {
        if (!isGrantPermission) {
            // The denial message is formatted with an empty argument, and the button stays enabled
            // so the user can tap again.
            ToastUtils.show(this, getString(StringRes.permission_denied_format, ""))
            return
        } else {
            // Disabling the button stops a second download from starting, and both onSuccess and
            // onError enable it again.
            binding.btnInternalDownload.isEnabled = false
            binding.progressBar.visibility = View.VISIBLE
            ApkDownloader.download(
                context = this,
                callback = object : ApkDownloader.Listener {
                    override fun onSuccess(apkFilePath: String) {
                        // Sets the bar to 100 even if the last progress callback reported less.
                        binding.progressBar.progress = 100
                        binding.btnInternalDownload.isEnabled = true
                        binding.btnInternalDownload.setText(StringRes.install_now)
                        this@AppVersionUpdateActivity.apkFilePath = apkFilePath
                    }

                    override fun onError(throwable: Throwable) {
                        // 重置UI與錯誤提示
                        binding.btnInternalDownload.isEnabled = true
                        // The label is left as internal_download, so the next tap downloads again
                        // instead of installing.
                        binding.progressBar.visibility = View.GONE
                        ToastUtils.show(this@AppVersionUpdateActivity, getString(StringRes.download_failed))
                    }

                    override fun onProgress(progress: Float, totalBytes: Long) {
                        AppLogger.log("[PreDownload] doInternalDownload onProgress: $progress")
                        // Treats progress as a fraction, so 0.456 becomes 45 on the bar.
                        binding.progressBar.progress =
                            ((progress) * 100).toInt()
                    }

                    override fun onCached(apkFilePath: String) {
                        // A cached APK takes the same path as a finished download, storing the
                        // path and switching the label to install_now.
                        this.onSuccess(apkFilePath)
                    }
                }
            )
        }
    }

    /**
     * 安裝已下載的APK
     */
    private fun installDownloadedApk() {
        try {

            // Any exception from the install is caught and shown as an install_failed toast.
            ApkDownloader.install(this, apkFilePath)
        } catch (e: Exception) {
            e.printStackTrace()
            ToastUtils.show(this, getString(StringRes.install_failed))
        }
    }

    private fun checkAppVersion() {
        RequestHelper.request(
            flow = launchViewModel.checkAppUpdate(),
            mContext = this@AppVersionUpdateActivity
        ) {
            // Loading shows the dialog, and both the Success branch and showCheckFailure hide it
            // again.
            when (it) {
                is RepoApiResult.Loading -> {
                    loadingDialog.setShowing(true)
                }

                is RepoApiResult.Success -> {
                    Log.i("AppVersionUpdate", "${"檢查 更新版本 成功!!!"}")
                    try {
                        loadingDialog.setShowing(false)
                        val data = it.data
                        // A success without data is shown the same way as a failed check.
                        if (data == null) {
                            showCheckFailure(ErrorOutput())
                            return@request
                        }
                        val serverVer = arrayListOf<Int>()
                        // Expects a server version of the form code_name, so "12_1.3.0" gives
                        // serverVer [12, 1, 3, 0]; blank parts count as 0. A version without "_"
                        // or with a non-numeric part throws, and the catch below turns that into
                        // the failure display.
                        val tmp = data.version?.split("_")?.get(0) ?: ""
                        var tmp2 = ""
                        data.version?.split("_")?.get(1)?.let {
                            tmp2 = it
                        }
                        serverVer.add(if (tmp.isBlank()) 0 else tmp.toInt())
                        for (v in tmp2.split(".")) {
                            serverVer.add(if (v.isBlank()) 0 else v.toInt())
                        }
                        // Built in the same shape from versionCode and then versionName, so code
                        // 11 with "1.3.0" gives [11, 1, 3, 0].
                        val appVer = arrayListOf<Int>()
                        appVer.add(
                            packageManager?.getPackageInfo(packageName, 0)?.versionCode ?: 0
                        )
                        packageManager?.getPackageInfo(packageName, 0)?.versionName?.let {
                            val tmp = it
                            for (v in tmp.split(".")) {
                                appVer.add(if (v.isBlank()) 0 else v.toInt())
                            }
                        }
                        // Compares element by element: the first larger server value means an
                        // update, and the first smaller one stops with false. [12,1,3,0] against
                        // [11,1,3,0] is true at index 0, while [11,1,2,9] against [11,1,3,0] stops
                        // at index 2 with false. Lists of different lengths never count as an
                        // update.
                        val isNeedUpdate = run {
                            if (serverVer.size == appVer.size) {
                                for (i in 0 until serverVer.size) {
                                    if (serverVer[i] > appVer[i]) {
                                        return@run true
                                    } else if (serverVer[i] < appVer[i]) {
                                        break
                                    }
                                }
                            }
                            return@run false
                        }
                        binding.tvCurrentVersion.text =
                            "v" + packageManager?.getPackageInfo(packageName, 0)?.versionName
                        if (isNeedUpdate) {
                            // Only the name part after "_" appears in the message, for example
                            // "(v1.3.0)".
                            binding.tvUpdateMessage.text =
                                getString(StringRes.new_version_found) + "(v" + tmp2 + ")" + getString(StringRes.update_suggestion)
                            binding.btnExternalDownload.visibility = View.VISIBLE
                            binding.btnInternalDownload.visibility = View.VISIBLE
                        } else {
                            binding.tvUpdateMessage.text = getString(StringRes.already_latest_version)
                            binding.btnExternalDownload.visibility = View.GONE
                            binding.btnInternalDownload.visibility = View.GONE
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        showCheckFailure(ErrorOutput(e.message))
                    }
                }

                is RepoApiResult.Error -> {
                    showCheckFailure(it.error)
                }
            }
        }
    }

    private fun showCheckFailure(output: ErrorOutput) {
        // A failed check shows the current version with the already_latest_version text and hides
        // both buttons; it shows no error text.
        Log.e("AppVersionUpdate", "${"檢查 更新版本 失敗!!!"}")
        loadingDialog.setShowing(false)
        binding.tvCurrentVersion.text =
            "v" + packageManager?.getPackageInfo(packageName, 0)?.versionName
        binding.tvUpdateMessage.text = getString(StringRes.already_latest_version)
        binding.btnExternalDownload.visibility = View.GONE
        binding.btnInternalDownload.visibility = View.GONE
    }

    override fun applySkin(skinStyle: String) {
        super.applySkin(skinStyle)
        // Resource names come from the skin style lowercased with Locale.ROOT, so "Dark" becomes
        // "skin_bar_dark" whatever the device locale.
        ColorResolver.setSkinBackground(
            binding.toolBar,
            "skin_bar_${skinStyle.lowercase(Locale.ROOT)}"
        )
        ColorResolver.setSkinBackground(
            binding.btnInternalDownload,
            "skin_button_capsule_shape_${skinStyle.lowercase(Locale.ROOT)}"
        )
        ColorResolver.setSkinBackground(
            binding.btnExternalDownload,
            "skin_button_capsule_shape_${skinStyle.lowercase(Locale.ROOT)}"
        )
    }

    /**
     * 攔截返回按鍵
     */
    override fun onBackPressed() {
        // Only forceVersionUpdate is checked here; the forceUpdate flag is handled in onKeyDown.
        if (forceVersionUpdate) {
            // 強制更新模式下，不允許返回
            return
        }
        super.onBackPressed()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Returning true consumes the back key press before default handling runs, so it never
        // reaches onBackPressed.
        if (keyCode == KeyEvent.KEYCODE_BACK && forceUpdate) {
            return true
        }
        return super.onKeyDown(keyCode, event)
    }
}
