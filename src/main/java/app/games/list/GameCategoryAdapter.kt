package app.games.list

import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.viewbinding.ViewBinding
import app.appearance.AppConfig
import com.fuzh.vnsx3.vnsxv3.databinding.GameCardBinding
import com.fuzh.vnsx3.vnsxv3.databinding.GameFirmItemBinding
import ext.setMargins
import ext.setSize
import fx.load
import app.R
import org.sytavik.wbpalmstar.uex11818.base.data.manager.FavoriteManager
import org.sytavik.wbpalmstar.uex11818.base.data.manager.GameConfigManager
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.ThirdGameOutput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.vietnam.NavGameInfoOutput
import androidx.lifecycle.findViewTreeLifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import kotlin.math.roundToInt
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.vietnam.BaseGame
import org.sytavik.wbpalmstar.uex11818.base.ui.normal.home.catePage.entity.HomeFirstLevelMenuCategory
import display.DensityUtils

/**
 * Displays games in a flexible category layout.
 *
 * Two item types are supported: a game card ([GameCardViewHolder]) and an item with a
 * favorite toggle ([CategoryHeaderHolder]). Item sizes depend on the number of items and
 * on whether a "more" button takes part of the available width.
 */
open class GameCategoryAdapter: AdapterWithHeaderAndFooter() {

    /** Category shown by the adapter; the HOT category may get extra item width. */
    var category: HomeFirstLevelMenuCategory = HomeFirstLevelMenuCategory.GameMenu.HOT

    /** Indicates whether a "more" button takes part of the available width. */
    var hasMore = false

    /** Called when a game item is clicked. */
    var onItemClick: (BaseGame) -> Unit = {}
    /** Called when the favorite icon is clicked; returns whether the new state is accepted. */
    var onItemFavoriteClick: (BaseGame, Boolean) -> Boolean = { _, _ -> false }

    /** Returns the game at a given row position, or null if the position is invalid. */
    protected fun gameAtRow(row: Int): BaseGame? {
        // Out-of-range indexes, including negative ones, yield null instead of throwing.
        return items.getOrNull(row - headerCount)
    }

    open class ViewHolder(val binding: ViewBinding) : AdapterWithHeaderAndFooter.GameListAdapterViewHolder(binding) {
        /** Pending sizing work for the item currently bound to this holder. */
        var sizeJob: Job? = null
    }

