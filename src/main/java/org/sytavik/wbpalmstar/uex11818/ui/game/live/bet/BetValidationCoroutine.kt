/*
 * Runs the last checks before chasing numbers. The balance must cover the total stake, and the
 * stake must not exceed the play's maximum. A failure is shown through the host activity if it is
 * an ErrorDisplayHost; otherwise nothing is shown. On success it starts LiveChaseNumberActivity
 * with the bet details as extras.
 */
package org.sytavik.wbpalmstar.uex11818.ui.game.live.bet

import android.content.Intent
import app.base.ErrorDisplayHost
import org.sytavik.wbpalmstar.uex11818.base.data.manager.AppConfigManager
import org.sytavik.wbpalmstar.uex11818.base.data.manager.UserDataManager
import org.sytavik.wbpalmstar.uex11818.model.data.LiveGameSubPlayData
import org.sytavik.wbpalmstar.uex11818.ui.game.live.chase_number.LiveChaseNumberActivity
import wm.StringRes
import app.common.MoneyFormatter

suspend fun betValidation(
    totalBetMoney: Double,
    fragment: BottomBetFragment,
    maxMoney: Double?,
    betAmountNum: Int?,
    minFirstStrokeMoney: Double,
    data: LiveGameSubPlayData
) {
        // The balance check comes first, so it wins when both checks fail. For example, a balance
        // of 50 and a total of 80 gives -30, which means insufficient balance. A null maxMoney
        // counts as 0, so any positive total is then reported as over the maximum.
        if (UserDataManager.getMoney() - totalBetMoney < 0) {
            (fragment.activity as? ErrorDisplayHost)?.showError(fragment.getString(StringRes.insufficientBalance))
        } else if (totalBetMoney > (maxMoney ?: 0.0)) {
            (fragment.activity as? ErrorDisplayHost)?.showError(
                fragment.getString(StringRes.maxBetAmountExceeded) + " " + MoneyFormatter.format(maxMoney ?: 0.0) + " " + 
                AppConfigManager.getCurrency()
            )
        } else {
            // The activity reads these extra keys, so their names must match its side.
            val intent = Intent(fragment.context, LiveChaseNumberActivity::class.java)
            intent.putExtra("bet_amount_num", betAmountNum)
            intent.putExtra("min_money_each_stroke", minFirstStrokeMoney)
            intent.putExtra("play_cate_code", data.playCateCode)
            intent.putExtra("play_code", data.playCode)
            // Only the first bet info is sent, so betInfoList must not be empty here.
            intent.putExtra("bet_info", data.betInfoList[0])
            fragment.startActivity(intent)
    }
}
