/*
 * Builds and runs a bottom navigation bar with one item per configured entry. Each item is tagged
 * with its entry value, and every later lookup, red dot, badge and click route matches on that
 * tag. bindView must run before any other override, because they all read the lateinit binding it
 * sets. For each item, loadNavIcon picks an icon path; the main entries wait for layout and then
 * let launchIconSetup choose between custom online images, a theme-specific rule and the standard
 * themed selector. A theme-config flag, read once and cached, decides whether the custom images
 * are tried at all.
 */
package app.nav

import kotlinx.coroutines.Dispatchers
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.core.view.children
import app.account.HostViewModel
import app.appearance.AppConfig
import app.appearance.ThemeManager
import app.common.ConfigLoader
import app.common.JumpUtil
import app.common.navigateTo
import app.common.openGameFirm
import app.common.openWebView
import app.databinding.NavBarBinding
import app.dialog.CustomDialog
import android.graphics.drawable.StateListDrawable
import fx.IoDispatcher
import util.JsonParser
import app.ext.applyNavigationStyle
import fx.launch
import app.ext.loadCustomIcon
import ext.loadDrawable
import ext.loadImage
import app.ext.loadSelector
import app.ext.loadSelectorWithCallback
import app.ext.viewLifecycleOwnerOrNull
import wm.StringRes
import display.DensityUtils
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.RequestManager
import java.io.File
import kotlin.math.roundToInt
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.sytavik.wbpalmstar.uex11818.base.data.enum_.BottomNavItems
import org.sytavik.wbpalmstar.uex11818.base.data.manager.AppConfigManager
import org.sytavik.wbpalmstar.uex11818.base.data.manager.GameConfigManager
import org.sytavik.wbpalmstar.uex11818.base.data.manager.OnlineResourceManager
import org.sytavik.wbpalmstar.uex11818.base.data.manager.addSkinColorSuffixWithNoFilter
import org.sytavik.wbpalmstar.uex11818.base.data.service.UserMessageService
import org.sytavik.wbpalmstar.uex11818.base.interfaces.eventBus.NavPage
import org.sytavik.wbpalmstar.uex11818.base.ui.normal.home.catePage.entity.HomeFirstLevelMenuCategory
import org.sytavik.wbpalmstar.uex11818.base.view.BaseNavigationBarManager
import org.sytavik.wbpalmstar.uex11818.origin_c.model.ThemeCConfigData

class BottomNavBar : BaseNavigationBarManager() {

    /**
     * Assigned only in bindView; calling clearItems, the red-dot setters or onNavClick before that
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var binding: NavBarBinding

    /**
     * Computed on first access and then cached for this object's lifetime, so later edits to the
     * theme config file are not seen; launchIconSetup and buildIconRequest both read it.
     */
    private val navBarEnabled: Boolean by lazy { readNavBarFlag() }

