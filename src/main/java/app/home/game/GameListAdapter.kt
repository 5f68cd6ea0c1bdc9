/*
 * Drives the game list. filter picks one of three layouts from selectedFirmCode and the search
 * text, then fills displayItems; getItemCount, getItemViewType and onBindViewHolder read that
 * state back. setGamesByFirm and setFavorites only store data without notifying, so filter has to
 * run afterwards for the list to change. In THIRD mode with favorites, two header rows come before
 * the games: a nested favorites list and a firm title. onBindViewHolder and toggleFavorite both
 * subtract 2 for those rows. A favorite tap on a game tile goes through a lifecycle coroutine into
 * toggleFavorite, which calls the suspend listener and, on success, updates favorites, tab
 * visibility and the whole list.
 */
package app.home.game

import kotlinx.coroutines.Dispatchers
import android.text.Editable
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import app.R
import app.appearance.AppConfig
import app.appearance.ThemeManager
import app.common.trackClick as clickTrack
import app.common.openUrl
import app.databinding.ThirdGameBannerBinding
import app.databinding.ThirdGameHeaderBinding
import app.databinding.ThirdGameItemBinding
import app.databinding.ThirdGameViewAllBinding
import fx.IoDispatcher
import util.getLifecycleScope
import fx.launch
import fx.load
import ext.setMargins
import ext.setSize
import app.ext.setSquareSize
import app.ext.uncapitalize
import status.FirmStatusHelper
import app.recycler.setupLayoutManager
import display.DensityUtils
import app.widget.ListSnapHelper
import com.google.android.material.shape.CornerFamily
import com.google.android.material.shape.ShapeAppearanceModel
import kotlinx.coroutines.launch
import org.sytavik.wbpalmstar.uex11818.base.data.manager.AppConfigManager
import org.sytavik.wbpalmstar.uex11818.base.data.manager.FavoriteManager
import org.sytavik.wbpalmstar.uex11818.base.data.manager.GameConfigManager
import org.sytavik.wbpalmstar.uex11818.base.data.manager.OnlineResourceManager
import org.sytavik.wbpalmstar.uex11818.base.data.manager.addAppearanceSuffixWithNoFilter
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.ThirdGameOutput.ThirdDict
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.vietnam.BaseGame
import org.sytavik.wbpalmstar.uex11818.base.ui.normal.home.catePage.entity.HomeFirstLevelMenuCategory
import kotlin.math.roundToInt
import kotlin.math.roundToLong
import java.util.Locale
import kotlinx.coroutines.withContext
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.ThirdGameOutput
import ext.setImageByName as applyImageAppearance
import extensions.setTextColorByName

/**
 * isEmptyVisible receives whether displayItems ended up empty after each filter. isShowFavoriteTab
 * receives false when favorites run out and true when the first one is added, together with the
 * current firm code.
 */
