package org.sytavik.wbpalmstar.uex11818.ui.game.live.chase_number

import android.os.Bundle
import lanbezo.zywx.wbpalmstar.uex11818.ui.normal.game.bet._chase_number.GameVietnamBetChaseNumberActivity
import org.sytavik.wbpalmstar.uex11818.base.data.manager.GameConfigManager
import org.sytavik.wbpalmstar.uex11818.base.data.manager.PlayManager
import org.sytavik.wbpalmstar.uex11818.base.data.manager.VietnamGameManager

/**
 * The chase-number page of a live game's bet: the live bet panel opens it with the bet's count
 * ("bet_amount_num"), the least stake of one bet ("min_money_each_stroke"), its play
 * ("play_cate_code", "play_code") and content ("bet_info"); the plan and its placing are the
 * lottery chase page's, over the game being played.
 */
class LiveChaseNumberActivity : GameVietnamBetChaseNumberActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        val count = ((intent.getSerializableExtra("bet_amount_num") as? Int) ?: 1).toLong().coerceAtLeast(1L)
        val money = intent.getDoubleExtra("min_money_each_stroke", 0.0).toLong().coerceAtLeast(1L)
        val playCode = intent.getStringExtra("play_code").orEmpty()
        val betInfo = intent.getStringExtra("bet_info").orEmpty()
        val play = PlayManager.getPlayQuotaComDataByGameCode(GameConfigManager.lastGameCode, intent.getStringExtra("play_cate_code"), playCode)
        val index = play?.plays.orEmpty().split(",").indexOf(betInfo).coerceAtLeast(0)
        val odds = play?.odds.orEmpty().split(",").let { it.getOrNull(index) ?: it.firstOrNull() }?.toDoubleOrNull() ?: 0.0
        betAmount = money * count
        winAmount = (money * odds).toLong()
        VietnamGameManager.betAmountNum = count
        VietnamGameManager.minMoneyEachChase = money
        GameConfigManager.nowGameData = playCode to GameConfigManager.NowSubPlay(betInfo)
        if (!intent.hasExtra(KEY_TITLE)) {
            intent.putExtra(KEY_TITLE, GameConfigManager.getGameDataByCode(GameConfigManager.lastGameCode)?.name.orEmpty())
        }
        super.onCreate(savedInstanceState)
    }
}
