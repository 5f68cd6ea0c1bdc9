/*
 * Wraps the signed-in user's profile calls on UserApi. Simple edits pack one field into a one-key
 * map, password changes send their input's map form, and both uploads share one private helper
 * that builds a multipart request aimed at a full URL under ApiUrl.baseUrl. It keeps no state.
 */
package org.sytavik.wbpalmstar.uex11818.base.model.repository

import app.api.UserApi
import java.io.File
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.sytavik.wbpalmstar.uex11818.base.data.remote.base.ApiUrl
import org.sytavik.wbpalmstar.uex11818.base.data.remote.request.SettingUserInfoInput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.request.UpdateFundPwdNewInput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.request.UpdatePwdNewInput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.UploadImageOutput

/** The signed-in user's profile, balance, passwords and pictures. */
class UserRepository(private val userApi: UserApi) {

    suspend fun getUserInfo() = userApi.getUserInfo()

    suspend fun getUserBalance() = userApi.getUserMoney()

    suspend fun updateNickname(nickName: String) = userApi.editNickName(mapOf("nickName" to nickName))

    suspend fun updateDateOfBirth(dateOfBirth: String) = userApi.editDateOfBirth(mapOf("dateOfBirth" to dateOfBirth))

    suspend fun updateLoginPwd(input: UpdatePwdNewInput) = userApi.updatePassword(input.toMap())

    suspend fun updateFundPwd(input: UpdateFundPwdNewInput) = userApi.updateFundPassword(input.toMap())

    suspend fun updateUserRechargeInfo(input: SettingUserInfoInput) = userApi.setRechargeInfo(input)

    suspend fun updateUserWithdrawInfo(input: SettingUserInfoInput) = userApi.setWithdrawUserInfo(input)

    suspend fun updateIconUrl(iconUrl: String) = userApi.editIconUrl(mapOf("iconUrl" to iconUrl))

    /** Uploads the user's avatar. */
    suspend fun uploadImage(file: File): UploadImageOutput = upload(file, "avatar")

    /** Uploads a picture sent in the service chat. */
    suspend fun uploadImageForChat(file: File): UploadImageOutput = upload(file, "chat")

    private suspend fun upload(file: File, kind: String): UploadImageOutput {
        val params: Map<String, RequestBody> = mapOf("type" to kind.toRequestBody("text/plain".toMediaTypeOrNull()))
        val part = MultipartBody.Part.createFormData("file", file.name, file.asRequestBody("image/*".toMediaTypeOrNull()))
        // The URL is built from ApiUrl.baseUrl when the call runs, so it follows whatever base is
        // set at that moment.
        return userApi.uploadImage("${ApiUrl.baseUrl}/api/front/upload/image", params, part)
    }
}
