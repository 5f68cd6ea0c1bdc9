/*
 * Builds the chip selector. It picks cell size, margins and the chip set by theme, routes taps
 * through BetAmountListener, and installs a BetChipsAdapter on the RecyclerView.
 */
package org.sytavik.wbpalmstar.uex11818.ui.game.live.bet

import android.graphics.Color
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.appearance.ThemeManager
import com.fuzh.vnsx3.vnsxv3.databinding.BottomBetBinding
import app.home3.DrawableRes
import app.common.DimenUtils

class SetupChipAdapterTask(
    private val view: View,
    private val recyclerView: RecyclerView,
    private val fragment: BottomBetFragment,
    private val bet: BottomBetBinding
) : Runnable {
    
    /**
     * The non-"cn" branch reads view.width and view.height, so this must run after layout. Before
     * that both are 0 and the cell sizes come out negative.
     */
    override fun run() {
        val cellWidth: Int
        val cellHeight: Int
        val gridLayoutMargin: Rect?
        
        if (ThemeManager.currentTheme() == "cn") {
            // The "cn" theme uses fixed 48x40dp cells. Its margin Rect is left 10, top 8, right 10
            // and bottom 12 dp.
            cellWidth = DimenUtils.dp(48)
            cellHeight = DimenUtils.dp(40)
            gridLayoutMargin = Rect(
                DimenUtils.dp(10),
                DimenUtils.dp(8),
                DimenUtils.dp(10),
                DimenUtils.dp(12)
            )
        } else {
            // Four cells share the width after 28dp is taken off. At density 1 and width 400px,
            // (400 - 28) / 4 = 93px per cell.
            cellWidth = ((view.width - DimenUtils.dp(28)) / 4f).toInt()
            cellHeight = view.height - DimenUtils.dp(12)
            // Other themes pass no margin to the adapter.
            gridLayoutMargin = null
        }
        
        // Each chip tap reaches BottomBetFragment.placeBet with that chip's amount.
        val betAmountListener = BetAmountListener(fragment, bet)
        val chipAdapter = BetChipsAdapter(cellWidth, cellHeight, gridLayoutMargin, betAmountListener)
        
        // The "cn" theme offers eight colored, labelled chips from 1 to 50000, with 10000 and
        // 50000 labelled "1W" and "5W". Other themes get four icon-only chips worth 1, 3, 5 and
        // 10.
        val chips = if (ThemeManager.currentTheme() == "cn") {
            listOf(
                BetChipsAdapter.BetChipData(1, DrawableRes.ic_chip_1, "1", Color.parseColor("#098AF5")),
                BetChipsAdapter.BetChipData(10, DrawableRes.ic_chip_10, "10", Color.parseColor("#7743FF")),
                BetChipsAdapter.BetChipData(100, DrawableRes.ic_chip_100, "100", Color.parseColor("#FB6D81")),
                BetChipsAdapter.BetChipData(500, DrawableRes.ic_chip_500, "500", Color.parseColor("#FF9E00")),
                BetChipsAdapter.BetChipData(1000, DrawableRes.ic_chip_1000, "1000", Color.parseColor("#34CB4A")),
                BetChipsAdapter.BetChipData(5000, DrawableRes.ic_chip_5000, "5000", Color.parseColor("#47363F")),
                BetChipsAdapter.BetChipData(10000, DrawableRes.ic_chip_1w, "1W", Color.parseColor("#AB29BC")),
                BetChipsAdapter.BetChipData(50000, DrawableRes.ic_chip_5w, "5W", Color.parseColor("#FF4B4B"))
            )
        } else {
            listOf(
                BetChipsAdapter.BetChipData(1, DrawableRes.ic_chip_en_1),
                BetChipsAdapter.BetChipData(3, DrawableRes.ic_chip_en_3),
                BetChipsAdapter.BetChipData(5, DrawableRes.ic_chip_en_5),
                BetChipsAdapter.BetChipData(10, DrawableRes.ic_chip_en_10)
            )
        }
        // The chips are loaded before the adapter is attached, so the first binding already has
        // the full list.
        chipAdapter.replaceChips(chips)
        recyclerView.adapter = chipAdapter
    }
}
