package org.sytavik.wbpalmstar.uex11818.base.data.remote.request

/** A password change: who, the old and new (encoded) passwords and the phone code, set in a chain. */
class UpdateFundPwdNewInput {
    private val values = linkedMapOf<String, Any>()

    fun setUserId(userId: Long?) = apply { userId?.let { values["userId"] = it } }
    fun setPlatformId(platformId: Long?) = apply { platformId?.let { values["platformId"] = it } }
    fun setOldPassword(password: String) = apply { values["oldPassword"] = password }
    fun setNewPassword(password: String) = apply { values["newPassword"] = password }
    fun setOtp(otp: String) = apply { values["otp"] = otp }

    /** The request body. */
    fun toMap(): Map<String, Any> = values
}
