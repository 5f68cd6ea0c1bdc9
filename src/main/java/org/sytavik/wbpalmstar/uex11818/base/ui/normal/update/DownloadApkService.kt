/*
 * Starts an APK download each time the service is bound or started, and publishes the finished
 * file's path through a StateFlow kept in the companion object. Progress is only logged, and an
 * error shows a toast with a localized failure message. Completion is routed to onSuccess, which
 * emits the path on a coroutine scoped to the service lifecycle. Observers read apkPath, which
 * keeps the last emitted path beyond any single service instance.
 */
package org.sytavik.wbpalmstar.uex11818.base.ui.normal.update
import android.content.Intent
import android.os.Binder
import android.os.IBinder
import androidx.lifecycle.LifecycleService
import androidx.lifecycle.lifecycleScope
import app.appearance.ThemeManager as AppearanceManager
import yj.DispatcherProvider
import download.ApkDownloader
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import logging.Logger
import wm.StringRes
import app.common.ToastUtils

class DownloadApkService : LifecycleService() {

    /**
     * Binder with no methods: clients only get a connection, and results reach them through
     * apkPath.
     */
    private val binder = object : Binder() {}

    companion object {
        /**
         * StateFlow skips a value equal to the current one, so emitting the same path again does
         * not notify collectors a second time.
         */
        private val mutableApkPath =
            MutableStateFlow("")

        // Path of the downloaded APK; empty until a download has finished.
        val apkPath: StateFlow<String> = mutableApkPath.asStateFlow()
    }


    private fun startDownload() {
        Logger.log("[PreDownload] start download apk")
        ApkDownloader.download(this,
            callback = object : ApkDownloader.Listener {
                override fun onProgress(progress: Float, size: Long) {
                    Logger.log("[PreDownload] doInternalDownload onProgress: $progress")
                }

                override fun onComplete(apkFilePath: String) {
                    onSuccess(apkFilePath)
                }

                override fun onSuccess(apkFilePath: String) {
                    // Launched in lifecycleScope, so the emission is cancelled if the service is
                    // destroyed before it runs.
                    lifecycleScope.launch(DispatcherProvider.get()) {
                        mutableApkPath.emit(apkFilePath)
                    }
                }

                override fun onError(throwable: Throwable) {
                    ToastUtils.show(
                        this@DownloadApkService,
                        AppearanceManager.context.getString(StringRes.download_failed)
                    )
                }
            })
    }

    override fun onBind(intent: Intent): IBinder? {
        super.onBind(intent)
        // Binding also downloads, so a client that both starts and binds the service triggers two
        // downloads.
        startDownload()
        return binder
    }

    override fun onCreate() {
        super.onCreate()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        startDownload()
        return super.onStartCommand(intent, flags, startId)
    }

}
