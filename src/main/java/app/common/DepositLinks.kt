package app.common

import android.content.Context
import android.content.Intent
import org.sytavik.wbpalmstar.uex11818.base.interfaces.eventBus.NavPage

/** Opens the recharge records (the wallet records page on its recharge tab). */
fun Context.openDepositRecord() {
    val intent = Intent().setClassName(this, DEPOSIT_RECORD_ACTIVITY)
        .putExtra("key-page-type", NavPage.Companion.WalletRecordPage.RECHARGE)
    if (this !is android.app.Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    startActivity(intent)
}

private const val DEPOSIT_RECORD_ACTIVITY = "org.sytavik.wbpalmstar.uex11818.base.ui.normal.money.history.MoneyHistoryActivity"

/** Reports a deposit order made to the attribution service. */
fun trackDepositSuccess() = AppsFlyerEvents.logDeposit()
