package lanbezo.zywx.wbpalmstar.uex11818.data.remote.request

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody

/** The text parts of a voice message upload (POST /upload/audio.do, multipart): the chat token. */
class UploadAudInput : HashMap<String, RequestBody>() {
    fun setToken(token: String?) = apply { token?.let { put("token", it.toRequestBody("text/plain".toMediaType())) } }
}