class GameListAdapter(
    var type: String,
    private val isEmptyVisible: (Boolean) -> Unit,
    private val onItemClick: (ThirdDict) -> Unit,
    private val onFavoriteClickListener: suspend (ThirdDict, Boolean) -> Boolean,
    private val viewAllClickListener: () -> Unit,
    private val isShowFavoriteTab: (Boolean, firmCode: String) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    companion object {
        /**
         * MENU and ALL appear only at positions 0 and 1, and only in THIRD mode while favorites
         * exist.
         */
        private const val ITEM_TYPE_MENU = 0
        private const val ITEM_TYPE_ALL = 1
        private const val ITEM_TYPE_GAME = 2
        private const val ITEM_TYPE_BANNER = 3
    }

    /**
     * filter reads this to choose the layout. The favorites tab is identified by the lowercased
     * FAVORITE enum name.
     */
    var selectedFirmCode: String = ""
    /**
     * Selecting a firm code found here switches the list to CUSTOM_BANNER. In that mode, row
     * positions index this list directly.
     */
    private val banners: ArrayList<BannerItem> = arrayListOf(BannerItem.DefaultBanner)

    var menuType = MenuType.NORMAL
        private set
    /**
     * Current favorites. toggleFavorite inserts new ones at the front. This list feeds the header
     * list and every header-row offset check.
     */
    val items = mutableListOf<ThirdDict>()
    /**
     * Games per firm code, kept in insertion order, which is also the order search results come
     * out in.
     */
    private val newItems: MutableMap<String, List<ThirdDict?>> = LinkedHashMap()
    /**
     * The rows shown below any headers. filter rebuilds this list, and toggleFavorite can remove
     * from it in place.
     */
    private val displayItems = mutableListOf<ThirdDict>()
    var search: Editable? = null
        private set

    /**
     * Example: in THIRD mode, 10 games with 3 favorites gives 12 rows, while 10 games with no
     * favorites gives 10.
     */
    override fun getItemCount(): Int {
        // In THIRD mode with favorites, the favorites row and the firm title row come first
        return displayItems.size + if (menuType == MenuType.THIRD && items.isNotEmpty()) 2 else 0
    }

    /**
     * In THIRD mode without favorites every position is a game, matching the zero offset used when
     * binding.
     */
    override fun getItemViewType(position: Int): Int {
        val isEmpty = items.isEmpty()
        return when (menuType) {
            MenuType.NORMAL -> ITEM_TYPE_GAME
            MenuType.THIRD -> {
                when {
                    position == 0 && !isEmpty -> ITEM_TYPE_MENU
                    position == 1 && !isEmpty -> ITEM_TYPE_ALL
                    else -> ITEM_TYPE_GAME
                }
            }
            MenuType.CUSTOM_BANNER -> ITEM_TYPE_BANNER
        }
    }

    fun filter(type: String, s: Editable?) {
        this.type = type
        this.search = s
        // A banner firm takes precedence over any search text. The result is one ThirdDict per
        // banner, carrying its firmCode and its imageUrl as imageName, and the search branch is
        // skipped.
        if (banners.any { it.firmCode == selectedFirmCode }) {
            menuType = MenuType.CUSTOM_BANNER
            displayItems.clear()
            banners.forEach { banner ->
                ThirdDict().apply {
                    this.firmType = type
                    this.firmCode = banner.firmCode
                    this.imageName = banner.imageUrl
                    displayItems.add(this)
                }
            }
            notifyDataSetChanged()
            isEmptyVisible(displayItems.isEmpty())
            return
        }

        // With no search text, the favorites tab shows favorites as a plain grid. Any other firm
        // shows its non-null games, sorted by gameName, below the header rows.
        if (s.isNullOrEmpty()) {
            val favorite = HomeFirstLevelMenuCategory.GameMenu.FAVORITE.name.lowercase()
            // Hides the favorites tab when it is selected but empty. The list is still rebuilt and
            // reported empty below.
            if (items.isEmpty() && selectedFirmCode == favorite) {
                isShowFavoriteTab.invoke(false, selectedFirmCode)
            }
            displayItems.clear()
            if (selectedFirmCode == favorite) {
                menuType = MenuType.NORMAL
                displayItems.addAll(items)
            } else {
                menuType = MenuType.THIRD
                displayItems.addAll(
                    (newItems[selectedFirmCode] ?: emptyList()).filterNotNull().sortedWith(compareBy { it.gameName })
                )
            }
            notifyDataSetChanged()
            isEmptyVisible(displayItems.isEmpty())

        } else {
            // A search matches gameName case-insensitively across every firm's games, not just the
            // selected firm, and shows the matches as NORMAL. Null entries and null names never
            // match, so the non-null assertion cannot throw. A game object listed under two firms
            // appears twice.
            menuType = MenuType.NORMAL
            this.search = s
            displayItems.clear()
            val allItems = mutableListOf<ThirdDict?>()
            newItems.forEach { (_, firmItems) ->
                allItems.addAll(firmItems)
            }
            val result = allItems.filter { item ->
                item?.gameName?.contains(s.toString(), ignoreCase = true) ?: false
            }.map { it!! }
            displayItems.addAll(result)
            notifyDataSetChanged()
            isEmptyVisible(displayItems.isEmpty())
        }
    }


    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Header holders read adapter state rather than a displayItems entry. Banner holders index
        // banners by the raw position.
        when (holder) {
            is MenuViewHolder -> holder.bindMenu()
            is ViewAllViewHolder -> holder.bindLayout()
            is BannerViewHolder -> holder.bind(position)
            is ThirdGameViewHolder -> {
                val itemPosition = if (menuType == MenuType.THIRD && items.isNotEmpty()) position - 2 else position
                holder.bindGame(displayItems[itemPosition])
            }
        }
    }

    /**
     * Game holders capture type when they are created and keep that sizing; isShowFirmCode
     * re-reads menuType on every bind. If getLifecycleScope returns null, a favorite tap does
     * nothing.
     */
    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder = when (viewType) {
        ITEM_TYPE_MENU -> MenuViewHolder(
            ThirdGameHeaderBinding.inflate(LayoutInflater.from(parent.context), parent, false), parent
        )

        ITEM_TYPE_ALL -> ViewAllViewHolder(
            ThirdGameViewAllBinding.inflate(
                LayoutInflater.from(
                    parent.context
                ), parent, false
            ), parent
        )

        ITEM_TYPE_BANNER -> BannerViewHolder(
            ThirdGameBannerBinding.inflate(
                LayoutInflater.from(
                    parent.context
                ), parent, false
            )
        )

        else -> ThirdGameViewHolder(
            ThirdGameItemBinding.inflate(
                LayoutInflater.from(parent.context), parent, false
            ).also { bindThirdGameName(it) },
            parent,
            type,
            isShowFirmCode = { menuType == MenuType.NORMAL },
            onItemClick = onItemClick
        ) { view, position, isFavorite ->
            view.getLifecycleScope()?.launch(Dispatchers.Main + IoDispatcher) {
                // toggleFavorite's offset matches getItemCount and onBindViewHolder: with
                // favorites in THIRD mode, adapter position 2 is displayItems[0].
                toggleFavorite(position, isFavorite, view)
            }
        }
    }

    /**
     * Replaces the per-firm games without refreshing. Call filter afterwards to rebuild
     * displayItems.
     */
    fun setGamesByFirm(list: Map<String, List<ThirdDict?>>) {
        newItems.clear()
        newItems.putAll(list)
    }

    /**
     * Replaces favorites without refreshing. Header rows and offsets follow the new list only
     * after filter or a notify runs.
     */
    fun setFavorites(list: List<ThirdDict>) {
        items.clear()
        items.addAll(list)
    }

    /**
     * Favorites header row. The arrow and view-all controls both invoke viewAllClickListener.
     */
    inner class MenuViewHolder(
        private val binding: ThirdGameHeaderBinding,
        private val parent: ViewGroup
    ) : RecyclerView.ViewHolder(binding.root) {
        init {
            binding.ivTitleIcon.setSize(dp(16f), dp(16f))
            binding.ivTitleIcon.setMargins(left = dp(4f), top = dp(6f), bottom = dp(6f))
            binding.tvTitle.setMargins(left = dp(4f))
            binding.ivArrow.setSize(dp(12f), dp(28f))
            binding.ivArrow.setPadding(dp(3.5), dp(9.5), dp(3.5), dp(9.5))
            binding.ivArrow.setOnClickListener { onArrowClick(it) }
            binding.tvViewAll.setMargins(right = dp(2f))
            binding.tvViewAll.setOnClickListener {
                onViewAllClick(it)
            }
            binding.rvFavorites.setMargins(top = dp(10f))
            ListSnapHelper().attachToRecyclerView(binding.rvFavorites)
            binding.rvFavorites.setupLayoutManager(1)
            parent.launch(Dispatchers.Main + IoDispatcher) {
            }
        }

        /**
         * Builds a fresh ThirdGameAdapter over items on every bind. Its removal callback drops the
         * matching favorite by id and hides the favorites tab once none remain. It then refreshes
         * this whole adapter, which also drops both header rows when items is empty.
         */
        fun bindMenu() {
            bindThirdGameHeader(binding)
            val adapt = ThirdGameAdapter(type, onItemClick, onFavoriteClickListener) { dict ->
                items.remove(items.find { it.id == dict?.id })
                if (items.isEmpty()) {
                    isShowFavoriteTab.invoke(false, selectedFirmCode)
                }
                notifyDataSetChanged()
            }.apply {
                setData(items)
            }
            binding.rvFavorites.adapter = adapt
            // With fewer than 3 favorites, the arrow and view-all are INVISIBLE but keep their
            // space. For example, 2 favorites hide them and 3 show them.
            val isGone = items.size < 3
            binding.ivArrow.visibility = if (isGone) View.INVISIBLE else View.VISIBLE
            binding.tvViewAll.visibility = if (isGone) View.INVISIBLE else View.VISIBLE
        }

        private fun onArrowClick(view: View) {
            viewAllClickListener.invoke()
        }


        private fun onViewAllClick(view: View) {
            viewAllClickListener()
        }

    }


    /**
     * Firm title row shown above the games in THIRD mode.
     */
    inner class ViewAllViewHolder(
        private val binding: ThirdGameViewAllBinding,
        private val parent: ViewGroup
    ) : RecyclerView.ViewHolder(binding.root) {
        init {
            binding.ivIcon.setSquareSize(dp(32f))
        }

        /**
         * Margins are applied first. The early return prevents reading displayItems[0] from an
         * empty list.
         */
        fun bindLayout() {
            binding.root.setMargins(
                left = if (type == "NORMAL") 0 else dp(6f),
                top = dp(16f),
                bottom = dp(8f)
            )
            if (displayItems.isEmpty()) {
                return
            }
            binding.bindIcon()
        }

        /**
         * The icon name is the first shown game's firmCode passed through uncapitalize and
         * addAppearanceSuffixWithNoFilter.
         */
        fun ThirdGameViewAllBinding.bindIcon() {
            ivIcon.load(
                OnlineResourceManager.onlineRes(
                    type = "static",
                    res = "lobby/third/title",
                    drawableName = displayItems[0].firmCode?.uncapitalize().toString()
                        .addAppearanceSuffixWithNoFilter()
                )
            )
        }
    }


    /**
     * Banner row used in CUSTOM_BANNER mode, with 16dp rounded corners set once per holder.
     */
    inner class BannerViewHolder(
        private val binding: ThirdGameBannerBinding
    ) : RecyclerView.ViewHolder(binding.root) {
        init {
            binding.ivBanner.setShapeAppearanceModel(
                ShapeAppearanceModel.builder()
                    .setAllCorners(CornerFamily.ROUNDED, dp<Float>(16f))
                    .build()
            )
        }

        /**
         * Indexing banners by position works because filter builds one displayItems entry per
         * banner, in the same order. SECOND_MENU uses a 366x100dp banner; other types use
         * 308x84dp.
         */
        fun bind(position: Int) {
            val banner = banners[position]
            if (type == "SECOND_MENU") {
                binding.ivBanner.setSize(dp(366f), dp(100f))
            } else {
                binding.ivBanner.setSize(dp(308f), dp(84f))
            }
            binding.ivBanner.load(
                OnlineResourceManager.onlineRes(
                    res = "menu/lobby/vertical",
                    drawableName = "banner_${banner.firmCode?.uncapitalize()}"
                )
            )
            binding.root.setOnClickListener { onBannerClick(it, banner) }
        }

        /**
         * Tracks the click, then opens the banner's imageUrl. For DefaultBanner, that is the
         * configured redirect link or its fallback.
         */
        private fun onBannerClick(v: View, item: BannerItem) {
            v.clickTrack()
            binding.root.context.openUrl(item.imageUrl)
        }
    }

    /**
     * Game tile. It reports favorite taps as the view, the unshifted adapter position and the
     * button's current selected state.
     */
    class ThirdGameViewHolder(
        private val binding: ThirdGameItemBinding,
        parent: ViewGroup,
        private var type: String,
        private val isShowFirmCode: () -> Boolean,
        private val onItemClick: (ThirdDict) -> Unit,
        private val onFavoriteClick: (View, Int, Boolean) -> Unit
    ) : BaseGameViewHolder(binding.root, parent) {
        init {
            // An empty listener still makes the cover clickable, so taps on it do nothing.
            binding.vCover.setOnClickListener { }
            binding.vMaintainStatus.setSize(dp(28f), dp(28f))
            binding.tvMaintainStatus.setMargins(top = dp(7f))
            binding.tvMaintainStatus.setTextSize(TypedValue.COMPLEX_UNIT_PX, dp<Float>(12f))
            binding.tvName.setMargins(top = dp(4f))
            // The favorite button is shown only when favorites are enabled in AppConfig.
            binding.ivFavorite.isVisible = AppConfig.isFavoriteEnabled
            parent.launch(Dispatchers.Main + IoDispatcher) {
            }
        }

        fun bindGame(item: ThirdDict) {
            binding.apply {
                // Padding moves the icon into the top-right of the 40dp button while the whole
                // 40dp stays tappable. NORMAL leaves 40-20-4 = 16dp for the icon and SECOND_MENU
                // leaves 40-15-5 = 20dp. Other types keep the layout's sizing.
                when (type) {
                    "NORMAL" -> {
                        ivFavorite.setSize(dp(40f), dp(40f))
                        ivFavorite.setPadding(dp(20f), dp(4f), dp(4f), dp(20f))
                    }

                    "SECOND_MENU" -> {
                        ivFavorite.setSize(dp(40f), dp(40f))
                        ivFavorite.setPadding(dp(15f), dp(5f), dp(5f), dp(15f))
                    }
                }

                ivGameIcon.load(
                    GameConfigManager.getThirdGameIconUrlWebp(
                        item.gameCategory,
                        item.imageName,
                        item.dictCode
                    ),
                    placeholder = R.drawable.ic_game_placeholder,
                    error = R.drawable.ic_game_placeholder
                )

                ivGameIcon.setOnClickListener { onGameClick(it, item) }

                ivFavorite.apply {
                    // Mirrors FavoriteManager. This is the state the next tap reports, and
                    // toggleFavorite flips it.
                    isSelected = FavoriteManager.isFavorite(item)
                    setOnClickListener { v -> onFavoriteBtnClick(v, this) }
                }

                ivFirmTag.apply {
                    // The firm tag shows only in NORMAL mode, where favorites or search results
                    // from several firms are mixed.
                    isVisible = isShowFirmCode.invoke()
                    load(
                        OnlineResourceManager.onlineRes(
                            type = "static",
                            res = "lobby/third/tag/" + ThemeManager.currentTheme(),
                            drawableName = item.firmCode?.uncapitalize().orEmpty()
                        )
                    )
                }

                groupMaintainStatus.isVisible = FirmStatusHelper.isMaintaining(item)
                tvName.text = item.gameName
            }
        }


        private fun onGameClick(v: View, item: ThirdDict) {
            // -1 means the holder is no longer tied to an adapter item, so the click is ignored.
            if (bindingAdapterPosition == -1) {
                return
            }
            v.clickTrack()
            onItemClick.invoke(item)
        }

        private fun onFavoriteBtnClick(v: View, imageView: ImageView) {
            if (bindingAdapterPosition == -1) {
                return
            }
            v.clickTrack()
            // The position still includes header rows; toggleFavorite subtracts them.
            onFavoriteClick.invoke(v, bindingAdapterPosition, imageView.isSelected)
        }
    }


    /**
     * Orders ThirdDict entries ascending by sort using compareValues.
     */
    internal object ThirdDictSortComparator : Comparator<ThirdGameOutput.ThirdDict> {
        override fun compare(o1: ThirdGameOutput.ThirdDict, o2: ThirdGameOutput.ThirdDict): Int {
           return compareValues(o1.sort, o2.sort)
        }
    }

    /**
     * Applies appearance-suffixed color and image names to the favorites header on every bindMenu.
     */
    private fun bindThirdGameHeader(binding: ThirdGameHeaderBinding) {
        binding.tvTitle.setTextColorByName(addAppearanceSuffixWithNoFilter("third_game_favorite_title"))
        binding.ivArrow.applyImageAppearance(addAppearanceSuffixWithNoFilter("ic_third_game_view_all"))
        binding.tvViewAll.setTextColorByName(addAppearanceSuffixWithNoFilter("third_game_view_all"))
    }

    /**
     * Called once per game holder at inflation, not on each bind.
     */
    private fun bindThirdGameName(binding: ThirdGameItemBinding) {
        binding.tvName.setTextColorByName(addAppearanceSuffixWithNoFilter("third_game_text"))
    }

    //置顶或取消置顶
    private suspend fun toggleFavorite(position: Int, isFavorite: Boolean, view: View) {
        // The favorite header rows come before the items in the third-party list
        val index = position - if (menuType == MenuType.THIRD && items.isNotEmpty()) 2 else 0
        // Example: in THIRD mode with favorites, a tap at adapter position 5 toggles
        // displayItems[3].
        val item = displayItems[index]
        var selected = isFavorite
        // Requests the opposite of the current state. Only a true result changes items, the tab
        // and the list.
        if (withContext(Dispatchers.Default + IoDispatcher) { onFavoriteClickListener(item, !isFavorite) }) {
            selected = !isFavorite
            if (isFavorite) {
                // Removal matches by id. The tile leaves displayItems only on the favorites tab
                // with no search, so a firm list or search result keeps the game with its button
                // unselected.
                items.remove(items.firstOrNull { it.id == item.id })
                if (selectedFirmCode == HomeFirstLevelMenuCategory.GameMenu.FAVORITE.name.lowercase(Locale.ROOT)) {
                    if (search.isNullOrEmpty()) {
                        displayItems.remove(item)
                    }
                }
                if (items.isEmpty()) {
                    withContext(Dispatchers.Main) {
                        isShowFavoriteTab(false, selectedFirmCode)
                    }
                }
            } else {
                // The check runs before the insert below, while items is still empty, so adding
                // the first favorite shows the tab.
                if (items.isEmpty()) {
                    withContext(Dispatchers.Main) {
                        isShowFavoriteTab(true, selectedFirmCode)
                    }
                }
                items.add(0, item)
            }
            withContext(Dispatchers.Main) {
                notifyDataSetChanged()
            }
        }
        // Runs on failure too. selected then still equals isFavorite, so the button keeps its
        // prior state.
        withContext(Dispatchers.Main) {
            view.isSelected = selected
        }
    }

    /**
     * NORMAL is a plain grid with firm tags. THIRD is one firm's games, after header rows when
     * favorites exist. CUSTOM_BANNER shows banner rows only.
     */
    enum class MenuType { NORMAL, THIRD, CUSTOM_BANNER }

    /**
     * firmCode is matched against selectedFirmCode, and imageUrl is the address opened when the
     * banner is clicked.
     */
    sealed class BannerItem(val firmCode: String, val imageUrl: String) {
        object DefaultBanner : BannerItem(
            "mm99",
            AppConfigManager.appConfig.epageBannerRedirectLink ?: "https://www.banner.example/?inviteCode=INVITE_CODE"
        )
    }
}

