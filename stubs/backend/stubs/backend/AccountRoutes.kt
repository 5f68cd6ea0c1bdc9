// Stand-in for the platform's backend: the account endpoints (login, guest and OTP login, token check,
// logout, register in its forms, picture codes, SMS/OTP codes, the captcha check, third-party sign-in
// verification and binding, the third-party channel config). Answers come from the request and the
// state: a registered user can log in, a wrong password fails and is counted, a code must match the one
// issued. Third-party tokens can't be checked with Facebook or Google here: the token the app sends is
// taken as the third-party identity itself.
package stubs.backend

import stubs.backend.StubBackend.Companion.fail
import stubs.backend.StubBackend.Companion.ok
import stubs.backend.StubBackend.Companion.rows
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.util.Base64
import java.util.UUID
import java.util.WeakHashMap
import javax.imageio.ImageIO
import kotlin.random.Random

object AccountRoutes : Routes {

    /** The account state of one backend: codes issued, failed logins, guests, third-party bindings. */
    class AccountData {
        /** Picture codes by identity. */
        val validCodes = mutableMapOf<String, String>()
        /** SMS and OTP codes by phone (or account). */
        val smsCodes = mutableMapOf<String, String>()
        /** Captcha tickets that passed the check and not yet used. */
        val captchaTickets = mutableSetOf<String>()
        /** Failed logins in a row, by account. */
        val loginFails = mutableMapOf<String, Int>()
        /** Guest users by device. */
        val guests = mutableMapOf<String, BackendState.User>()
        /** Third-party identities ("channel:token") bound to an account. */
        val thirdBindings = mutableMapOf<String, String>()
        /** The sign-in channels offered (GetThirdLoginChannelConfigOutput rows: thirdChannel "1" Google, "2" Facebook). */
        val thirdChannels = mutableListOf<MutableMap<String, Any?>>()
    }

    private val data = WeakHashMap<StubBackend, AccountData>()

    fun data(backend: StubBackend): AccountData = synchronized(data) { data.getOrPut(backend) { AccountData() } }

    /** Failed logins allowed before a picture code is asked for (validCode/enable). */
    private const val FAILS_BEFORE_CODE = 3

