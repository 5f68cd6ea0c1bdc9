package app.storage

/** Saving an image to the device's pictures: the caller is told how it went. */
object ImageSaveHelper {

    interface SaveResultCallback {
        fun onError()
        fun onSuccess()
    }
}
