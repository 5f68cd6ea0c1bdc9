package themed

import androidx.fragment.app.DialogFragment
import base.BaseDialogFragment

/**
 * A dialog of the third-party sign-in flow: it carries the channel ("google", "facebook",
 * "telegram") and the token that channel gave, so the login or register it sends can bind them,
 * and the dialog it was opened over.
 */
open class ThemedDialogFragment : BaseDialogFragment() {

    private var channelName: String? = null
    private var accessToken: String? = null
    private var parentDialog: DialogFragment? = null

    fun setChannelName(name: String?) {
        channelName = name
    }

    fun setAccessToken(token: String?) {
        accessToken = token
    }

    fun setParentDialog(dialog: DialogFragment?) {
        parentDialog = dialog
    }

    fun getThirdLoginChannelName(): String? = channelName

    fun getThirdLoginToken(): String? = accessToken

    fun getParentDialog(): DialogFragment? = parentDialog
}