    override fun install(backend: StubBackend) {
        val state = backend.state
        val account = data(backend)

        // ---- login ----
        backend.route("POST", "/api/front/login") { req ->
            val name = req.param("account").orEmpty().trim()
            val password = req.param("password").orEmpty()
            if (name.isEmpty() || password.isEmpty()) fail(1001, "Please enter account and password")
            if (state.config["enableValidCode"] == "1") checkValidCode(account, req)
            val token = state.login(name, password)
            if (token == null) {
                val fails = (account.loginFails[name] ?: 0) + 1
                account.loginFails[name] = fails
                // CommonLoginOutput: t is the count of failed logins in a row.
                return@route mapOf("success" to false, "code" to 1002, "msg" to "Incorrect account or password", "t" to fails.toString())
            }
            account.loginFails.remove(name)
            val user = state.userByToken(token)!!
            bindThird(account, req, user)
            loginText(user, token)
        }

        // Guest login: one guest user per device.
        backend.route("POST", "/api/front/login/guest") { req ->
            val device = req.param("deviceSn").orEmpty().ifEmpty { "device" }
            val user = account.guests.getOrPut(device) {
                val n = account.guests.size + 1
                state.register("guest$n${Random.nextInt(1000, 9999)}", UUID.randomUUID().toString())!!.apply {
                    profile["testFlag"] = 1
                }
            }
            loginText(user, state.newSession(user))
        }

        // Phone + OTP login.
        backend.route("POST", "/api/front/login/otp") { req ->
            val phone = req.param("phone").orEmpty()
            checkSmsCode(account, phone, req.param("otp"))
            val user = userByPhone(state, phone) ?: fail(1003, "This phone number is not registered")
            loginText(user, state.newSession(user))
        }

        // A kept token: LoginOutput {t: Data} while its session lasts.
        backend.route("POST", "/api/front/login/checkToken") { req ->
            val token = req.param("token").orEmpty()
            val user = state.userByToken(token) ?: fail(401, "Token expired")
            ok(loginData(user, token))
        }

        backend.route("POST", "/api/front/logout") { req ->
            req.token?.let { state.logout(it) }
            ok()
        }

        // ---- register (LoginOutput {t: Data}: the new user is logged in) ----
        for (path in listOf("/api/front/register", "/api/front/register/visitor", "/api/front/register/agent", "/api/front/register/third")) {
            backend.route("POST", path) { req -> register(state, account, req, third = path.endsWith("/third")) }
        }

        // Quick register by phone and OTP; the phone is the account.
        backend.route("POST", "/api/front/register/otp") { req ->
            val phone = req.param("phone").orEmpty()
            if (phone.isEmpty()) fail(1011, "Please enter the phone number")
            checkSmsCode(account, phone, req.param("otp"))
            if (userByPhone(state, phone) != null) fail(1012, "This phone number is already registered")
            val name = req.param("userName").orEmpty().ifEmpty { phone }
            val password = req.param("password").orEmpty().ifEmpty { UUID.randomUUID().toString() }
            val user = state.register(name, password) ?: fail(1013, "Account already exists")
            user.profile["phone"] = phone
            req.param("inviteCode")?.takeIf { it.isNotEmpty() }?.let { user.profile["inviteCode"] = it }
            ok(loginData(user, state.newSession(user)))
        }

        // Free account name: success; taken: failure.
        backend.route("GET", "/api/front/register/checkUserName") { req ->
            if (state.user(req.param("userName").orEmpty()) != null) fail(1013, "Account already exists")
            ok()
        }

        // Existing account: success (the register screens then reject that name); unknown: failure.
        backend.route("GET", "/api/front/register/checkExist") { req ->
            if (state.user(req.param("account").orEmpty().trim()) == null) fail(1014, "Account does not exist")
            ok()
        }

        // A phone that may still quick-register: success.
        backend.route("GET", "/api/front/register/checkQuick") { req ->
            if (userByPhone(state, req.param("phone").orEmpty()) != null) fail(1012, "This phone number is already registered")
            ok()
        }

        // ---- picture codes ----
        for (path in listOf("/api/front/validCode", "/api/front/agent/validCode")) {
            backend.route("POST", path) { req ->
                req.param("lastIdentity")?.let { account.validCodes.remove(it) }
                val identity = UUID.randomUUID().toString()
                val code = (1..4).joinToString("") { Random.nextInt(10).toString() }
                account.validCodes[identity] = code
                ok(mapOf("identity" to identity, "img" to codeImage(code)))
            }
        }

        // Whether a login of this account needs a picture code (after repeated failures): t = true/false.
        backend.route("GET", "/api/front/validCode/enable") { req ->
            ok((account.loginFails[req.param("userName").orEmpty()] ?: 0) >= FAILS_BEFORE_CODE)
        }

        // ---- SMS / OTP ----
        backend.route("POST", "/api/front/sms/send") { req ->
            val phone = req.param("phone").orEmpty()
            if (phone.length < 9) fail(1021, "Invalid phone number")
            account.smsCodes[phone] = newSmsCode()
            ok()
        }

        // An OTP to a phone (account), after the picture code shown with it.
        backend.route("POST", "/api/front/otp/send") { req ->
            val phone = req.param("account").orEmpty()
            if (phone.length < 9) fail(1021, "Invalid phone number")
            if (!req.param("validCodeIdentity").isNullOrEmpty()) checkValidCode(account, req)
            account.smsCodes[phone] = newSmsCode()
            ok()
        }

        for (path in listOf("/api/front/otp/check", "/api/front/otp/checkReset")) {
            backend.route("POST", path) { req ->
                val phone = req.param("account").orEmpty()
                val code = account.smsCodes[phone]
                if (code == null || code != req.param("securityCode")) fail(1333, "Incorrect verification code")
                ok()
            }
        }

        // ---- captcha (the captcha service's check of a solved puzzle) ----
        for (path in listOf("/api/v1/captcha/verify", "/api/v1/captcha/verify/hcaptcha")) {
            backend.route("POST", path) { req ->
                val ticket = req.param("ticket").orEmpty()
                if (ticket.isEmpty() || req.param("randstr").isNullOrEmpty()) fail(1031, "Captcha verification failed")
                account.captchaTickets += ticket
                ok(ticket)
            }
        }

        // ---- third-party sign-in ----
        // status "1": bound, logged in (tokenInfo); "2": unknown identity, go on to register; "0": refused.
        backend.route("POST", "/api/front/third/verify") { req ->
            val channel = req.param("channel").orEmpty()
            val token = req.param("token").orEmpty().ifEmpty { req.param("idToken").orEmpty() }
            if (channel.isEmpty() || token.isEmpty()) return@route ok(mapOf("status" to "0"))
            val user = account.thirdBindings["$channel:$token"]?.let { state.user(it) }
                ?: return@route ok(mapOf("status" to "2"))
            ok(mapOf("status" to "1", "tokenInfo" to loginData(user, state.newSession(user))))
        }

        // Binds a third-party identity to the logged-in user.
        backend.route("POST", "/api/front/third/bind") { req ->
            val user = req.requireUser()
            if (!bindThird(account, req, user, force = true)) fail(1041, "Nothing to bind")
            ok()
        }

        backend.route("POST", "/api/front/index/getThirdLoginChannelConfig") { rows(account.thirdChannels) }
    }

