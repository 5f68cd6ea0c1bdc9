package testsupport

import app.account.AppViewModelFactory
import app.appearance.AppConfig
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.sytavik.wbpalmstar.uex11818.base.data.manager.LoginManager
import org.sytavik.wbpalmstar.uex11818.base.data.manager.UserDataManager
import org.sytavik.wbpalmstar.uex11818.base.data.remote.request.LoginInput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.LoginOutput
import ss.EncryptUtils
import stubs.backend.BackendState
import stubs.backend.StubBackend
import util.JsonParser

/**
 * A logged-in app for tests (owner: account). The backend must run and the app point at it
 * (StubBackend.applyTo). [logIn] goes through the app's own login call (AccountRepository.login
 * against the stand-in backend) and keeps the session as the login screen does on success
 * (UserDataManager.setLoginData, LoginManager.saveToken).
 */
object AccountSupport {

    const val ACCOUNT = "tester01"
    const val PASSWORD = "secret123"

    /** A user of the backend with this account and password (the app sends passwords MD5-encoded). */
    fun register(backend: StubBackend, account: String = ACCOUNT, password: String = PASSWORD): BackendState.User =
        backend.state.user(account) ?: backend.state.register(account, EncryptUtils.encrypt(password))!!

    /** Registers the user when needed and logs the app in as that user; returns the session. */
    fun logIn(backend: StubBackend, account: String = ACCOUNT, password: String = PASSWORD): LoginOutput.Data {
        register(backend, account, password)
        val input = LoginInput().apply {
            this.account = account
            this.password = EncryptUtils.encrypt(password)
            loginSrc = 2
        }
        val reply = runBlocking(Dispatchers.IO) { AppViewModelFactory.instance().accountRepository.login(input) }
        val data = reply.body()?.t?.let { JsonParser.fromJson(it, AppConfig.gson(), LoginOutput.Data::class.java) }
            ?: error("login of $account failed: HTTP ${reply.code()} ${reply.body()?.message}")
        UserDataManager.setLoginData(data)
        LoginManager.saveToken(data.token)
        return data
    }
}
