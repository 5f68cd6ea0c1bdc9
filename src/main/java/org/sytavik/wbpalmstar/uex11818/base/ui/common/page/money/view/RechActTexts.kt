package org.sytavik.wbpalmstar.uex11818.base.ui.common.page.money.view

import android.content.Context
import app.common.MoneyFormatter
import app.common.NumberStrings
import com.fuzh.vnsx3.vnsxv3.R
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.vietnam.RechargeConfigOutput.Prize
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.vietnam.RechargeConfigOutput.RechAct

/* The figures a deposit activity gives for an amount, as the promotion rows show them. */

private fun String?.number(): Double = NumberStrings.normalizeNumber(this).toDouble()

/** [percentage] percent of [amount], at most [max] (when set). */
private fun percentOf(amount: String, percentage: String?, max: String?): Double {
    val award = amount.number() * percentage.number() / 100
    val cap = max.number()
    return if (cap > 0 && award > cap) cap else award
}

/** The tier the promotion row shows for [amount]: the first, or the last later one whose requireAmount it reaches. */
private fun RechAct.tier(amount: String): Prize? =
    prizeList?.filterIndexed { index, prize -> index == 0 || amount.number() >= prize.requireAmount.number() }?.lastOrNull()

/**
 * The award for [amount]: that of the tier shown for it (an amount tier's rewardAmount, else its
 * rewardPercentage percent, at most its maxReward); with no tiers, awardPercentage percent, at most maxAward.
 */
fun RechAct.getAward(amount: String): String {
    val tier = tier(amount)
    val award = when {
        tier == null -> percentOf(amount, awardPercentage, maxAward)
        tier.rewardValueType == "1" || tier.rewardValueType == "4" -> tier.rewardAmount.number()
        else -> percentOf(amount, tier.rewardPercentage, tier.maxReward)
    }
    return MoneyFormatter.format(award)
}

private fun RechAct.awardValue(amount: String): Double = NumberStrings.normalizeNumber(getAward(amount)).toDouble()

/** Turnover of type 0: the amount and the award, times validCheckPercentage percent. */
fun RechAct.requiredBettingVolumeType1(amount: String): String =
    MoneyFormatter.format((amount.number() + awardValue(amount)) * validCheckPercentage.number() / 100)

/** Turnover of the other types: the award alone, times validCheckPercentage percent. */
fun RechAct.requiredBettingVolumeType2(amount: String): String =
    MoneyFormatter.format(awardValue(amount) * validCheckPercentage.number() / 100)

/** The fee of the activity in percent ("0" when it has none). */
fun RechAct.feePercentage(): String = MoneyFormatter.format(feePercentage.number())

/** The award steps of the activity, one line each ("100 ~ 500: 20"), or null when it has none. */
fun RechAct.betMoneySettings(context: Context): CharSequence? =
    betMoneySettings?.takeIf { it.isNotEmpty() }?.joinToString("\n") {
        context.getString(
            R.string.deposit_bet_money_setting,
            MoneyFormatter.format(it.minMoney), MoneyFormatter.format(it.maxMoney), MoneyFormatter.format(it.awardMoney)
        )
    }
