package app.common

import androidx.fragment.app.FragmentActivity
import app.login.RegisterDialogFragment
import org.sytavik.wbpalmstar.uex11818.base.data.remote.request.VerifyThirdLoginInput

/** Where a third-party sign-in goes when the platform doesn't know that identity yet. */
object ThirdLoginNavigator {

    /** Opens the register-completion dialog for the channel and token of [input]. */
    fun toRegister(activity: FragmentActivity, input: VerifyThirdLoginInput?) {
        val channel = input?.channel ?: return
        val token = input.token ?: input.idToken ?: return
        RegisterDialogFragment.newInstance(channel, token, null)
            .show(activity.supportFragmentManager, RegisterDialogFragment.TAG)
    }
}
