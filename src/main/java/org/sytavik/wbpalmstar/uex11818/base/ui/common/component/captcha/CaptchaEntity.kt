package org.sytavik.wbpalmstar.uex11818.base.ui.common.component.captcha

import app.appearance.ThemeManager
import org.sytavik.wbpalmstar.uex11818.base.data.manager.AppConfigManager
import org.sytavik.wbpalmstar.uex11818.base.data.remote.request.CaptchaVerifyInput

/** A solved captcha: the random string and the ticket the captcha service gave for it. */
class CaptchaEntity(val randstr: String, val ticket: String) {

    /** The check the app asks its server for (captcha app id and platform from the config and theme). */
    fun toVerifyInput(): CaptchaVerifyInput = CaptchaVerifyInput().also {
        it.captchaAppId = AppConfigManager.appConfig.captchaAppId
        it.platformCode = ThemeManager.getDevCode()
        it.randstr = randstr
        it.ticket = ticket
    }
}
