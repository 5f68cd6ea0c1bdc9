/*
 * Builds one draggable button from a list of FabItem entries: a toggle that shows or hides a
 * column of entry buttons, each tap routed by item type to a listener set from outside or to the
 * game page. setupDefaultFab must run first, because setupQuickDeposit and refreshFavourite find
 * their buttons in that column by tag. The stored item list also decides, through setFABShow,
 * whether the button may show at all.
 */
package org.sytavik.wbpalmstar.uex11818.base.ui.common.component.floating_button

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.isVisible
import com.fuzh.vnsx3.vnsxv3.R
import display.DensityUtils
import kotlin.math.roundToInt
import org.sytavik.wbpalmstar.uex11818.base.data.manager.AppConfigManager
import org.sytavik.wbpalmstar.uex11818.base.data.manager.GameConfigManager
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.vietnam.NavGameInfoOutput
import org.sytavik.wbpalmstar.uex11818.base.fastrecharge.EasyPayOutput
import org.sytavik.wbpalmstar.uex11818.base.interfaces.eventBus.NavPage
import app.common.NavigationHelper

/**
 * The combined floating button: a toggle that opens a column of entries (customer service,
 * roulette, quick deposit, the custom links, games).
 */
class HomeCombineFab @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : DraggableFabLayout(context, attrs) {

    private var onCskh: () -> Unit = {}
    private var onRoulette: () -> Unit = {}
    private var onQuickDeposit: (EasyPayOutput) -> Unit = {}
    private var onCustomOutWeb: (String) -> Unit = {}
    /**
     * Column that holds the entry buttons, aligned to the end; its visibility is the expanded
     * state that isExpanded reads and the toggle flips.
     */
    private val entries = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL; gravity = Gravity.END }
    private var quickDeposit: EasyPayOutput? = null
    private var items: List<FabItem> = emptyList()

    fun setOnCskhListener(listener: () -> Unit) {
        onCskh = listener
    }

    fun setOnRouletteListener(listener: () -> Unit) {
        onRoulette = listener
    }

    fun setOnQuickDepositListener(listener: (EasyPayOutput) -> Unit) {
        onQuickDeposit = listener
    }

    fun setOnCustomOutWebListener(listener: (String) -> Unit) {
        onCustomOutWeb = listener
    }

    val isExpanded: Boolean get() = entries.isVisible

    fun collapse() {
        entries.isVisible = false
    }

    /** Builds the toggle and one entry per item; an empty list leaves the button hidden. */
    fun setupDefaultFab(menuList: List<FabItem>) {
        items = menuList
        fab.removeAllViews()
        // For an empty list, fab is only cleared, and setFABShow(true) becomes a hide through the
        // override below, so the button stays hidden.
        if (menuList.isEmpty()) {
            setFABShow(true)
            return
        }
        // The column goes into fab before the toggle and starts collapsed. The visibility updates
        // run only after the entries exist, because they search the column's children.
        fab.addView(entries)
        entries.isVisible = false
        menuList.forEach { item -> addEntry(item) }
        addButton(context.getString(R.string.home_fab_menu), "toggle") { entries.isVisible = !entries.isVisible }
        updateQuickDeposit()
        refreshFavourite()
        setFABShow(true)
    }

    private fun addEntry(item: FabItem) {
        // A title on the item wins; otherwise each type has its own string, and a custom link with
        // no title shows its URL.
        val title = item.title ?: when (item.type) {
            FabItem.Type.CSKH -> context.getString(R.string.contact)
            FabItem.Type.ROULETTE -> context.getString(R.string.home_fab_roulette)
            FabItem.Type.QUICK_DEPOSIT -> context.getString(R.string.home_fab_quick_deposit)
            FabItem.Type.GAME -> context.getString(R.string.home_fab_games)
            FabItem.Type.CUSTOM_OUT_WEB -> item.url.orEmpty()
        }
        val button = addButton(title, item) { onEntry(item) }
        // The button is taken out of fab and put into the column with its own layout params.
        fab.removeView(button)
        entries.addView(button, button.layoutParams)
    }

    private fun onEntry(item: FabItem) {
        when (item.type) {
            FabItem.Type.CSKH -> onCskh()
            FabItem.Type.ROULETTE -> onRoulette()
            FabItem.Type.QUICK_DEPOSIT -> quickDeposit?.let(onQuickDeposit)
            FabItem.Type.CUSTOM_OUT_WEB -> item.url?.let(onCustomOutWeb)
            FabItem.Type.GAME -> {
                collapse()
                // Opens the first of gameEntries, which is the last-played game when it is still
                // an open mini game; nothing happens when there are none.
                gameEntries().firstOrNull()?.let { openGame(it) }
            }
        }
    }

    /** The quick-deposit entry shows only while a quick-deposit offer is loaded. */
    fun setupQuickDeposit(output: EasyPayOutput?) {
        quickDeposit = output
        updateQuickDeposit()
    }

    private fun updateQuickDeposit() {
        entryFor(FabItem.Type.QUICK_DEPOSIT)?.isVisible = quickDeposit != null
    }

    /** Reloads the games entry: it shows while there is a game to recommend. */
    fun refreshFavourite() {
        entryFor(FabItem.Type.GAME)?.isVisible = gameEntries().isNotEmpty()
    }

    private fun gameEntries(): List<NavGameInfoOutput.Game> {
        // Only games with isMiniGame == 1 and open == 1 count, and no loaded data gives an empty
        // list. Sorting on the boolean puts the last-played game first and keeps the others in
        // order: A, B, C with last C gives C, A, B, then at most four are kept.
        val games = GameConfigManager.navGameInfoData?.games.orEmpty().filter { it.isMiniGame == 1 && it.open == 1 }
        val recommended = GameConfigManager.lastGameCode
        return games.sortedByDescending { it.code == recommended }.take(4)
    }

    private fun openGame(game: NavGameInfoOutput.Game) {
        // The code is stored before navigating, so the next gameEntries call puts this game first.
        GameConfigManager.setLastGameCode(game.code)
        NavigationHelper.navigate(context, NavPage.Main.LotteryGame())
    }

    /**
     * A child whose tag is not a FabItem never matches; with no match, the visibility updates
     * change nothing.
     */
    private fun entryFor(type: FabItem.Type): View? =
        (0 until entries.childCount).map { entries.getChildAt(it) }.firstOrNull { (it.tag as? FabItem)?.type == type }

    override fun setFABShow(isShow: Boolean) {
        // An empty item list hides the button even when asked to show; hiding also collapses the
        // column.
        super.setFABShow(isShow && items.isNotEmpty())
        if (!isShow) collapse()
    }
}
