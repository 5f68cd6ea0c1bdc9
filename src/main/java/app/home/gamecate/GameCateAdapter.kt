/*
 * Shows a list of game categories, each row holding a title, an optional day filter and a nested
 * grid of games drawn by GameCategoryAdapter. Binding a row reads its category on Main, filters
 * the games in a coroutine from the parent's lifecycle scope, then applies the title, filter label
 * and filtered games back on Main. The chosen day for each category lives in
 * TimeUtil.dayFilterMap(), which all rows share; it is seeded with the current day on first bind
 * and overwritten when a day is picked from the popup. A favorite change in any inner grid
 * re-notifies every outer row containing that game, and payload binds refresh only the inner cells
 * instead of rebuilding the row.
 */
package app.home.gamecate

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import androidx.recyclerview.widget.AsyncDifferConfig
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import app.common.ClickTracker
import countdown.CountDownFlow
import com.fuzh.vnsx3.vnsxv3.databinding.ItemGameCateBinding
import decoration.GridSpacingDecoration
import display.DensityUtils
import app.games.list.GameCategoryAdapter
import kotlin.math.roundToInt
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import language.LanguageManager
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.vietnam.BaseGame
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.vietnam.NavGameInfoOutput
import org.sytavik.wbpalmstar.uex11818.base.ui.normal.home.catePage.entity.HomeFirstLevelMenuCategory
import org.sytavik.wbpalmstar.uex11818.base.utils.TimeUtil
import res.R
import fx.IoDispatcher
import fx.ResourceUtils
import util.getLifecycleScope
import ext.setMargins
import ext.setSize

/**
 * The two click callbacks, itemSpacing and countDownFlow are handed to the inner
 * GameCategoryAdapter that each row holder creates, so all rows share them.
 */
