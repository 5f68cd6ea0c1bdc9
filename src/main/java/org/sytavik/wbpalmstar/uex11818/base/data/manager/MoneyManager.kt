package org.sytavik.wbpalmstar.uex11818.base.data.manager

import android.annotation.SuppressLint
import app.appearance.ThemeManager
import com.fuzh.vnsx3.vnsxv3.R
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.vietnam.RechargeConfigOutput

/** The deposit channels the last config load gave, and the labels and icons of money records. */
object MoneyManager {

    var rechargeConfig: RechargeConfigOutput.Data? = null
        @JvmName("assignRechargeConfig") set

    fun setRechargeConfig(config: RechargeConfigOutput.Data?) {
        rechargeConfig = config
    }

    /** The name of a payment type, or the type itself when the config does not list it. */
    fun getRechType(rechType: String?): String =
        rechargeConfig?.rechTypes?.firstOrNull { it.value == rechType }?.name ?: rechType.orEmpty()

    /** The deposit rule of a payment type: the remark of its first channel. */
    fun getRechRule(rechType: String?): String =
        rechargeConfig?.rechCfgs?.firstOrNull { it.rechType == rechType }?.remark.orEmpty()

    fun getMinMoney(config: RechargeConfigOutput.RechConfig?): Double = config?.minMoney ?: 0.0

    fun getMaxMoney(config: RechargeConfigOutput.RechConfig?): Double = config?.maxMoney ?: 0.0

    private fun statusText(status: Int?): String = ThemeManager.context.getString(
        when (status) {
            1 -> R.string.data_money_status_success
            2 -> R.string.data_money_status_failed
            else -> R.string.data_money_status_pending
        }
    )

    fun getRechargeStatus(status: Int?): String = statusText(status)

    fun getWithdrawStatus(checkStatus: Int?): String = statusText(checkStatus)

    /** The icon of a bank: drawable "ic_bank_<code>", else the general bank icon "ic_bank". */
    @SuppressLint("DiscouragedApi")
    fun getBankIcon(bankCode: String): Int {
        val context = ThemeManager.context
        val name = "ic_bank_" + bankCode.lowercase().replace(Regex("[^a-z0-9_]"), "_")
        return context.resources.getIdentifier(name, "drawable", context.packageName).takeIf { it != 0 }
            ?: context.resources.getIdentifier("ic_bank", "drawable", context.packageName)
    }

    /** The icon of a virtual currency account: drawable "ic_vc". */
    @SuppressLint("DiscouragedApi")
    fun getVcIcon(): Int {
        val context = ThemeManager.context
        return context.resources.getIdentifier("ic_vc", "drawable", context.packageName)
    }
}
