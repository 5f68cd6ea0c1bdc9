// Stand-in for the platform's backend: the signed-in user's profile (info, nickname, birthday, e-mail and
// phone, avatar upload), passwords, hiding of personal details, phone verification, Google
// Authenticator and the VIP level. Everything is kept on the user (BackendState.User and its profile
// map), so what the app sets is what it reads back.
package stubs.backend

import stubs.backend.StubBackend.Companion.fail
import stubs.backend.StubBackend.Companion.ok
import java.security.SecureRandom
import java.time.LocalDate
import java.time.Period
import java.time.format.DateTimeParseException
import java.util.WeakHashMap
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

object ProfileRoutes : Routes {

    /** Pictures uploaded to a backend, served back by their path. */
    private val uploads = WeakHashMap<StubBackend, MutableMap<String, ByteArray>>()

    private val EMAIL = Regex("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$")
    private val PHONE = Regex("^\\d{9,11}$")

    /** VIP levels: the growth each needs (level n needs VIP_GROWTH[n]). */
    val VIP_GROWTH = listOf(0L, 1_000L, 5_000L, 20_000L, 50_000L, 100_000L, 300_000L, 500_000L, 1_000_000L)

    override fun install(backend: StubBackend) {
        val state = backend.state
        val files = synchronized(uploads) { uploads.getOrPut(backend) { mutableMapOf() } }

        backend.route("GET", "/api/front/user/info") { req -> ok(userInfo(state, req.requireUser())) }

        backend.route("POST", "/api/front/user/editNickName") { req ->
            val user = req.requireUser()
            val name = req.param("nickName").orEmpty()
            if (name.length < 2 || name.isBlank() || name.length > 50) fail(1051, "The nickname must be 2-50 characters")
            if (user.profile["setted"] == 1) fail(1052, "The nickname can be set only once")
            user.nickname = name
            user.profile["setted"] = 1
            ok()
        }

        backend.route("POST", "/api/front/user/editDateOfBirth") { req ->
            val user = req.requireUser()
            val text = req.param("dateOfBirth").orEmpty()
            val date = try {
                LocalDate.parse(text.take(10))
            } catch (e: DateTimeParseException) {
                fail(1053, "Invalid date of birth")
            }
            val minAge = if (state.config["lang"] == "ph") 21 else 18
            if (Period.between(date, LocalDate.now()).years < minAge) fail(1054, "You must be at least $minAge years old")
            user.profile["dateOfBirth"] = date.toString()
            ok()
        }

        // The personal details for withdrawals and deposits: only what is sent is set.
        for (path in listOf("/api/front/user/setWdUserInfo", "/api/front/user/setRechargeInfo")) {
            backend.route("POST", path) { req ->
                val user = req.requireUser()
                val email = req.param("email")
                val phone = req.param("phone")
                val fullName = req.param("fullName")
                if (email != null && !EMAIL.matches(email)) fail(1055, "Invalid e-mail address")
                if (phone != null && !PHONE.matches(phone)) fail(1056, "Invalid phone number")
                if (phone != null && phone != user.profile["phone"] && state.userWithPhone(phone) != null) fail(1057, "The phone number is already bound")
                email?.let { user.profile["email"] = it }
                phone?.let { user.profile["phone"] = it }
                fullName?.takeIf { it.isNotBlank() }?.let { user.profile["fullName"] = it }
                ok()
            }
        }

        backend.route("POST", "/api/front/upload/image") { req ->
            val user = req.requireUser()
            val file = multipartFile(req) ?: fail(1058, "No picture was uploaded")
            val path = "/upload/avatar/${user.id}_${files.size + 1}.jpg"
            files[path] = file
            ok(mapOf("path" to req.origin + path, "thumb" to req.origin + path))
        }

        backend.route("GET", "/upload/avatar/{name}") { req ->
            val bytes = files["/upload/avatar/" + req.pathParam("name")] ?: fail(404, "No such picture", httpStatus = 404)
            StubBackend.Reply.bytes("image/jpeg", bytes)
        }

        backend.route("POST", "/api/front/user/editIconUrl") { req ->
            val user = req.requireUser()
            val url = req.param("iconUrl").orEmpty()
            if (url.isBlank()) fail(1059, "No avatar given")
            user.profile["iconUrl"] = url
            ok()
        }

        // Passwords arrive encoded by the app (as at login), so they are compared as sent.
        backend.route("POST", "/api/front/user/updatepwd") { req ->
            val user = req.requireUser()
            checkOtp(backend, user, req)
            if (req.param("oldPassword") != user.password) fail(1061, "The current password is incorrect")
            val new = req.param("newPassword").orEmpty()
            if (new.isEmpty()) fail(1016, "Please enter a password")
            user.password = new
            ok()
        }

        // Without a fund password yet, the current one is the login password (UserInfo updatePayPw = 1).
        backend.route("POST", "/api/front/user/updatefundpwd") { req ->
            val user = req.requireUser()
            checkOtp(backend, user, req)
            val current = user.profile["fundPwd"] ?: user.password
            if (req.param("oldPassword") != current) fail(1062, "The current fund password is incorrect")
            val new = req.param("newPassword").orEmpty()
            if (new.isEmpty()) fail(1016, "Please enter a password")
            user.profile["fundPwd"] = new
            ok()
        }

        backend.route("POST", "/api/front/user/checkFundPwd") { req ->
            val user = req.requireUser()
            if (user.profile["fundPwd"] == null || req.param("fundPwd") != user.profile["fundPwd"]) fail(1063, "Incorrect fund password")
            ok()
        }

        // Hides the personal details; the fund password confirms it.
        backend.route("POST", "/api/front/user/hideInfo") { req ->
            val user = req.requireUser()
            if (user.profile["fundPwd"] == null || req.param("password") != user.profile["fundPwd"]) fail(1063, "Incorrect fund password")
            user.profile["hideInfo"] = "1"
            ok()
        }

        // Verifies a phone with the SMS code sent to it (account's /sms/send).
        backend.route("POST", "/api/front/user/changeVerifiedPhone") { req ->
            val user = req.requireUser()
            val phone = req.param("phone").orEmpty()
            if (!PHONE.matches(phone)) fail(1056, "Invalid phone number")
            val codes = AccountRoutes.data(backend).smsCodes
            val expected = codes[phone] ?: fail(1334, "Please request a verification code first")
            if (expected != req.param("securityCode")) fail(1333, "Incorrect verification code")
            codes.remove(phone)
            user.profile["validPhone"] = phone
            if (user.profile["phone"] == null) user.profile["phone"] = phone
            ok()
        }

        // Google Authenticator: the key is made once per binding; binding and unbinding need a current
        // code from the authenticator (RFC 6238, 30-second steps) and the login password.
        backend.route("GET", "/api/front/user/getGoogleCodeKey") { req ->
            val user = req.requireUser()
            ok(user.profile.getOrPut("googleCodeKey") { newSecret() })
        }

        backend.route("POST", "/api/front/user/bindGoogleCodeKey") { req ->
            val user = req.requireUser()
            if (user.profile["googleCodeKeyBindStatus"] == "1") fail(1073, "Google Authenticator is already bound")
            checkGoogleCode(user, req)
            user.profile["googleCodeKeyBindStatus"] = "1"
            ok()
        }

        backend.route("POST", "/api/front/user/unbindGoogleCodeKey") { req ->
            val user = req.requireUser()
            if (user.profile["googleCodeKeyBindStatus"] != "1") fail(1074, "Google Authenticator is not bound")
            checkGoogleCode(user, req)
            user.profile["googleCodeKeyBindStatus"] = "0"
            user.profile.remove("googleCodeKey")
            ok()
        }

        // The VIP level follows the user's growth (profile "vipGrowth").
        backend.route("GET", "/api/front/vip/queryVipInfo") { req ->
            val growth = (req.requireUser().profile["vipGrowth"] as? Number)?.toLong() ?: 0L
            val level = VIP_GROWTH.indexOfLast { growth >= it }
            ok(
                mapOf(
                    "vipLevel" to level.toString(),
                    "accumulativeVipGrowth" to growth.toString(),
                    "vipGrowth" to (growth - VIP_GROWTH[level]).toString(),
                    "vipPrivilegeList" to VIP_GROWTH.mapIndexed { i, need ->
                        mapOf("vipId" to i.toString(), "vipName" to "VIP$i", "status" to "1", "levelUpgradeRequireValue" to need.toString())
                    },
                )
            )
        }
    }