/**
 * Converts [value] dp to pixels in the requested number type; whole-number types round
 * sizes between 0 and 1 pixel up to 1.
 */
private inline fun <reified T : Number> dp(value: Float): T {
    // T comes from the caller, either explicitly as dp<Float> or from the expected type. Example
    // at density 2.0: dp(16f) is 32px. For Int, 0.4dp gives 0.8px, which is raised to 1, while 0
    // stays 0.
    val px = value * DensityUtils.getDensity()
    // Dispatches on the reified class. Any other Number type, such as Short, throws
    // IllegalStateException.
    return when (T::class) {
        Float::class -> px as T
        Double::class -> px.toDouble() as T
        Int::class -> (if (px > 0f && px < 1f) 1f else px).roundToInt() as T
        Long::class -> (if (px > 0f && px < 1f) 1f else px).roundToLong() as T
        else -> throw IllegalStateException("Type not supported")
    }
}

/**
 * Converts [value] dp to pixels in the requested number type; whole-number types round
 * sizes between 0 and 1 pixel up to 1.
 */
private inline fun <reified T : Number> dp(value: Double): T {
    // Example at density 3.0: dp(3.5) is 10.5px, which roundToInt turns into 11 for Int.
    val px = DensityUtils.getDensity() * value
    return when (T::class) {
        Float::class -> px.toFloat() as T
        Double::class -> px as T
        Int::class -> (if (px > 0.0 && px < 1.0) 1.0 else px).roundToInt() as T
        Long::class -> (if (px > 0.0 && px < 1.0) 1.0 else px).roundToLong() as T
        else -> throw IllegalStateException("Type not supported")
    }
}