class GameCateAdapter(
    private val itemSpacing: Float,
    private val countDownFlow: CountDownFlow,
    private var onItemClick: (NavGameInfoOutput.GameCate) -> Unit,
    private var onItemFavoriteClick: (BaseGame, Boolean) -> Unit
) : ListAdapter<NavGameInfoOutput.GameCate, GameCateAdapter.GameCateViewHolder>(
    AsyncDifferConfig.Builder(object : DiffUtil.ItemCallback<NavGameInfoOutput.GameCate>() {
        override fun areItemsTheSame(
            oldItem: NavGameInfoOutput.GameCate,
            newItem: NavGameInfoOutput.GameCate
        ): Boolean {
            // Identity is contentId, the same key getItemId reports, so the differ and stable ids
            // agree on which row is which.
            return oldItem.contentId == newItem.contentId
        }

        override fun areContentsTheSame(
            oldItem: NavGameInfoOutput.GameCate,
            newItem: NavGameInfoOutput.GameCate
        ): Boolean {
            // Falls back to the equals of GameCate, so any field difference counts as a content
            // change and triggers a rebind.
            return oldItem == newItem
        }
    }).build()
) {

    init {
        // Stable ids let RecyclerView keep a holder tied to its category across list updates; this
        // relies on contentId being unique per row.
        setHasStableIds(true)
    }

    // runCatching turns an out-of-range getItem into NO_ID instead of throwing.
    override fun getItemId(position: Int): Long = runCatching { getItem(position).contentId }.getOrElse { RecyclerView.NO_ID }

    // Each category gets its own view type, so a holder is only reused for rows whose contentId
    // truncates to the same Int; toInt keeps the low 32 bits of the Long.
    override fun getItemViewType(position: Int): Int = runCatching { getItem(position).contentId.toInt() }.getOrElse { super.getItemViewType(position) }

    override fun onBindViewHolder(holder: GameCateViewHolder, position: Int) {
        bindItem(holder, position)
    }

    override fun onBindViewHolder(
        holder: GameCateViewHolder,
        position: Int,
        payloads: List<Any>
    ) {
        bindItemWithPayloads(holder, position, payloads)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GameCateViewHolder {
        // attachToRoot must be false here; RecyclerView attaches the item view itself.
        val binding = ItemGameCateBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        // The parent RecyclerView is kept so the holder can look up a lifecycle scope for its
        // coroutines.
        return GameCateViewHolder(binding,parent)
    }

    inner class GameCateViewHolder(
        val binding: ItemGameCateBinding,
        val parent: ViewGroup
    ) : RecyclerView.ViewHolder(binding.root) {

        /**
         * Runs once per holder, so sizes, the inner adapter and the decoration are set up once and
         * survive every later bind.
         */
        init {
            // 分类标题
            binding.ivCpGame.apply {
                val size = dpToPxInt(16f)
                val margin = dpToPxInt(4f)
                val verticalMargin = dpToPxInt(7f)

                setSize(size, size)
                setMargins(margin, verticalMargin)
            }
            binding.tvCpGame.apply {
                val size = dpToPx(16f)
                val margin = dpToPxInt(4f)

                setMargins(margin)
                setTextSize(TypedValue.COMPLEX_UNIT_PX, size)
            }
            // 日期过滤框
            binding.tvDate.apply {
                val margin = dpToPxInt(8f)
                val size = dpToPx(12f)
                val sizePx4 = dpToPxInt(4f)

                setMargins(left = margin, right = sizePx4)
                setTextSize(TypedValue.COMPLEX_UNIT_PX, size)
            }
            binding.ivDateArrow.apply {
                val sizePx7 = dpToPxInt(7f)
                val size = dpToPxInt(12f)
                val margin = dpToPxInt(8f)

                setSize(size, size)
                setMargins(top = sizePx7, right = margin, bottom = sizePx7)
            }
            // 游戏列表
            binding.rvGames.apply {
                val margin = dpToPxInt(5f)
                setMargins(top = margin)
                // One inner adapter per holder, reused across binds; bind only submits new game
                // lists to it.
                adapter = GameCategoryAdapter(itemSpacing, HomeFirstLevelMenuCategory.GameMenu.CP, onItemClick, onItemFavoriteClick).apply {
                    // Favorite toggles inside the grid flow back out to onGameChanged so other
                    // rows showing the same game refresh too.
                    setFavoriteHandler { game, favorite ->
                        onGameChanged(this, game, favorite)
                    }
                    setExposureListener(countDownFlow)
                }

                // 为RecyclerView添加ItemDecoration
                if (this.itemDecorationCount == 0) {
                    this.addItemDecoration(
                        GridSpacingDecoration(
                            GameCategoryAdapter.columnCount,
                            GameCategoryAdapter.columnCount,
                            bottomSpacing = GameCategoryAdapter.columnCount
                        )
                    )
                }
            }

            binding.containerDateFilter.apply {
                // Rounded 16dp rectangle with a 0.6dp stroke; the stroke uses the Double overload
                // of dpToPxInt.
                val shape = GradientDrawable().apply {
                    this.shape = GradientDrawable.RECTANGLE
                    cornerRadius = dpToPx(16f)
                    setColor(Color.parseColor("#F7F8FF"))
                    setStroke(dpToPxInt(0.6), Color.parseColor("#CCEBEEF7"))
                }
                background = shape

                // The click re-reads the current item by bindingAdapterPosition rather than
                // capturing one at creation time.
                setOnClickListener { onDateFilterClick(binding, it) }
            }
        }

        /********************* 绑定分类的前置过滤流程 ****************************/

        /** 当前分类的弹窗选项  */
        private var datePopup: MenuAdapter? = null

        /**
         * Holds the last bind coroutine so a newer bind of this holder can cancel it.
         */
        private var bindJob: Job? = null

        /**
         * 绑定分类
         */
        fun bind(pos: Int) {
            // Filtering runs off the main thread and the views are only touched on Main. If no
            // lifecycle scope is found, the item is not bound. The item is read here on Main, and
            // a newer bind of this holder cancels an older one that has not reached its views.
            val cate = getItemAt(pos)
            // Cancelling first prevents an older, slower filter from writing stale games over a
            // newer category.
            bindJob?.cancel()
            // If the parent has no lifecycle scope, the safe call yields null and nothing is
            // bound.
            bindJob = parent.getLifecycleScope()?.launch(Dispatchers.Default + IoDispatcher.get()) {
                // A null title becomes "", which the blank check below keeps out of the day map,
                // so such a row ends up unfiltered (day 0).
                val categoryCode = cate.gameCate ?: ""
                val showRegion = shouldShowRegion(cate.gameCateCode)

                // 地区分类按日期过滤游戏列表
                val games = if (showRegion) {
                    // 当不存在日期过滤时，新增当日的过滤
                    if (TimeUtil.dayFilterMap()[categoryCode] == null && categoryCode.isNotBlank()) {
                        // Only seeds a missing entry; a day the user already picked is kept across
                        // rebinds.
                        TimeUtil.dayFilterMap()[categoryCode] = TimeUtil.currentDayIndex()
                    }
                    // 按保存的日期进行过滤
                    filterGamesByDay(TimeUtil.dayFilterMap()[categoryCode] ?: 0, cate.games)
                } else {
                    // Rows whose code is not mb, mn or mt, or any row under the cn language, show
                    // all games.
                    cate.games
                }

                withContext(Dispatchers.Main) {
                    applyCategory(cate, showRegion, games, categoryCode)
                }
            }
        }

        private fun applyCategory(cate: NavGameInfoOutput.GameCate, shouldShowRegion: Boolean, games: List<NavGameInfoOutput.Game>, categoryCode: String) {
            // 使用游戏分类图标
            ResourceUtils.setImageByName(binding.ivCpGame, "ic_home_cp_${cate.gameCateCode}")
            // Title and icon are set even when the category has no games.
            binding.tvCpGame.text = cate.gameCate

            // With an empty games list the filter's visibility and the inner grid keep whatever
            // the previous bind left them as.
            if (shouldShowCategory(cate)) {
                // 展示日期过滤标签
                if (shouldShowRegion) {
                    binding.containerDateFilter.isVisible = true
                    // With no saved day the label is set to null; otherwise the saved index goes
                    // through TimeUtil.dayIndex to pick an entry of R.array.lottery_day.
                    binding.tvDate.text = TimeUtil.dayFilterMap()[categoryCode]?.let {
                        binding.tvDate.context.resources.getStringArray(R.array.lottery_day)[TimeUtil.dayIndex(it)]
                    }
                } else {
                    // isInvisible hides the filter but keeps its layout space, so the title row
                    // does not shift between categories.
                    binding.containerDateFilter.isInvisible = true
                }

                (binding.rvGames.adapter as? GameCategoryAdapter)?.submitGames(games)
            }
        }

        /**
         * Scans every category off Main and, for each one containing the toggled game's id, posts
         * a change with a bare Any payload.
         */
        private fun onGameChanged(adapter: GameCategoryAdapter, game: BaseGame, favorite: Boolean) {
            parent.getLifecycleScope()?.launch(Dispatchers.Default + IoDispatcher.get()) {
                // A game present in several categories notifies each of those rows, one
                // notifyItemChanged per match.
                currentList.forEachIndexed { index, cate ->
                    if (cate.games.any { g -> g.gameId == game.gameId }) {
                        withContext(Dispatchers.Main) {
                            // index is the category's row in this (outer) adapter; its payload
                            // refreshes the row's game cells (bindItemWithPayloads).
                            this@GameCateAdapter.notifyItemChanged(
                                index,
                                Any()
                            )
                        }
                    }
                }
            }
        }

        /********************* 分类过滤的点击处理 ****************************/

        private fun getItemAt(position: Int) = this@GameCateAdapter.getItemAt(position)

        /**
         * 点击日期过滤标签
         */
        private fun onDateFilterClick(binding: ItemGameCateBinding, view: View) {
            // Guards against clicks on a holder that is being removed or not yet bound.
            if (bindingAdapterPosition == RecyclerView.NO_POSITION) return
            // Clicks only act while the filter container is visible.
            if (view.isVisible) {
                ClickTracker.track(view)
                val cate = getItemAt(bindingAdapterPosition)
                // Without a GameCategoryAdapter there is nothing to filter, so the click is
                // dropped.
                val adapter = binding.rvGames.adapter as? GameCategoryAdapter ?: return
                val categoryCode = cate.gameCate ?: ""
                showDatePopup(binding.containerDateFilter, adapter, categoryCode, cate)
            }
        }

        private fun shouldShowCategory(cate: NavGameInfoOutput.GameCate) = this@GameCateAdapter.shouldShowCategory(cate)

        /**
         * 筛选日期并展示PopupWindow
         */
        private fun showDatePopup(
            dateFilter: View,
            adapter: GameCategoryAdapter,
            categoryCode: String,
            cate: NavGameInfoOutput.GameCate
        ) {
            // The popup is created once per holder. Each click gives its listener the categoryCode,
            // cate and adapter of that click, so a refreshed category filters its new games.
            val popup = (datePopup ?: MenuAdapter(dateFilter.context).also {
                // Cached on the holder so later clicks reuse the same popup.
                this@GameCateViewHolder.datePopup = it
            }).apply {
                // The listener is replaced on every click, so it always closes over the category
                // and adapter current at that click.
                setOnDaySelectedListener { day ->
                    onDayPicked(categoryCode, dateFilter, cate, adapter, day)
                }
            }

            // 固定当前选项对应日期
            popup.setCurrentText(binding.tvDate.text.toString())

            // A second click while the popup is open only updates its current text and does not
            // show it again.
            if (!popup.isShowing) {
                // 相对于日期框右对齐展示
                popup.showAsDropDown(
                    dateFilter,
                    0,
                    dpToPxInt(5f),
                    Gravity.END
                )
            }
        }

        /**
         * 点击日期过滤菜单
         */
        private fun onDayPicked(
            categoryCode: String,
            dateFilter: View,
            cate: NavGameInfoOutput.GameCate,
            adapter: GameCategoryAdapter,
            day: String
        ) {
            // Filtering runs off Main; the saved day is written before filtering, so a rebind of
            // this row later reads the same choice.
            parent.getLifecycleScope()?.launch(Dispatchers.Default + IoDispatcher.get()) {
                // 保存该分类的日期筛选选项
                TimeUtil.dayFilterMap()[categoryCode] = dateFilter.context.let { TimeUtil.dayIndexOf(it, day) }
                // 日期筛选
                val games = filterGamesByDay(
                    TimeUtil.dayFilterMap()[categoryCode] ?: 0,
                    cate.games
                )

                // Label and list are applied together on Main; the label updates even when the
                // category has no games.
                withContext(Dispatchers.Main) {
                    // 更新控件
                    binding.tvDate.text = day
                    // An empty category leaves the inner list untouched, matching applyCategory.
                    if (shouldShowCategory(cate)) {
                        adapter.submitGames(games)
                    }
                }
            }
        }

        // 根据前面的点击日期状态 筛选出对应的数据（每个匹配的日期都会加入一次）
        private fun filterGamesByDay(day: Int, games: List<NavGameInfoOutput.Game>): List<NavGameInfoOutput.Game> {
            // Day 0 means no filtering: the original list is returned as is.
            return if (day == 0) {
                games
            } else {
                val result = ArrayList<NavGameInfoOutput.Game>()
                for (game in games) {
                    // lotteryDaily is a comma list of day numbers; an entry equal to day or to 0
                    // matches, and a game is added once per matching entry, e.g. "3,0" with day 3
                    // adds it twice; a non-numeric entry makes toInt throw NumberFormatException.
                    game.lotteryDaily?.split(",")?.forEach { d ->
                        if (d.toInt() == day || d.toInt() == 0) {
                            result.add(game)
                        }
                    }
                }
                result
            }
        }
    }

    /********************* 分类前置过滤流程 ****************************/

    /**
     * 分类下是否有游戏需要展示
     */
    private fun shouldShowCategory(cate: NavGameInfoOutput.GameCate) = cate.games.isNotEmpty()

    /**
     * 是否使用日期过滤：非中文环境且分类为 mb / mn / mt
     */
    private fun shouldShowRegion(category: String?): Boolean {
        // Under the cn language the day filter is never shown, whatever the category code.
        if (LanguageManager.getLanguage() == "cn") return false
        return when (category) {
            "mb", "mn", "mt" -> true
            else -> false
        }
    }

    /********************* 绑定流程 ****************************/

    private fun getItemAt(position: Int) = getItem(position)

    /**
     * 绑定分类
     */
    private fun bindItem(holder: GameCateViewHolder, position: Int) {
        // Full bind; the holder does its own async filtering and main-thread update.
        holder.bind(position)
    }

    /**
     * 绑定分类
     */
    private fun bindItemWithPayloads(
        holder: GameCateViewHolder,
        position: Int,
        payloads: List<Any>
    ) {
        // Copies the payload list so the coroutine below reads a snapshot.
        val data = payloads.toList()
        // A full rebind starts here on Main, while position still names the holder's item.
        if (data.isEmpty()) return bindItem(holder, position)

        holder.parent.getLifecycleScope()?.launch(Dispatchers.Default + IoDispatcher.get()) {
            if (data.isEmpty()) {
                bindItem(holder, position)
            } else {
                // A row whose grid has no GameCategoryAdapter is skipped.
                val adapter = (holder.binding.rvGames.adapter as? GameCategoryAdapter) ?: return@launch

                // Only the first payload is inspected; a Game payload refreshes just that game's
                // cell, found by gameId in the inner list currently shown.
                if (data[0] is NavGameInfoOutput.Game) {
                    // 从当前最新列表中找到索引
                    val gameIndex =
                        adapter.currentList.indexOfFirst { g -> g.gameId == (data[0] as NavGameInfoOutput.Game).gameId }

                    // 未找到则不处理
                    if (gameIndex == -1) return@launch

                    withContext(Dispatchers.Main) {
                        // A game that has been filtered out of this row gives -1 above and is
                        // ignored.
                        adapter.notifyItemChanged(gameIndex, Any())
                    }
                } else {
                    // 没有游戏更新应该直接进入这里！！！
                    withContext(Dispatchers.Main) {
                        // Any other payload, including the bare Any from onGameChanged, refreshes
                        // every inner cell with a payload rather than rebinding the row.
                        adapter.notifyItemRangeChanged(
                            0,
                            adapter.itemCount,
                            Any()
                        )
                    }
                }
            }
        }
    }

}

/** dp 转 px */
private fun dpToPx(dp: Float): Float = DensityUtils.getDensity() * dp

/** dp 转 px 并取整，结果在 (0, 1) 之间时按 1 处理 */
private fun dpToPxInt(dp: Float): Int {
    // Density times dp; any result strictly between 0 and 1 becomes 1, e.g. 0.6dp at density 0.75
    // gives 0.45, which would round to 0 but yields 1, while 0 and negatives are rounded
    // unchanged.
    val px = DensityUtils.getDensity() * dp
    return (if (px > 0f && px < 1f) 1f else px).roundToInt()
}

/** dp 转 px 并取整，结果在 (0, 1) 之间时按 1 处理 */
private fun dpToPxInt(dp: Double): Int {
    val px = DensityUtils.getDensity() * dp
    // Same rule as the Float version, for Double inputs such as the 0.6dp stroke width.
    return (if (px > 0.0 && px < 1.0) 1.0 else px).roundToInt()
}
