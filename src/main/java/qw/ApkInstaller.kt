package qw

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import download.ApkDownloader

/** The downloaded update APK: removing it, and the permission to install packages it needs. */
object ApkInstaller {

    /** Deletes an APK left from an earlier update (none is needed when the app is up to date). */
    fun clearDownloadedApk(context: Context) {
        val file = ApkDownloader.apkFile(context.applicationContext)
        file.delete()
        java.io.File(file.path + ".part").delete()
    }

    /** Whether the user must first allow this app to install packages. */
    fun needsInstallPermission(context: Context): Boolean =
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !context.packageManager.canRequestPackageInstalls()

    /** Opens the system page where the user allows this app to install packages. */
    fun requestInstallPermission(context: Context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return
        context.startActivity(
            Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:" + context.packageName))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        )
    }
}
