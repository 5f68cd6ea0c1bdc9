/*
 * Each function takes a Context and starts one activity. Results and chase detail build an
 * explicit Intent, while records and chase both go through BetRecordActivity.start and differ only
 * in the BettingRecordType they pass.
 */
package app.game.bet

import android.content.Context
import android.content.Intent
import lanbezo.zywx.wbpalmstar.uex11818.interfaces.eventBus.BettingRecordType
import lanbezo.zywx.wbpalmstar.uex11818.ui.common.page.menu.bet_result.GameVietnamLotteryResultActivity
import lanbezo.zywx.wbpalmstar.uex11818.ui.common.page.menu.chase_record_detail.ChaseRecordDetailActivity
import org.sytavik.wbpalmstar.uex11818.base.ui.common.page.bet_record.BetRecordActivity

/** The pages the lottery page's bar opens: draw results, bet records, chase records. */
object LotteryPages {
    fun openResults(context: Context) =
        context.startActivity(Intent(context, GameVietnamLotteryResultActivity::class.java))

    fun openRecords(context: Context) = BetRecordActivity.start(context, BettingRecordType.Unsettle)

    fun openChase(context: Context) = BetRecordActivity.start(context, BettingRecordType.Chase)

    /**
     * The chase id travels as a Long extra under the key "chase-id", so the detail activity must
     * read it with that key and type.
     */
    fun openChaseDetail(context: Context, chaseId: Long) =
        context.startActivity(Intent(context, ChaseRecordDetailActivity::class.java).putExtra("chase-id", chaseId))
}
