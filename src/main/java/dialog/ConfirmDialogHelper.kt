package dialog

import android.content.Context
import app.dialog.ConfirmDialog
import lanbezo.zywx.wbpalmstar.uex11818.ui.normal.chat.entity.groupchat.UpdateGroupEntity
import res.R

/**
 * Asks before a group's changes are saved. A group without a name is not asked about
 * (onCancelShow); cancel runs onDismissed, the back key onLeave, confirm onConfirm.
 */
class ConfirmDialogHelper(private val context: Context) {

    private var dialog: ConfirmDialog? = null

    fun show(
        entity: UpdateGroupEntity,
        onCancelShow: () -> Unit,
        onLeave: () -> Unit,
        onDismissed: () -> Unit,
        onConfirm: () -> Unit,
    ) {
        if (entity.groupName.isNullOrEmpty()) {
            onCancelShow()
            return
        }
        dialog?.dismiss()
        dialog = ConfirmDialog(context).apply {
            setTitleText(context.getString(R.string.group_edit_confirm_title))
            setMessage(context.getString(R.string.group_edit_confirm_message, entity.groupName, entity.userIds?.size ?: 0))
            setOnConfirmClickListener {
                dismiss()
                onConfirm()
            }
            setCancelListener {
                dismiss()
                onDismissed()
            }
            setOnCancelListener { onLeave() }
            show()
        }
    }
}
