// Stand-in for the captcha service's puzzle (a web captcha the platform embeds, which is an outside
// service and can't be had here): the dialog asks the user to confirm and hands back a solved
// captcha (a random string and ticket) to the app, which then has its server check it
// (CaptchaApi), as with the real puzzle.
package org.sytavik.wbpalmstar.uex11818.base.ui.common.component.captcha

import android.app.Dialog
import android.os.Bundle
import android.view.Gravity
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.fuzh.vnsx3.vnsxv3.R
import java.util.UUID

class CaptchaDialog(private val captchaAppId: String? = null, private val lang: String? = null) : DialogFragment() {

    /** Builds it for the given language only. */
    constructor(lang: String?) : this(null, lang)

    interface Listener {
        fun onCaptchaSuccess(entity: CaptchaEntity)
        fun onCaptchaFailed() {}
    }

    private var listener: Listener? = null

    fun setListener(listener: Listener) {
        this.listener = listener
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val context = requireContext()
        val verify = Button(context).apply {
            id = R.id.captcha_verify
            text = getString(R.string.captcha_verify)
            setOnClickListener {
                listener?.onCaptchaSuccess(CaptchaEntity(UUID.randomUUID().toString().take(8), UUID.randomUUID().toString()))
                dismiss()
            }
        }
        val content = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER
            setPadding(48, 48, 48, 48)
            addView(TextView(context).apply { text = getString(R.string.captcha_title) })
            addView(verify)
        }
        return AlertDialog.Builder(context).setView(content).create()
    }

    override fun onCancel(dialog: android.content.DialogInterface) {
        super.onCancel(dialog)
        listener?.onCaptchaFailed()
    }
}