    /** Lottery games show as game cards; lobbies and third-party games with their favourite star. */
    override fun getItemViewType(position: Int): Int =
        if (getItem(position) is NavGameInfoOutput.Game) TYPE_CARD else TYPE_FIRM

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GameListAdapterViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return if (viewType == TYPE_CARD) {
            GameCardViewHolder(GameCardBinding.inflate(inflater, parent, false))
        } else {
            CategoryHeaderHolder(GameFirmItemBinding.inflate(inflater, parent, false))
        }
    }

    private var attachedList: RecyclerView? = null

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        attachedList = recyclerView
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        attachedList = null
    }

    override fun onBindViewHolder(holder: GameListAdapterViewHolder, position: Int) {
        val game = getItem(position)
        when (holder) {
            is GameCardViewHolder -> game?.let { holder.bindGame(it) }
            is CategoryHeaderHolder -> if (position == itemCount - 1 && showFooter) holder.showComingSoon() else holder.bindGame(game)
        }
        // The sizes depend on the row width and the item count, worked out off the main thread,
        // in the scope of the screen that shows the list (the row is not attached yet).
        (holder as? ViewHolder)?.sizeJob?.cancel()
        val scope = attachedList?.findViewTreeLifecycleOwner()?.lifecycleScope ?: return
        (holder as? ViewHolder)?.sizeJob = scope.launch(Dispatchers.Default) {
            when (holder) {
                is GameCardViewHolder -> holder.categoryBindJob(position, holder.binding as GameCardBinding)
                is CategoryHeaderHolder -> holder.bindLayoutJob(position, holder.binding as GameFirmItemBinding)
            }
        }
    }

    private fun BaseGame.title(): String? = when (this) {
        is ThirdGameOutput.GameFirm -> firmShowName ?: firmName ?: firmCode
        is ThirdGameOutput.ThirdDict -> gameName
        is NavGameInfoOutput.Game -> name ?: code
        else -> null
    }

    private fun BaseGame.pictureUrl(): String? = when (this) {
        is ThirdGameOutput.GameFirm -> GameConfigManager.getGameLobbyContentIcon(firmCode, open)
        is ThirdGameOutput.ThirdDict -> GameConfigManager.getThirdGameIconUrlWebp(gameCategory, imageName, dictCode)
        else -> null
    }

    // Sizes of the grid's parts (px), from the screen density.
    private fun dp(value: Float): Float = value * DensityUtils.density()
    private fun moreButtonWidth() = dp(48f)
    private fun expandedWidth() = moreTitleWidth()
    private fun collapsedWidth() = cardWidth()
    private fun minCardWidth() = dp(48f)
    private fun largeLogoSize() = dp(24f)
    private fun smallLogoSize() = dp(16f)
    private fun largeLogoMargin() = dp(8f)
    private fun smallLogoMargin() = dp(4f)
    private fun largeLabelMargin() = dp(6f)
    private fun smallLabelMargin() = dp(4f)
    private fun largeTextSize() = dp(14f)
    private fun smallTextSize() = dp(11f)
    private val iconContainerSize: Float get() = dp(20f)

    /**
     * ViewHolder for game cards.
     * This ViewHolder is responsible for sizing the cards and handling clicks on them.
     */
    open inner class GameCardViewHolder(binding: ViewBinding) : ViewHolder(binding) {
        /** Root view for handling clicks. */
        override val mView: View = (binding as GameCardBinding).root

        init {
            // The callback property is read at click time, so reassigning onItemClick after
            // binding still takes effect.
            mView.setOnBlockClickListener {
                getScope().launch(Dispatchers.IO) {
                    categoryClickJob()
                }
            }
        }

        /** Shows the game's picture and name. */
        fun bindGame(game: BaseGame) {
            val binding = binding as GameCardBinding
            binding.tvTitle.text = game.title()
            binding.ivPicture.load(game.pictureUrl(), placeholder = R.drawable.ic_game_placeholder)
        }

        /** Handles click events on the game card. */
        private suspend fun categoryClickJob() {
            // The position is read when the job runs, not at click time. A row removed in between
            // yields null and the click is dropped.
            val game = gameAtRow(bindingAdapterPosition) ?: return
            withContext(Dispatchers.Main) {
                onItemClick.invoke(game)
            }
        }

        /**
         * Adjusts layout and text sizes depending on the category and number of items.
         *
         * Layout rules:
         * - the first item of an odd count below 8, or any item when there are at most 4 items → large card
         * - at most 4 items use one column each, more than 8 items use 4 columns,
         *   otherwise half the item count rounded
         *
         * @param position position in the adapter.
         * @param binding row view binding.
         */
        internal suspend fun categoryBindJob(position: Int, binding: GameCardBinding){
            // With 5 or 7 items only the first card is large. With 4 or fewer, every card is
            // large.
            val isLarge = (position == 0 && itemCount % 2 != 0 && itemCount < 8) || itemCount <= 4

            // Rounding is half up, so 5 items give 3 columns and 7 give 4. Any count above 8 stays
            // at 4 columns.
            val columns = when {
                itemCount > 8 -> 4
                itemCount <= 4 -> itemCount
                else -> (itemCount / 2.0).roundToInt()
            }
            // Width per column after the more button and each column's extra width are taken off.
            // For example, (1000 - (100 + 4 × 20)) / 4 = 205. With no items columns is 0, and the
            // Float division yields Infinity or NaN rather than throwing.
            var sum: Float = (scale - ((if (hasMore) moreButtonWidth() else 0f) + columnCount() * columns)) / columns

            // The extra HOT width is split evenly, so each column gains moreIconSize2 / columns.
            if (AppConfig.isHotEnabled() && category == HomeFirstLevelMenuCategory.GameMenu.HOT) {
                sum += moreIconSize2() / columns
            }

            val width = if (isLarge) {
                // Regular cards ignore sum and always use collapsedWidth.
                if (sum > moreTitleWidth()) expandedWidth() else sum
            } else {
                collapsedWidth()
            }

            // The job runs on a background dispatcher, so view sizes and text are changed on the
            // main thread.
            withContext(Dispatchers.Main) {
                //adjust item's root
                setSize(binding.root, height = sum.toInt())
                //adjust picture size within item
                setSize(binding.ivPicture, height = width.toInt())
                //adjust logo size within item
                setSize(
                    binding.ivLogo,
                    width = (if (isLarge) largeLogoSize() else smallLogoSize()).toInt(),
                    height = (if (isLarge) largeLogoSize() else smallLogoSize()).toInt()
                )
                //adjust logo margin within item
                setMargins(binding.ivLogo,
                    left = (if (isLarge) largeLogoMargin() else smallLogoMargin()).toInt(),
                    top = (if (isLarge) largeLogoMargin() else smallLogoMargin()).toInt(),
                )
                //adjust label margin within item
                setMargins(binding.tvTitle, top = (if (isLarge) largeLabelMargin() else smallLabelMargin()).toInt())
                //adjust text size within item
                binding.tvTitle.setTextSize(
                    TypedValue.COMPLEX_UNIT_PX,
                    if (isLarge) largeTextSize() else smallTextSize()
                )
            }
        }
    }

    /**
     * ViewHolder used to display a game item with a favorite toggle button.
     */
    open inner class CategoryHeaderHolder(binding: ViewBinding) : ViewHolder(binding) {

        /** Root view of the item. */
        override val mView: View = (binding as GameFirmItemBinding).root

        /** Favorite icon */
        private val viewIvCollect: ImageView? = (binding as GameFirmItemBinding).ivCollect

        init {
            // Layouts without the favorite icon only react to clicks on the whole row.
            viewIvCollect?.run {
                setOnBlockClickListener {
                    getScope().launch(Dispatchers.IO) {
                        favoriteToggleJob(this@run)
                    }
                }
            }

            mView.setOnBlockClickListener {
                getScope().launch(Dispatchers.IO) {
                    gameClickJob()
                }
            }
        }

        /** Shows the lobby's or game's picture, name and favourite state. */
        fun bindGame(game: BaseGame?) {
            val binding = binding as GameFirmItemBinding
            binding.tvTitle.text = game?.title()
            binding.ivPicture.load(game?.pictureUrl(), placeholder = R.drawable.ic_game_placeholder)
            viewIvCollect?.visibility = View.VISIBLE
            viewIvCollect?.isSelected = game != null && FavoriteManager.isFavorite(game)
        }

        /** The footer row: nothing to open yet. */
        fun showComingSoon() {
            val binding = binding as GameFirmItemBinding
            binding.tvTitle.setText(R.string.coming_soon)
            viewIvCollect?.visibility = View.GONE
        }

        /** Toggles the favorite icon when the listener accepts the new state. */
        private suspend fun favoriteToggleJob(view: ImageView) {
            val game = gameAtRow(bindingAdapterPosition) ?: return

            withContext(Dispatchers.Main) {
                val selected = view.isSelected.not()
                // The icon flips only when the listener returns true. With the default listener it
                // never changes.
                if (onItemFavoriteClick.invoke(game, selected)) {
                    view.isSelected = selected
                }
            }
        }

        /** Handles click events on the game card. */
        private suspend fun gameClickJob() {
            val game = gameAtRow(bindingAdapterPosition) ?: return
            withContext(Dispatchers.Main) {
                onItemClick.invoke(game)
            }
        }

        /** Adjusts the item, picture and logo sizes based on the column count and the available width. */
        internal suspend fun bindLayoutJob(position: Int, binding: GameFirmItemBinding) {

            // Only two or fewer items make every item large here, unlike the game card's limit of
            // four.
            val isLarge = (position == 0 && itemCount % 2 != 0 && itemCount < 8) || itemCount <= 2

            // Two or fewer items still use 2 columns, so a single item takes half the width and
            // columns is never 0 here.
            val columns = when {
                itemCount > 8 -> 4
                itemCount > 2 -> (itemCount / 2.0).roundToInt()
                else -> 2
            }
            var sum: Float = (scale - ((if (hasMore) { moreButtonWidth() } else { 0f }) + columnCount() * columns)) / columns

            if (AppConfig.isHotEnabled() && category == HomeFirstLevelMenuCategory.GameMenu.HOT) {
                sum += moreIconSize2() / columns
            }

            // Large items are capped at moreTitleWidth. Regular pictures follow the item width
            // piecewise: equal below minCardWidth, 8dp smaller (at least 1px) below cardWidth,
            // then linear up to moreIconSize at columnGap. For example, with cardWidth 100,
            // columnGap 200, minCardWidth 60 and moreIconSize 80, a sum of 150 gives 20/100 × 50 +
            // 60 = 70.
            val width: Float = if (isLarge) {
                if (sum > moreTitleWidth()) moreTitleWidth() else sum
            } else {
                if (sum < minCardWidth()) {
                    sum
                } else if (sum < cardWidth()) {
                    // picture is slightly smaller than the item, by at least one pixel
                    sum - (8 * DensityUtils.density()).let { f ->
                        if (f > 0f && f < 1f) { 1f } else { f }
                    }.roundToInt()
                } else if (sum < columnGap()) {
                    // scale the picture linearly between its smallest and largest size
                    ((moreIconSize() - minCardWidth()) / (columnGap() - cardWidth())) * (sum - cardWidth()) + minCardWidth()
                } else { moreIconSize() }
            }

            withContext(Dispatchers.Main) {
                setSize(binding.root, height = sum.toInt())
                setSize(binding.ivPicture, height = width.toInt())
                // The logo height does not depend on isLarge or the column count.
                setSize(binding.ivLogo, height = iconContainerSize.toInt())
            }
        }
    }

    /**
     * All sizes are derived from the screen width and density on every call. moreTitleWidth is 1.5
     * × cardWidth and moreIconSize is 0.8 × cardWidth, so a cardWidth of 200 gives 300 and 160.
     */
    companion object {
        private const val TYPE_CARD = 1
        private const val TYPE_FIRM = 2

        /** Width taken by each column besides the item itself. */
        fun columnCount() = DensityUtils.width(HomeCategoryHelper.COLUMN_COUNT.first).first
        /** Item width up to which the picture is the item width minus a small gap. */
        fun cardWidth() = DensityUtils.width(ColumnCount.VALUE_5.count).first - (CARD_MULTIPLIER * DensityUtils.density())
        /** Item width from which the picture keeps its largest size. */
        fun columnGap() =
            DensityUtils.width(ColumnCount.VALUE_10.count).first - (CARD_MULTIPLIER * DensityUtils.density())
        /** Item width above which large items are capped. */
        fun moreTitleWidth() = cardWidth()* 1.5f
        /** Largest picture size of regular items. */
        fun moreIconSize() = cardWidth() / 1.25f
        /** Extra width spread over the columns of the HOT category. */
        fun moreIconSize2() = DensityUtils.width(HomeCategoryHelper.COLUMN_COUNT.second - HomeCategoryHelper.SCALE_COUNT.SINGLE_COLUMN).first / 1.25f
    }
}
