package fx

import android.Manifest
import android.os.Build
import android.content.pm.PackageManager
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.core.content.ContextCompat
import androidx.activity.result.contract.ActivityResultContracts

/** The answer for one permission. */
sealed class PermissionState {
    abstract val permission: String

    data class Granted(override val permission: String) : PermissionState()

    /** Refused; the app may ask again. */
    data class Denied(override val permission: String) : PermissionState()

    /** Refused with "don't ask again": only the system settings can grant it now. */
    data class PermanentlyDenied(override val permission: String) : PermissionState()
}

object PermissionRequester {

    /** What downloading the update needs: its notification from Android 13 on, storage before. */
    fun requiredPermissions(): List<String> =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) listOf(Manifest.permission.POST_NOTIFICATIONS)
        else listOf(Manifest.permission.WRITE_EXTERNAL_STORAGE)

    /**
     * Registers the request with the activity (call it while the activity is being created); invoking the
     * returned function asks for the permissions and hands their states to onResult.
     */
    fun register(
        activity: ComponentActivity,
        permissions: List<String>,
        onResult: (List<PermissionState>) -> Unit,
    ): () -> Unit {
        val launcher = activity.registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { result ->
            onResult(result.map { (permission, granted) ->
                when {
                    granted -> PermissionState.Granted(permission)
                    activity.shouldShowRequestPermissionRationale(permission) -> PermissionState.Denied(permission)
                    else -> PermissionState.PermanentlyDenied(permission)
                }
            })
        }
        return { launcher.launch(permissions.toTypedArray()) }
    }

    /**
     * Asks for the permissions at any time (the launcher is registered for this one request under
     * requestCode): onResult gets whether all were granted, onState GRANTED or the first refusal.
     * Permissions already granted answer at once.
     */
    fun request(
        activity: ComponentActivity,
        permissions: Array<String>,
        requestCode: Int,
        onResult: (Boolean) -> Unit,
        onState: (PermissionState) -> Unit,
    ) {
        val missing = permissions.filter { ContextCompat.checkSelfPermission(activity, it) != PackageManager.PERMISSION_GRANTED }
        if (missing.isEmpty()) {
            onResult(true)
            onState(PermissionState.Granted(permissions.firstOrNull().orEmpty()))
            return
        }
        var launcher: ActivityResultLauncher<Array<String>>? = null
        launcher = activity.activityResultRegistry.register("permission_$requestCode", ActivityResultContracts.RequestMultiplePermissions()) { result ->
            launcher?.unregister()
            val refused = result.entries.firstOrNull { !it.value }?.key
            onResult(refused == null)
            onState(
                when {
                    refused == null -> PermissionState.Granted(permissions.first())
                    activity.shouldShowRequestPermissionRationale(refused) -> PermissionState.Denied(refused)
                    else -> PermissionState.PermanentlyDenied(refused)
                }
            )
        }
        launcher.launch(missing.toTypedArray())
    }

    /**
     * Asks for [permissions] now (any time, not only while the activity is created) and hands one state
     * to [onResult]: Granted when all were granted, else the state of the first one refused.
     */
    fun request(activity: ComponentActivity, permissions: List<String>, requestCode: Int, onResult: (PermissionState) -> Unit) {
        var launcher: androidx.activity.result.ActivityResultLauncher<Array<String>>? = null
        launcher = activity.activityResultRegistry.register(
            "permission_request_$requestCode",
            ActivityResultContracts.RequestMultiplePermissions()
        ) { result ->
            launcher?.unregister()
            val refused = result.entries.firstOrNull { !it.value }?.key
            onResult(
                when {
                    refused == null -> PermissionState.Granted(permissions.firstOrNull().orEmpty())
                    activity.shouldShowRequestPermissionRationale(refused) -> PermissionState.Denied(refused)
                    else -> PermissionState.PermanentlyDenied(refused)
                }
            )
        }
        launcher.launch(permissions.toTypedArray())
    }
}
