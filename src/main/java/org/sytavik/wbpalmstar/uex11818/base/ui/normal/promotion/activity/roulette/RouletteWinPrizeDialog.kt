/*
 * Shows one win announcement in a dialog built entirely in code. setWinPrizeType and
 * setPrizeAmount store their value and call bind, which fills the title and amount views only once
 * onCreateView has created them, so the setters work before or after the dialog is shown. The type
 * and amount survive recreation through the instance state bundle and are restored in onCreate,
 * before the view is built. When the view is torn down for a reached-goal dialog outside a
 * configuration change, the close date is saved through PromotionManager.
 */
package org.sytavik.wbpalmstar.uex11818.base.ui.normal.promotion.activity.roulette

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import app.common.formatAmount
import org.sytavik.wbpalmstar.uex11818.base.R
import org.sytavik.wbpalmstar.uex11818.base.data.manager.AppConfigManager
import org.sytavik.wbpalmstar.uex11818.base.data.manager.PromotionManager

/**
 * The roulette page's win dialog: the prize just drawn ([WinPrizeType.PRIZE] with its amount), or
 * the reward reaching its goal ([WinPrizeType.REACHED_GOAL]; closing it keeps it away for the day).
 */
class RouletteWinPrizeDialog : DialogFragment() {

    private var winPrizeType = WinPrizeType.PRIZE
    private var prizeAmount = 0.0
    /**
     * Held only while the view exists; bind returns early while either is null, and onDestroyView
     * clears both so destroyed views are not kept.
     */
    private var title: TextView? = null
    private var amount: TextView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Only a recreated dialog has saved state; a new one keeps the defaults or whatever the
        // setters already stored.
        savedInstanceState?.let { state ->
            state.getString(KEY_WIN_PRIZE_TYPE)?.let { winPrizeType = WinPrizeType.valueOf(it) }
            // A missing key keeps the current amount instead of falling back to zero.
            prizeAmount = state.getDouble(KEY_PRIZE_AMOUNT, prizeAmount)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString(KEY_WIN_PRIZE_TYPE, winPrizeType.name)
        outState.putDouble(KEY_PRIZE_AMOUNT, prizeAmount)
    }

    /**
     * Safe to call before the view exists; the stored value is then shown by the bind at the end
     * of onCreateView.
     */
    fun setWinPrizeType(type: WinPrizeType) {
        winPrizeType = type
        bind()
    }

    fun setPrizeAmount(value: Double) {
        prizeAmount = value
        bind()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = inflater.context
        // 24 dp in pixels, e.g. density 2.0 gives 48 px around the content, and the confirm text
        // gets 24 px above and below.
        val padding = (24 * resources.displayMetrics.density).toInt()
        return LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER_HORIZONTAL
            setPadding(padding, padding, padding, padding)
            title = TextView(context).also { addView(it) }
            amount = TextView(context).apply { textSize = 24f }.also { addView(it) }
            addView(TextView(context).apply {
                setText(R.string.roulette_win_confirm)
                setPadding(padding, padding / 2, padding, padding / 2)
                setOnClickListener { dismiss() }
            })
            // Must run after title and amount are assigned, or bind would return without filling
            // them.
            bind()
        }
    }

    override fun onDestroyView() {
        // A configuration change destroys the view without the user closing the dialog, so the
        // date is saved only when the activity is not changing configurations; a PRIZE dialog
        // never saves it.
        if (winPrizeType == WinPrizeType.REACHED_GOAL && activity?.isChangingConfigurations != true) context?.let { PromotionManager.saveRouletteCloseDate(it) }
        title = null
        amount = null
        super.onDestroyView()
    }

    private fun bind() {
        val title = title ?: return
        val amount = amount ?: return
        if (winPrizeType == WinPrizeType.PRIZE) {
            title.setText(R.string.roulette_win_prize)
            // The currency sign is prefixed to the formatted amount with no space between them.
            amount.text = AppConfigManager.getCurrencySign() + prizeAmount.formatAmount()
            amount.visibility = View.VISIBLE
        } else {
            title.setText(R.string.roulette_reached_goal)
            amount.visibility = View.GONE
        }
    }

    private companion object {
        const val KEY_WIN_PRIZE_TYPE = "win_prize_type"
        const val KEY_PRIZE_AMOUNT = "prize_amount"
    }
}
