/*
 * Exposes account calls as suspend functions, each making one AccountApi or UserApi request and
 * returning its reply as is, with no error handling of its own. Some methods pass a ready request
 * object through; others build the body from plain arguments, either by filling a LoginInput or
 * RegisterInput or by putting strings into a map under the field names sent. The repository keeps
 * no state, so its methods can be called in any order.
 */
package org.sytavik.wbpalmstar.uex11818.base.model.repository

import app.api.AccountApi
import app.api.UserApi
import org.sytavik.wbpalmstar.uex11818.base.data.remote.request.BindingThirdChannelInput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.request.LoginInput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.request.RegisterInput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.request.ValidCodeInput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.request.VerifyThirdLoginInput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.request.VisitorDataInput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.LoginOutput

/** Signing in and up, the codes that go with them, and the account's own settings. */
class AccountRepository(private val accountApi: AccountApi, private val userApi: UserApi) {

    suspend fun login(input: LoginInput) = accountApi.login(input)

    suspend fun loginGuest(input: LoginInput) = accountApi.loginGuest(input)

    /** Signs up with a name and password (the view model reports it as a registration). */
    suspend fun loginWithPassword(
        userName: String,
        password: String,
        validAccount: String,
        deviceSn: String,
        captchaToken: String?,
        captchaIdentity: String?,
        ticket: String?
    ) = accountApi.register(RegisterInput().apply {
        this.userName = userName
        this.password = password
        this.deviceSn = deviceSn
        // phone is sent only for a non-empty validAccount, so "" leaves phone null.
        phone = validAccount.takeIf { it.isNotEmpty() }
        // The captcha pair goes into the code fields: captchaIdentity becomes validCodeIdentity
        // and captchaToken becomes validCode.
        validCodeIdentity = captchaIdentity
        validCode = captchaToken
        this.ticket = ticket
    })

    /**
     * The account also serves as the code identity, so the code is checked for the same account
     * that logs in. captchaToken itself is not sent; it only decides whether the password is
     * cleared.
     */
    suspend fun loginWithValidCode(validAccount: String, securityCode: String, captchaToken: String, deviceSn: String) =
        accountApi.login(LoginInput().apply {
            account = validAccount
            validCodeIdentity = validAccount
            validCode = securityCode
            this.deviceSn = deviceSn
            // A non-empty captchaToken nulls the password; an empty one leaves whatever value
            // LoginInput starts with.
            if (captchaToken.isNotEmpty()) password = null
        })

    /**
     * Sends the four values as a string map under the keys phone, countryCode, otp and token.
     */
    suspend fun loginWithOtp(phone: String, countryCode: String, otp: String, token: String) =
        accountApi.loginWithOtp(mapOf("phone" to phone, "countryCode" to countryCode, "otp" to otp, "token" to token))

    /** The signed-in user's login data for a kept token, if the token is still valid. */
    suspend fun checkToken(token: String): LoginOutput = accountApi.checkToken(mapOf("token" to token))

    suspend fun logout() = accountApi.logout()

    /**
     * The three registrations take the same RegisterInput and differ only in the endpoint called.
     */
    suspend fun register(input: RegisterInput) = accountApi.register(input)

    suspend fun registerVisitor(input: RegisterInput) = accountApi.registerVisitor(input)

    suspend fun registerAgent(input: RegisterInput) = accountApi.registerAgent(input)

    /**
     * Every argument goes into the map, an empty inviteCode included, so the endpoint always
     * receives all seven keys.
     */
    suspend fun registerWithOtp(
        userName: String,
        password: String,
        phone: String,
        countryCode: String,
        otp: String,
        token: String,
        inviteCode: String
    ) = accountApi.registerWithOtp(
        mapOf(
            "userName" to userName, "password" to password, "phone" to phone, "countryCode" to countryCode,
            "otp" to otp, "token" to token, "inviteCode" to inviteCode
        )
    )

    suspend fun thirdChannelLoginRegister(input: RegisterInput) = accountApi.thirdChannelLoginRegister(input)

    suspend fun checkUserName(userName: String) = accountApi.checkUserName(userName)

    suspend fun checkExistAccount(account: String) = accountApi.checkExistAccount(account)

    suspend fun checkQuickRegister(phone: String) = accountApi.checkQuickRegister(phone)

    suspend fun getValidCode(input: ValidCodeInput) = accountApi.getValidCode(input)

    suspend fun getAgentValidCode(input: ValidCodeInput) = accountApi.getAgentValidCode(input)

    /**
     * getValidCodeEnable and getUserValidateCodeEnable make the same call with the same argument,
     * so their results do not differ.
     */
    suspend fun getValidCodeEnable(userName: String) = accountApi.getValidCodeEnable(userName)

    suspend fun getUserValidateCodeEnable(userName: String) = accountApi.getValidCodeEnable(userName)

    suspend fun getAgentNegativeProfit() = accountApi.getAgentNegativeProfit()

    /**
     * The fund password is sent unchanged under the key fundPwd.
     */
    suspend fun checkFundPassword(fundPwd: String) = accountApi.checkFundPassword(mapOf("fundPwd" to fundPwd))

    /** Hides or shows the user's details; password is already encoded. */
    suspend fun hideInfo(password: String) = accountApi.hideInfo(mapOf("password" to password))

    /**
     * The two profile edits go through userApi; every other call here uses accountApi.
     */
    suspend fun updateNickName(nickName: String) = userApi.editNickName(mapOf("nickName" to nickName))

    suspend fun updateDateOfBirth(dateOfBirth: String) = userApi.editDateOfBirth(mapOf("dateOfBirth" to dateOfBirth))

    suspend fun getNotifications(isNotification: Boolean?) = accountApi.getNotifications(isNotification)

    suspend fun getPromoteNotice() = accountApi.getPromoteNotice()

    suspend fun sendUserVisitorData(input: VisitorDataInput) = accountApi.sendUserVisitorData(input)

    suspend fun sendGuestVisitorData(input: VisitorDataInput) = accountApi.sendGuestVisitorData(input)

    suspend fun sendSms(phone: String) = accountApi.sendSms(mapOf("phone" to phone))

    /**
     * The captcha check travels with the request: identity and code go under validCodeIdentity and
     * validCode, next to the account.
     */
    suspend fun sendOtp(validAccount: String, identity: String, code: String) =
        accountApi.sendOtp(mapOf("account" to validAccount, "validCodeIdentity" to identity, "validCode" to code))

    /**
     * checkOtp and checkOtpForResetPassword send the same body and differ only in the endpoint.
     */
    suspend fun checkOtp(validAccount: String, securityCode: String) =
        accountApi.checkOtp(mapOf("account" to validAccount, "securityCode" to securityCode))

    suspend fun checkOtpForResetPassword(validAccount: String, securityCode: String) =
        accountApi.checkOtpForResetPassword(mapOf("account" to validAccount, "securityCode" to securityCode))

    suspend fun resetPassword(password: String, phone: String) =
        accountApi.resetPassword(mapOf("password" to password, "phone" to phone))

    /**
     * validAccount is sent under the key phone, unlike checkOtp, which sends it under account.
     */
    suspend fun changeVerifiedPhone(validAccount: String, securityCode: String) =
        accountApi.changeVerifiedPhone(mapOf("phone" to validAccount, "securityCode" to securityCode))

    suspend fun verifyThirdLoginChannel(input: VerifyThirdLoginInput) = accountApi.verifyThirdLoginChannel(input)

    suspend fun bindingThirdChannel(input: BindingThirdChannelInput) = accountApi.bindingThirdChannel(input)
}
