package navigation

import android.app.Activity
import android.content.Context
import android.content.Intent
import app.common.LoadingHelper
import app.common.NavigationHelper
import org.sytavik.wbpalmstar.uex11818.base.data.manager.LoginManager
import org.sytavik.wbpalmstar.uex11818.base.ui.normal.money.withdraw.WithdrawActivity

/** Opens the wallet's pages: deposit and withdraw (a visitor is sent to the login screen first). */
object WalletNavigator {

    fun openRecharge(context: Context) = LoadingHelper.showRecharge(context)

    fun openDeposit(context: Context) = openRecharge(context)

    /** The withdraw page, on the accounts of [type] ("bankCard", "ewallet", "crypto", "c2cWallet") when given. */
    fun openWithdraw(context: Context, type: String? = null) {
        if (!LoginManager.isLogin()) {
            NavigationHelper.openLogin(context, true)
            return
        }
        val intent = Intent(context, WithdrawActivity::class.java).putExtra(WithdrawActivity.KEY_TYPE, type)
        if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }
}
