/*
 * Dialog listener for RegisterNewActivity's OTP step. Cancel only closes the dialog, while a sent
 * code also clears the OTP field and shows a success toast.
 */
package org.sytavik.wbpalmstar.uex11818.base.custom

import android.util.Log

import app.common.ToastUtils

import res.AppDrawables
import res.StringResources

import base.BaseDialogFragment

class OtpDialogCallback(
    private val dialog: BaseDialogFragment,
    private val activity: RegisterNewActivity
) : BaseDialogFragment.ConfirmDialogListener {

    override fun onCancel() = dialog.dismiss()

    override fun onOtpSent() {
        dialog.dismiss()
        Log.d("RegisterNewActivity", "otpSend: ")
        activity.binding.otpInput.clear()
        ToastUtils.show(activity, message = dialog.getString(StringResources.otpSentMessage), iconResId = AppDrawables.successIcon)
    }
}