    /** UserInfoOutput.Data of a user. */
    fun userInfo(state: BackendState, user: BackendState.User): Map<String, Any?> {
        val p = user.profile
        return mapOf(
            "userId" to user.id,
            "userName" to user.account,
            "nickName" to user.nickname,
            "fullName" to p["fullName"],
            "iconUrl" to p["iconUrl"],
            "phone" to p["phone"],
            "validPhone" to p["validPhone"],
            "email" to p["email"],
            "dateOfBirth" to (p["dateOfBirth"] ?: p["birthDay"]),
            "setted" to (p["setted"] ?: 0),
            "isModfiyOdds" to p["isModfiyOdds"],
            "testFlag" to (p["testFlag"] ?: 0),
            "updatePayPw" to if (p["fundPwd"] == null) 1 else 0,
            "hideInfo" to (p["hideInfo"] ?: "0"),
            "phoneVerifyStatus" to p["phoneVerifyStatus"],
            "emailVerifyStatus" to p["emailVerifyStatus"],
            "birthVerifyStatus" to p["birthVerifyStatus"],
            "googleCodeKeyBindStatus" to (p["googleCodeKeyBindStatus"] ?: "0"),
            "googleBindStatus" to (p["googleBindStatus"] ?: "0"),
            "facebookBindStatus" to (p["facebookBindStatus"] ?: "0"),
        )
    }

