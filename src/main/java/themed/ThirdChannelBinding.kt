package themed

import org.sytavik.wbpalmstar.uex11818.base.data.remote.request.LoginInput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.request.RegisterInput

/** Asks the server to bind the third-party identity this login carries (when it names a channel). */
fun LoginInput.setThirdChannelBinding(): LoginInput = apply {
    bindThirdChannel = !thirdLoginChannelName.isNullOrEmpty()
}

/** Asks the server to bind the third-party identity this registration carries (when it names a channel). */
fun RegisterInput.setThirdChannelBinding(): RegisterInput = apply {
    bindThirdChannel = !thirdLoginChannelName.isNullOrEmpty()
}
