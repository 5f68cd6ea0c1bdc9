package app.game.bet

import android.content.Context
import android.content.Intent


/** The pages the lottery page's bar opens: draw results, bet records, chase records. */
object LotteryPages {
    fun openResults(context: Context) = Unit // TEMP
    fun openResultsX(context: Context) =
        Unit

    fun openRecords(context: Context) = Unit // TEMP

    fun openChase(context: Context) = Unit // TEMP
}
