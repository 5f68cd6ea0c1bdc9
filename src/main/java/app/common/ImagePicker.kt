package app.common

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.provider.MediaStore
import android.widget.ImageView
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContract
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.lifecycleScope
import app.account.AppViewModelFactory
import com.fuzh.vnsx3.vnsxv3.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import logging.AppLogger
import org.greenrobot.eventbus.EventBus
import org.sytavik.wbpalmstar.uex11818.base.data.manager.UserDataManager
import org.sytavik.wbpalmstar.uex11818.base.interfaces.eventBus.UpdateProfileEvent
import java.io.File
import java.io.FileOutputStream
import java.util.concurrent.atomic.AtomicInteger

/**
 * The user's avatar: a picture from the gallery or the camera is shown at once, uploaded and set
 * as the account's icon; the current avatar can also be saved to the device's pictures.
 */
object ImagePicker {

    /** Told when a new avatar is set on the account, or when picking or uploading it failed. */
    interface PickerCallback {
        fun onSuccess()
        fun onFailure()
    }

    private const val AVATAR_SIZE = 400
    private val requestKeys = AtomicInteger()

    /** Lets the user choose a picture from the gallery and makes it the avatar. */
    fun pickImage(context: Context, scope: ComponentActivity, imgAvatar: ImageView, callback: PickerCallback) {
        launchOnce(scope, ActivityResultContracts.GetContent(), "image/*") { uri: Uri? ->
            val bitmap = uri?.let { decode(context, it) }
            if (bitmap == null) callback.onFailure() else useAvatar(context, scope, imgAvatar, bitmap, callback)
        }
    }

    /** Takes a photo with the camera and makes it the avatar. */
    fun takePhoto(context: Context, scope: ComponentActivity, imgAvatar: ImageView, callback: PickerCallback) {
        launchOnce(scope, ActivityResultContracts.TakePicturePreview(), null) { bitmap: Bitmap? ->
            if (bitmap == null) callback.onFailure() else useAvatar(context, scope, imgAvatar, scaled(bitmap), callback)
        }
    }

    /** Saves the given picture (the current avatar) to the device's pictures. */
    fun setImage(scope: CoroutineScope, context: Context, bitmap: Bitmap) {
        scope.launch(Dispatchers.IO) {
            val saved = try {
                MediaStore.Images.Media.insertImage(context.contentResolver, bitmap, "avatar_${System.currentTimeMillis()}", null) != null
            } catch (e: Exception) {
                AppLogger.error(e)
                false
            }
            withContext(Dispatchers.Main) {
                ToastUtils.show(context, context.getString(if (saved) R.string.profile_avatar_saved else R.string.profile_avatar_save_failed))
            }
        }
    }

    // A launcher registered for one request (the registry accepts it at any time) and released once it answers.
    private fun <I, O> launchOnce(activity: ComponentActivity, contract: ActivityResultContract<I, O>, input: I, onResult: (O) -> Unit) {
        var launcher: ActivityResultLauncher<I>? = null
        launcher = activity.activityResultRegistry.register("avatar_${requestKeys.incrementAndGet()}", contract) { result ->
            launcher?.unregister()
            onResult(result)
        }
        launcher.launch(input)
    }

    private fun decode(context: Context, uri: Uri): Bitmap? = try {
        context.contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it) }?.let { scaled(it) }
    } catch (e: Exception) {
        AppLogger.error(e)
        null
    }

    // Keeps the longer side at most AVATAR_SIZE pixels.
    private fun scaled(bitmap: Bitmap): Bitmap {
        val longer = maxOf(bitmap.width, bitmap.height)
        if (longer <= AVATAR_SIZE) return bitmap
        val ratio = AVATAR_SIZE.toFloat() / longer
        return Bitmap.createScaledBitmap(bitmap, (bitmap.width * ratio).toInt().coerceAtLeast(1), (bitmap.height * ratio).toInt().coerceAtLeast(1), true)
    }

    // Shows the picture, uploads it and sets the uploaded path as the account's icon.
    private fun useAvatar(context: Context, activity: ComponentActivity, imgAvatar: ImageView, bitmap: Bitmap, callback: PickerCallback) {
        imgAvatar.setImageBitmap(bitmap)
        activity.lifecycleScope.launch {
            val iconUrl = try {
                withContext(Dispatchers.IO) { upload(context, bitmap) }
            } catch (e: Exception) {
                AppLogger.error(e)
                null
            }
            if (iconUrl == null) {
                ToastUtils.show(context, context.getString(R.string.profile_avatar_upload_failed))
                callback.onFailure()
                return@launch
            }
            UserDataManager.loginData.iconUrl = iconUrl
            UserDataManager.userInfo.iconUrl = iconUrl
            EventBus.getDefault().post(UpdateProfileEvent(UpdateProfileEvent.Type.AVATAR))
            callback.onSuccess()
        }
    }

    private suspend fun upload(context: Context, bitmap: Bitmap): String? {
        val file = File(context.cacheDir, "avatar_upload.jpg")
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        val repository = AppViewModelFactory.getInstance().userRepository
        val path = repository.uploadImage(file).takeIf { it.success == true }?.t?.path ?: return null
        return path.takeIf { repository.updateIconUrl(it).isSuccess }
    }
}
