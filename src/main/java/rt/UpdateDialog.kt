package rt

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import androidx.core.view.isVisible
import com.fuzh.vnsx3.vnsxv3.R
import org.sytavik.wbpalmstar.uex11818.base.data.manager.AppConfigManager
import rt.databinding.DialogUpdateBinding

/**
 * The splash's update dialog: in update mode the new version's notes with "update" and, when a later
 * listener is set, "later"; in permission mode the request to allow installing the update. It can't be
 * dismissed by tapping outside or back.
 */
class UpdateDialog(context: Context) : Dialog(context) {

    private val binding = DialogUpdateBinding.inflate(LayoutInflater.from(context))

    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(binding.root)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        setCancelable(false)
        setUpdateMode()
    }

    /** The new version's notes (the server's content, else a general line). */
    fun setUpdateMode() {
        binding.tvUpdateTitle.setText(R.string.update_title)
        binding.tvUpdateContent.text = AppConfigManager.getAppUpdate()?.content?.takeIf { it.isNotBlank() }
            ?: context.getString(R.string.update_content_default)
        binding.btnUpdateConfirm.setText(R.string.update_now)
    }

    /** Asks the user to allow this app to install the downloaded update. */
    fun setPermissionMode() {
        binding.tvUpdateTitle.setText(R.string.update_permission_title)
        binding.tvUpdateContent.setText(R.string.update_permission_content)
        binding.btnUpdateConfirm.setText(R.string.update_permission_allow)
    }

    fun setConfirmClickListener(listener: View.OnClickListener) {
        binding.btnUpdateConfirm.setOnClickListener(listener)
    }

    /** Shows the "later" button; without one the update can't be skipped. */
    fun setLaterClickListener(listener: View.OnClickListener) {
        binding.btnUpdateLater.isVisible = true
        binding.btnUpdateLater.setOnClickListener(listener)
    }
}
