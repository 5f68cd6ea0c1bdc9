/*
 * Supplies the SMS resend lock time in seconds from app config; missing, non-numeric or negative
 * values fall back to 60, while 0 is kept as is.
 */
package lanbezo.zywx.wbpalmstar.uex11818.ui.normal.mine.change_password

import org.sytavik.wbpalmstar.uex11818.base.data.manager.AppConfigManager

internal object ResendLockTimeProvider : () -> Int {
    override fun invoke(): Int {
        val lockTime = AppConfigManager.getAppConfig().smsResendButtonLockTime?.toIntOrNull()
        return if (lockTime == null || lockTime <= -1) 60 else lockTime
    }
}