    // ---- helpers ----

    private fun register(state: BackendState, account: AccountData, req: StubBackend.Request, third: Boolean): Map<String, Any?> {
        val config = state.config
        val name = req.param("userName").orEmpty().trim()
        val password = req.param("password").orEmpty()
        val channelToken = thirdToken(req)
        if (third && channelToken == null) fail(1041, "Third-party sign-in required")
        val autoAccount = name.isEmpty() && channelToken != null
        if (!autoAccount) {
            if (!name.matches(Regex("^[a-zA-Z0-9]{6,16}$"))) fail(1015, "Account must be 6-16 letters or digits")
            if (password.isEmpty()) fail(1016, "Please enter a password")
        }
        if (config["enableRegValidCode"] == "1" && !autoAccount) checkValidCode(account, req)
        if (config["enableSystemCaptcha"] == "1" && config["enableRegCaptcha"] == "1" && !autoAccount) {
            val ticket = req.param("ticket").orEmpty()
            if (!account.captchaTickets.remove(ticket)) fail(1031, "Captcha verification failed")
        }
        if (config["enableFullName"] == "1" && req.param("fullName").isNullOrBlank()) fail(1017, "Please enter your real name")
        if (config["enablePhone"] == "1" && req.param("phone").isNullOrBlank()) fail(1011, "Please enter the phone number")
        if (config["enableSmsValidCode"] == "1") checkSmsCode(account, req.param("phone").orEmpty(), req.param("securityCode"))
        if (config["enableInviteCode"] == "1" && req.param("inviteCode").isNullOrBlank()) fail(1018, "Please enter the invite code")
        val user = if (autoAccount) {
            generateSequence(1) { it + 1 }.firstNotNullOf { state.register("u" + Random.nextInt(10_000_000, 99_999_999), UUID.randomUUID().toString()) }
        } else {
            state.register(name, password) ?: fail(1013, "Account already exists")
        }
        for (field in listOf("fullName", "birthDay", "phone", "email", "QQ", "wechat", "zalo", "facebook", "whatsapp", "telegram", "inviteCode", "fundPwd")) {
            req.param(field)?.takeIf { it.isNotEmpty() }?.let { user.profile[field] = it }
        }
        bindThird(account, req, user, force = third)
        return ok(loginData(user, state.newSession(user)))
    }