    private fun BackendState.userWithPhone(phone: String): BackendState.User? =
        generateSequence(1) { it + 1 }.map { userById(it) }.takeWhile { it != null }.firstOrNull { it!!.profile["phone"] == phone }

    // With phone validation on, a password change needs the code sent to the verified phone.
    private fun checkOtp(backend: StubBackend, user: BackendState.User, req: StubBackend.Request) {
        if (backend.state.config["enableValidPhone"] != "1") return
        val phone = user.profile["validPhone"] as? String ?: fail(1335, "Please verify your phone first")
        val codes = AccountRoutes.data(backend).smsCodes
        if (codes[phone] == null || codes[phone] != req.param("otp")) fail(1333, "Incorrect verification code")
        codes.remove(phone)
    }

    private fun checkGoogleCode(user: BackendState.User, req: StubBackend.Request) {
        if (req.param("password") != user.password) fail(1071, "The login password is incorrect")
        val secret = user.profile["googleCodeKey"] as? String ?: fail(1075, "Please get the key first")
        if (!totpMatches(secret, req.param("googleCode").orEmpty())) fail(1072, "Incorrect Google Authenticator code")
    }

    // ---- multipart ----

    /** The bytes of the "file" part of a multipart/form-data body. */
    private fun multipartFile(req: StubBackend.Request): ByteArray? {
        val boundary = req.headers["content-type"]?.substringAfter("boundary=", "")?.trim('"')?.takeIf { it.isNotEmpty() } ?: return null
        val body = req.bytes
        val marker = ("--$boundary").toByteArray(Charsets.ISO_8859_1)
        var start = indexOf(body, marker, 0)
        while (start >= 0) {
            val headersEnd = indexOf(body, "\r\n\r\n".toByteArray(), start)
            if (headersEnd < 0) return null
            val headers = String(body, start, headersEnd - start, Charsets.ISO_8859_1)
            val next = indexOf(body, marker, headersEnd)
            if (next < 0) return null
            if (headers.contains("name=\"file\"")) return body.copyOfRange(headersEnd + 4, next - 2)
            start = next
        }
        return null
    }

    private fun indexOf(data: ByteArray, pattern: ByteArray, from: Int): Int {
        outer@ for (i in from..data.size - pattern.size) {
            for (j in pattern.indices) if (data[i + j] != pattern[j]) continue@outer
            return i
        }
        return -1
    }

    // ---- TOTP (RFC 6238 over RFC 4226, HMAC-SHA1, 6 digits, 30-second steps) ----

    private const val BASE32 = "ABCDEFGHIJKLMNOPQRSTUVWXYZ234567"

    private fun newSecret(): String {
        val random = SecureRandom()
        return (1..16).map { BASE32[random.nextInt(32)] }.joinToString("")
    }

    /** A code of the current step or a neighbouring one (clock drift). */
    private fun totpMatches(secret: String, code: String): Boolean {
        val step = System.currentTimeMillis() / 30_000
        return (-1..1).any { totp(secret, step + it) == code }
    }

    fun totp(secret: String, step: Long): String {
        val key = base32Decode(secret)
        val mac = Mac.getInstance("HmacSHA1").apply { init(SecretKeySpec(key, "HmacSHA1")) }
        val hash = mac.doFinal(ByteArray(8) { i -> (step ushr (8 * (7 - i))).toByte() })
        val offset = hash.last().toInt() and 0x0f
        val binary = ((hash[offset].toInt() and 0x7f) shl 24) or ((hash[offset + 1].toInt() and 0xff) shl 16) or
            ((hash[offset + 2].toInt() and 0xff) shl 8) or (hash[offset + 3].toInt() and 0xff)
        return (binary % 1_000_000).toString().padStart(6, '0')
    }

    private fun base32Decode(text: String): ByteArray {
        var buffer = 0
        var bits = 0
        val out = java.io.ByteArrayOutputStream()
        for (c in text.uppercase()) {
            val v = BASE32.indexOf(c).takeIf { it >= 0 } ?: continue
            buffer = (buffer shl 5) or v
            bits += 5
            if (bits >= 8) {
                out.write((buffer shr (bits - 8)) and 0xff)
                bits -= 8
            }
        }
        return out.toByteArray()
    }
}