    /**
     * Three paths: custom online images when the flag is set, a custom selector for HOME only
     * under the "vnsxv3" theme, and otherwise the standard themed selector from loadIcon.
     */
    private fun launchIconSetup(view: ImageView, items: BottomNavItems) {
        view.launch(Dispatchers.Main + IoDispatcher) {
            val manager = OnlineResourceManager

            if (navBarEnabled) {
                // Requests the custom selected and default images; the callback gets null for each
                // one that could not be loaded. For HOME the paths are
                // "menu/navigation/ic_nav_home" and "menu/navigation/ic_nav_home_default".
                view.loadSelectorWithCallback(
                    manager.customOnlineRes(
                        "menu/navigation/ic_nav_" + items.name.lowercase()
                    ),
                    manager.customOnlineRes(
                        "menu/navigation/ic_nav_" + items.name.lowercase() + "_default"
                    )
                ) { selectedDrawable, defaultDrawable ->
                    if (selectedDrawable == null && defaultDrawable == null) {
                        // Neither custom image exists, so the whole icon falls back to the themed
                        // pair.
                        loadIcon(view, items)
                    } else {
                        // At least one custom image exists, and the missing half is filled from
                        // the themed resources. If the view has no lifecycle owner, this block
                        // does not run and no drawable is set here.
                        view.viewLifecycleOwnerOrNull()?.launch(Dispatchers.Default + IoDispatcher) {

                            // The unselected image falls back to the themed "_default" name.
                            val finalDefault = if (defaultDrawable == null) {
                                view.context.loadDrawable(
                                    OnlineResourceManager.onlineRes(
                                        theme = ThemeManager.appearanceStyle(),
                                        res = "menu/navigation" + AppConfig.resourcePathSuffix(),
                                        drawableName = "ic_nav_" + items.name.lowercase() + "_default"
                                    )
                                )
                            } else defaultDrawable

                            // The selected image falls back to the themed name with the skin-color
                            // suffix, the same name loadIcon uses.
                            val finalSelected = if (selectedDrawable == null) {
                                view.context.loadDrawable(
                                    OnlineResourceManager.onlineRes(
                                        theme = ThemeManager.appearanceStyle(),
                                        res = "menu/navigation" + AppConfig.resourcePathSuffix(),
                                        drawableName = ("ic_nav_" + items.name.lowercase())
                                            .addSkinColorSuffixWithNoFilter(),
                                    )
                                )
                            } else selectedDrawable

                            // The two state sets are mutually exclusive (not selected / selected),
                            // so the item's selection state alone picks the image.
                            val stateDrawable = StateListDrawable()
                            stateDrawable.addState(
                                intArrayOf(-android.R.attr.state_selected),
                                finalDefault
                            )
                            stateDrawable.addState(
                                intArrayOf(android.R.attr.state_selected),
                                finalSelected
                            )
                            // The drawable is built off the main thread, but the ImageView may
                            // only be touched on the main thread.
                            withContext(Dispatchers.Main) { view.setImageDrawable(stateDrawable) }
                        }
                    }
                }
            } else if (ThemeManager.themeName() == "vnsxv3") {
                if (items == BottomNavItems.HOME) {
                    view.loadSelector(
                        manager.customOnlineRes(
                            "menu/navigation/ic_nav_" + items.name.lowercase()
                        ),
                        manager.customOnlineRes(
                            "menu/navigation/ic_nav_" + items.name.lowercase() + "_default"
                        )
                    )
                } else {
                    loadIcon(view, items)
                }
            } else {
                loadIcon(view, items)
            }
        }
    }

    /**
     * s is the entry value from config; a name fromName does not recognise returns here, leaving
     * the icon empty.
     */
    private fun loadNavIcon(view: ImageView, s: String) {
        val items = BottomNavItems.fromName(s) ?: return

        when (items) {
            BottomNavItems.HOME,
            BottomNavItems.MINE,
            BottomNavItems.DZ,
            BottomNavItems.ONSEXY,
            BottomNavItems.FUNDS,
            BottomNavItems.DISCOVER -> {
                // Setup waits until the view has finished a layout pass. The listener removes
                // itself on its first call, so setup runs once for each view.
                if (!view.isLaidOut || view.isLayoutRequested) {
                    view.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                        override fun onLayoutChange(
                            v: View,
                            left: Int,
                            top: Int,
                            right: Int,
                            bottom: Int,
                            oldLeft: Int,
                            oldTop: Int,
                            oldRight: Int,
                            oldBottom: Int
                        ) {
                            v.removeOnLayoutChangeListener(this)
                            launchIconSetup(view, items)
                        }
                    })
                } else {
                    launchIconSetup(view, items)
                }
            }

