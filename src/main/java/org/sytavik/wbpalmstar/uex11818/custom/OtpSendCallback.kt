package org.sytavik.wbpalmstar.uex11818.custom

import android.util.Log

import res.DrawableIds
import res.StringIds

import app.common.ToastUtils

import app.dialog.OtpVerifyDialog as OtpDialog

/**
 * Both outcomes dismiss the dialog and clear the activity's phoneDialog reference.
 */
open class OtpSendCallback internal constructor(
    private val dialog: OtpDialog,
    private val activity: NewRegisterActivity // Truyền instance của Activity
) : OtpDialog.Callback {
    override fun onCancel() {
        dialog.dismiss()
        activity.phoneVerifyFragment = null // Truy cập trực tiếp qua trường của Activity
    }

    override fun onOtpSent() {
        dialog.dismiss()
        activity.phoneVerifyFragment = null // Truy cập trực tiếp qua trường của Activity
        activity.apply {
            Log.d("RegisterNewActivity", "otpSend: ")
            // The countdown starts only on a successful send, never on cancel.
            binding.editFastRegisterPhoneOtp.startCountdown() // Truy cập binding
            // Message text is read through the dialog's resources, not the activity's.
            ToastUtils.show(this, dialog.getString(StringIds.otpSentMessage), DrawableIds.toastIcon)
        }
    }
}