    /** The third-party identity a login or register carries, as "channel:token". */
    private fun thirdToken(req: StubBackend.Request): String? {
        val channel = req.param("thirdLoginChannelName")?.takeIf { it.isNotEmpty() } ?: req.param("channel")?.takeIf { it.isNotEmpty() } ?: return null
        val token = listOf("googleIdToken", "facebookAccessToken", "telegramAccessToken", "token", "idToken")
            .firstNotNullOfOrNull { req.param(it)?.takeIf { t -> t.isNotEmpty() } } ?: return null
        return "$channel:$token"
    }

    /** Binds the request's third-party identity to [user] when it asks to (bindThirdChannel), or always when [force]. */
    private fun bindThird(account: AccountData, req: StubBackend.Request, user: BackendState.User, force: Boolean = false): Boolean {
        if (!force && req.param("bindThirdChannel") != "true") return false
        val key = thirdToken(req) ?: return false
        account.thirdBindings[key] = user.account
        user.profile[key.substringBefore(':') + "BindStatus"] = "1"
        return true
    }

    private fun checkValidCode(account: AccountData, req: StubBackend.Request) {
        val identity = req.param("validCodeIdentity").orEmpty()
        val expected = account.validCodes.remove(identity)
        if (expected == null || expected != req.param("validCode")) fail(1005, "Incorrect verification code")
    }

    private fun checkSmsCode(account: AccountData, phone: String, code: String?) {
        val expected = account.smsCodes[phone]
        if (expected == null) fail(1334, "Please request a verification code first")
        if (expected != code) fail(1333, "Incorrect verification code")
        account.smsCodes.remove(phone)
    }

    private fun newSmsCode() = (1..4).joinToString("") { Random.nextInt(10).toString() }

    private fun userByPhone(state: BackendState, phone: String): BackendState.User? {
        if (phone.isEmpty()) return null
        return generateSequence(1) { it + 1 }.map { state.userById(it) }.takeWhile { it != null }
            .firstOrNull { it!!.profile["phone"] == phone }
    }

    /** LoginOutput.Data of a session. */
    fun loginData(user: BackendState.User, token: String): Map<String, Any?> = mapOf(
        "userId" to user.id,
        "userName" to user.account,
        "nickName" to user.nickname,
        "iconUrl" to user.profile["iconUrl"],
        "token" to token,
        "platformId" to 1,
        "rechLevel" to (user.profile["rechLevel"] ?: "0"),
    )

    /** CommonLoginOutput of a login: t is the login data as JSON text. */
    private fun loginText(user: BackendState.User, token: String): Map<String, Any?> = ok(StubBackend.toJson(loginData(user, token)))

    /** The picture code drawn as a PNG (seven-segment digits, no font needed), base64. */
    private fun codeImage(code: String): String {
        val image = BufferedImage(68, 28, BufferedImage.TYPE_INT_RGB)
        val g = image.createGraphics()
        g.color = Color.WHITE
        g.fillRect(0, 0, image.width, image.height)
        g.color = Color.DARK_GRAY
        // Segments a..g of each digit, as bits of SEGMENTS[digit].
        code.forEachIndexed { i, ch ->
            val on = SEGMENTS[ch - '0']
            val x = 6 + i * 15
            fun seg(bit: Int, sx: Int, sy: Int, w: Int, h: Int) { if (on and (1 shl bit) != 0) g.fillRect(x + sx, 4 + sy, w, h) }
            seg(0, 2, 0, 8, 2); seg(1, 10, 2, 2, 8); seg(2, 10, 12, 2, 8); seg(3, 2, 20, 8, 2)
            seg(4, 0, 12, 2, 8); seg(5, 0, 2, 2, 8); seg(6, 2, 10, 8, 2)
        }
        g.dispose()
        val out = ByteArrayOutputStream()
        ImageIO.write(image, "png", out)
        return Base64.getEncoder().encodeToString(out.toByteArray())
    }

    private val SEGMENTS = intArrayOf(0x3F, 0x06, 0x5B, 0x4F, 0x66, 0x6D, 0x7D, 0x07, 0x7F, 0x6F)
}