            else -> view.loadCustomIcon(
                loadDefault = { loadDefaultIcon(view, items) },
                buildOnline = { glide -> buildIconRequest(this, items, glide) }
            )
        }
    }

    /**
     * Rounds only the top two corners: cornerRadii holds x/y pairs for top-left, top-right,
     * bottom-right and bottom-left. The bar has a thin light stroke on a white fill.
     */
    override fun bindView(view: View) {
        binding = NavBarBinding.bind(view).apply {
            container.applyNavigationStyle(style = AppConfig.navigationStyle())
            // radius uses Int.dp (Float, for cornerRadii) and strokeWidth uses Double.dp (Int, for
            // setStroke). At density 2.0 that gives 24f and round(1.6) = 2; at density 1.0 the 0.8
            // px stroke is raised to 1.
            val radius = 12.dp
            val strokeWidth = 0.8.dp
            val background = GradientDrawable().apply {
                shape = GradientDrawable.RECTANGLE
                cornerRadii = floatArrayOf(
                    radius,
                    radius,
                    radius,
                    radius,
                    0f,
                    0f,
                    0f,
                    0f
                )
                setStroke(strokeWidth, Color.parseColor("#EBEEF7"))
                setColor(Color.WHITE)
            }
            container.background = background
        }
    }

    /**
     * Rebuilds the bar rather than only clearing it: it removes every child, then adds one
     * equal-weight item per entry in AppConfigManager.bottomNavItems. A null list leaves the bar
     * empty.
     */
    override fun clearItems() {
        if (binding.container.childCount != 0) {
            binding.container.removeAllViews()
        }
        AppConfigManager.bottomNavItems?.forEach { allItem ->
            NavItemView(binding.container.context).apply {
                layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT
                ).apply { weight = 1f }
                // The entry value stored here is the key every lookup, red-dot setter and
                // onNavClick matches against.
                tag = allItem.value
                // A stringResId of 0 means the entry's own entranceName is shown; an unrecognised
                // value gives an empty title.
                title = BottomNavItems.fromName(allItem.value)
                    ?.let { if (it.stringResId == 0) allItem.entranceName else context.getString(it.stringResId) }
                    .orEmpty()
                loadNavIcon(iconView, allItem.value)
                setTextSize(11f)
            }.let { navItem ->
                binding.container.addView(navItem)
                // Runs after each item is added, so a MINE item picks up the current red-dot value
                // as soon as it exists.
                this@BottomNavBar.setMineRedDot(UserMessageService.showMineRedPointFlow.value)
            }
        }
    }

    /**
     * The safe cast skips any child that is not a NavItemView.
     */
    override fun hasItem(name: String): Boolean {
        return binding.container.children.any {
            (it as? NavItemView)?.tag == name
        }
    }

    override fun deselectAll() {
        binding.container.children.forEach {
            (it as? NavItemView)?.setSelect(false)
        }
    }

    /**
     * This and the other red-dot setters cast every child to NavItemView without a check, so any
     * child of another type throws ClassCastException. Only the item tagged "QUEST" is changed.
     */
    override fun setQuestRedDot(subtle: Boolean) {
        binding.container.children.forEach {
            val item = it as NavItemView
            if (item.tag == "QUEST") {
                item.showRedDot(subtle)
            }
        }
    }

    override fun selectItem(name: String) {
        binding.container.children
            .firstOrNull { (it as? NavItemView)?.tag == name }
            ?.let { (it as NavItemView).setSelect(true) }
    }

    /**
     * Also called from clearItems each time an item is added.
     */
    override fun setMineRedDot(show: Boolean) {
        binding.container.children.forEach {
            val item = it as NavItemView
            if (item.tag == "MINE") {
                item.showRedDot(show)
            }
        }
    }

    override fun setNoticeRedDot(subtle: Boolean) {
        binding.container.children.forEach {
            val item = it as NavItemView
            if (item.tag == "NOTICE") {
                item.showRedDot(subtle)
            }
        }
    }

    override fun setProductRedDot(subtle: Boolean) {
        binding.container.children.forEach {
            val item = it as NavItemView
            if (item.tag == "PRODUCT") {
                item.showRedDot(subtle)
            }
        }
    }

    override fun setPromotionRedDot(subtle: Boolean) {
        binding.container.children.forEach {
            val item = it as NavItemView
            if (item.tag == "PROMOTIONS") {
                item.showRedDot(subtle)
            }
        }
    }

    /**
     * children is a lazy Sequence, so casting stops at the first "DISCOVER" item; with no such
     * item, nothing happens.
     */
    override fun setDiscoverBadge(count: Int) {
        binding.container.children
            .map { it as NavItemView }
            .firstOrNull { it.tag == "DISCOVER" }
            ?.setReadCount(count)
    }

    /**
     * A count of zero or less hides the dot; the number itself is not shown.
     */
    override fun setChatUnreadCount(count: Int) {
        binding.container.children
            .map { it as NavItemView }
            .firstOrNull { it.tag == "CHAT" }
            ?.showRedDot(count > 0)
    }

    /**
     * The tag is read from the clicked view's parent, so the view must be a child of a
     * NavItemView. Any other parent gives a null tag and falls to the else branch, which opens the
     * default Home.
     */
    override fun onNavClick(view: View) {
        val context = view.context
        when (val tag = (view.parent as? NavItemView)?.tag) {
            "HOME" -> {
                // setAdditionalSelection is called for the entries that open a main page (HOME,
                // MINE, FUNDS, DZ, ONSEXY, DISCOVER). The other branches skip it.
                setAdditionalSelection(BaseNavigationBarManager.AdditionalSelectionType.HOME)
                context.navigateTo(
                    NavPage.Main.Home(
                        HomeFirstLevelMenuCategory.Main.HOME(true)
                    )
                )
            }

            "MINE" -> {
                setAdditionalSelection(BaseNavigationBarManager.AdditionalSelectionType.MINE)
                context.navigateTo(NavPage.Main.Mine)
            }

            "FUNDS" -> {
                setAdditionalSelection(BaseNavigationBarManager.AdditionalSelectionType.FUND)
                context.navigateTo(NavPage.Main.Fund)
            }

            "LOTTERY" -> {
                // The first argument is true only when the LOTTERY entry exists and its
                // historyStatus equals 1; a missing entry gives false.
                context.navigateTo(
                    NavPage.Main.LotteryGame(
                        AppConfigManager.bottomNavItems?.firstOrNull {
                            it.value == "LOTTERY"
                        }?.historyStatus == 1,
                        true
                    )
                )
            }

            "MINIGAME" -> {
                // If there is no MINIGAME entry or its gameId is null, the click does nothing. A
                // valid game records its game code and opens the lottery page; an invalid one
                // shows a dialog instead.
                AppConfigManager.bottomNavItems?.firstOrNull {
                    it.value == "MINIGAME"
                }?.let {
                    it.gameId?.toString()?.let { gameId ->
                        if (GameConfigManager.isValidGame(
                                GameConfigManager.getPlayDataGameByGameId(gameId)
                            )
                        ) {
                            it.gameId?.let { gameId ->
                                GameConfigManager.setLastGameCode(
                                    GameConfigManager.getGameCodeByGameId(gameId.toLong())
                                )
                                context.navigateTo(NavPage.Main.LotteryGame())
                            }
                        } else {
                            CustomDialog(context).apply {
                                setTitleText(context.getString(StringRes.invalid_game_title))
                                setMessage(context.getString(StringRes.invalid_game_message))
                                setNegativeText(null)
                            }.show()
                        }
                    }
                }
            }

            "CHAT" -> {
                context.navigateTo(NavPage.Others.Chat)
            }

            "LIVE" -> {
                openThirdGameFirm(view, "LIVE")
            }

            "SP" -> {
                openThirdGameFirm(view, "SP")
            }

            "BINGO" -> {
                openThirdGameFirm(view, "BINGO")
            }

            "PROMOTIONS" -> {
                context.navigateTo(NavPage.Others.Promotion)
            }

            "DZ" -> {
                setAdditionalSelection(BaseNavigationBarManager.AdditionalSelectionType.DZ_LOBBY)
                val dzItem = AppConfigManager.bottomNavItems?.firstOrNull { it.value == "DZ" }
                val firmType = dzItem?.firmType
                val firmCode = dzItem?.firmCode
                context.navigateTo(
                    NavPage.Main.Home(HomeFirstLevelMenuCategory.Main.DZ_LOBBY(firmType, firmCode))
                )
            }

            "AGENT" -> {
                context.navigateTo(NavPage.Others.RegisterAgentRule)
            }

            "MARKETING" -> {
                context.navigateTo(NavPage.Others.Marketing)
            }

            "VIP" -> {
                context.navigateTo(NavPage.Others.Vip)
            }

            "QUEST" -> {
                context.navigateTo(NavPage.Others.Quest)
            }

            "PRODUCT" -> {
                context.navigateTo(NavPage.Others.Product)
            }

            "NOTICE" -> {
                context.navigateTo(NavPage.Others.Notice)
            }

            "TG", "FB" -> {
                JumpUtil.openUrl(
                    binding.root.context,
                    AppConfigManager.bottomNavItems
                        ?.firstOrNull {
                            it.value == tag
                        }
                        ?.url
                )
            }

            "SPONSOR" -> {
                // An unset sponsor URL is passed as an empty string.
                context.openWebView(
                    AppConfigManager.appConfig
                        .sponsorUrlForPc.orEmpty(),
                    context.getString(BottomNavItems.SPONSOR.stringResId)
                )
            }

            "CUSTOMER" -> {
                context.navigateTo(NavPage.Others.CustomerService)
            }

            "ONSEXY" -> {
                setAdditionalSelection(BaseNavigationBarManager.AdditionalSelectionType.CASINO_LOBBY)
                context.navigateTo(
                    NavPage.Main.Home(HomeFirstLevelMenuCategory.GameMenu.ONSEXY)
                )
            }

            "DISCOVER" -> {
                setAdditionalSelection(BaseNavigationBarManager.AdditionalSelectionType.DISCOVERY_LOBBY)
                context.navigateTo(NavPage.Main.Discovery(true))
            }

            else -> {
                context.navigateTo(NavPage.Main.Home())
            }
        }
    }

    /**
     * Density-scaled pixels as a Float, e.g. 12 at density 3.0 gives 36f.
     */
    private val Int.dp: Float
        get() = DensityUtils.density() * this.toFloat()

    // Pixel sizes between 0 and 1 are raised to 1 before rounding.
    private val Double.dp: Int
        get() = (DensityUtils.density() * this)
            .let { if (it > 0.0 && it < 1.0) 1.0 else it }
            .roundToInt()

    /**
     * The entry's firmCode is used as the key into gameFirmMap. A missing entry, missing data or
     * missing key passes null to openGameFirm.
     */
    private fun openThirdGameFirm(view: View, firm: String) {
        val gameItem = AppConfigManager.bottomNavItems?.find { it.value == firm }
        val firmData = GameConfigManager.thirdGameData?.gameFirmMap?.get(gameItem?.firmCode)
        view.context.openGameFirm(
            firmData
        )
    }

    companion object {

        /**
         * Returns true only when the config file is present, its text is not blank, and the parsed
         * data has navigationBar set to true; every other case gives false.
         */
        fun readNavBarFlag(): Boolean {
            val file = HostViewModel.themeConfigFile().value as File? ?: return false
            val raw = ConfigLoader.readFile(file).let { text ->
                if (text.isBlank()) null else JsonParser.fromJson(
                    text,
                    AppConfig.gson(),
                    ThemeCConfigData::class.java
                )
            }
            return raw?.navigationBar == true
        }

        /**
         * Loads only the themed unselected image, with no selector.
         */
        fun loadDefaultIcon(view: ImageView, items: BottomNavItems) {
            view.loadImage(
                OnlineResourceManager.onlineRes(
                    theme = ThemeManager.appearanceStyle(),
                    res = "menu/navigation" + AppConfig.resourcePathSuffix(),
                    drawableName = "ic_nav_" + items.name.lowercase() + "_default"
                )
            )
        }

        /**
         * Builds a request for the unselected image only, from the custom path when the flag is
         * set and from the themed path otherwise.
         */
        fun buildIconRequest(
            bar: BottomNavBar,
            items: BottomNavItems,
            glide: RequestManager
        ): RequestBuilder<Drawable> {
            return glide.load(
                if (bar.navBarEnabled) {
                    OnlineResourceManager.customOnlineRes(
                        "menu/navigation/ic_nav_" + items.name.lowercase() + "_default"
                    )
                } else {
                    OnlineResourceManager.onlineRes(
                        theme = ThemeManager.appearanceStyle(),
                        res = "menu/navigation" + AppConfig.resourcePathSuffix(),
                        drawableName = "ic_nav_" + items.name.lowercase() + "_default"
                    )
                }
            )
        }

        /**
         * The themed selector: the selected image carries the skin-color suffix and the unselected
         * one ends in "_default".
         */
        fun loadIcon(view: ImageView, items: BottomNavItems) {
            view.loadSelector(
                OnlineResourceManager.onlineRes(
                    theme = ThemeManager.appearanceStyle(),
                    res = "menu/navigation" + AppConfig.resourcePathSuffix(),
                    drawableName = ("ic_nav_" + items.name.lowercase())
                        .addSkinColorSuffixWithNoFilter(),
                ),
                OnlineResourceManager.onlineRes(
                    theme = ThemeManager.appearanceStyle(),
                    res = "menu/navigation" + AppConfig.resourcePathSuffix(),
                    drawableName = "ic_nav_" + items.name.lowercase() + "_default"
                )
            )
        }
    }
}
