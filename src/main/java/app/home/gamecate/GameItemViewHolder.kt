/*
 * Binds one game card in a category grid and keeps its countdown text current. The init block
 * styles the views and wires the click listeners once; bindPosition sets the card and picture
 * widths; bindGame loads the images, name, favorite and maintenance state for a
 * NavGameInfoOutput.Game. startTimeSync collects the scope flow of per-game time data against the
 * parent's view-tree lifecycle and passes each emission to updateCountdown. loadJob is the one
 * piece of state these calls share: each startTimeSync cancels the earlier collection, and
 * cancelTimeSync ends it.
 */
package app.home.gamecate

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.lifecycle.findViewTreeLifecycleOwner
import kotlin.math.roundToInt
import kotlin.math.roundToLong
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.RequestManager
import kotlinx.coroutines.flow.Flow
import fx.IoDispatcher
import ext.collectWithLifecycle
import fx.load
import fx.loadFromGlide
import ext.setSize
import fx.setPaddingRadius
import org.sytavik.wbpalmstar.uex11818.base.data.manager.FavoriteManager
import org.sytavik.wbpalmstar.uex11818.base.data.manager.GameConfigManager
import org.sytavik.wbpalmstar.uex11818.base.data.manager.OnlineResourceManager
import org.sytavik.wbpalmstar.uex11818.base.data.manager.UserDataManager
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.vietnam.BaseGame
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.vietnam.NavGameInfoOutput
import org.sytavik.wbpalmstar.uex11818.base.network.result.game_time.GameTimeAllOutputData
import org.sytavik.wbpalmstar.uex11818.base.ui.normal.home.catePage.entity.HomeFirstLevelMenuCategory
import org.sytavik.wbpalmstar.uex11818.base.utils.TimeUtil
import display.DensityUtils
import app.appearance.AppConfig
import app.appearance.ThemeManager
import app.common.clickTracking
import res.StringResources
import rx.GlideOptions
import com.fuzh.vnsx3.vnsxv3.databinding.ItemGameBinding
import tw.FirmStatusHelper
import vw.isMini
import app.home.game.BaseGameViewHolder
import app.games.list.GameCategoryAdapter
import com.google.android.material.shape.ShapeAppearanceModel

/**
 * 游戏项ViewHolder
 */
class GameItemViewHolder(
    private val binding: ItemGameBinding,
    private val parent: ViewGroup,
    private val category: HomeFirstLevelMenuCategory,
    private val getItem: (Int) -> BaseGame,
    private val getItemCount: () -> Int,
    private val availableWidth: Float,
    private var scope: Flow<Map<Int, GameTimeAllOutputData>?>?,
    private val onItemClick: (BaseGame) -> Unit,
    private val onItemFavoriteClick: (BaseGame, Boolean) -> Boolean
) : BaseGameViewHolder(binding.root, parent) {
    /**
     * Holds the collection started by startTimeSync; cancelTimeSync cancels it and sets it to
     * null, so these methods never leave two collections running for one holder.
     */
    private var loadJob: Job? = null
    /**
     * Lazy so computeItemWidth runs once, on the first getItemWidth call, and the result is reused
     * on every later bind.
     */
    private val itemWidthLazy = lazy { computeItemWidth() }
    /**
     * Runs after a favorite toggle that onItemFavoriteClick allowed, with the new selected state;
     * callers can replace it.
     */
    var favoriteCallback: ((BaseGame, Boolean) -> Unit) = ::allowFavoriteChange

    init {
        binding.root.setOnClickListener { view ->
            view.clickTracking()
            // Clicks that arrive while the holder has no adapter position are dropped, so getItem
            // is never called with -1.
            if (bindingAdapterPosition == -1) return@setOnClickListener
            onItemClick(getItem(bindingAdapterPosition))
        }
        val view = binding.root
        // 设置内边距和圆角
        val padding = 0.6.dp<Int>()
        view.setPadding(padding, padding, padding, padding)
        view.background =
            GradientDrawable().apply { shape = GradientDrawable.RECTANGLE; cornerRadius = 8f.dp<Float>() }
        with(binding) {
            // Same 8dp corner radius as the root background above.
            ivBg.shapeAppearanceModel =
                ShapeAppearanceModel
                    .builder()
                    // 0: rounded corner family
                    .setAllCorners(0, 8f.dp<Float>())
                    .build()
            ivTag.setSize(42f.dp<Int>(), 34f.dp<Int>())
            tvName.setPaddingRadius(12f.dp<Int>(), 8f.dp<Int>())
            // Sizes are already converted to pixels by dp, so the PX unit applies them as they are
            // and the user's font scale is not added.
            tvName.setTextSize(TypedValue.COMPLEX_UNIT_PX, 13f.dp<Float>())
            tvTime.setPaddingRadius(top = 4f.dp<Int>())
            tvTime.setTextSize(TypedValue.COMPLEX_UNIT_PX, 12f.dp<Float>())
            ivFavorite.setSize(width = 32f.dp<Int>())
            val favoritePadding = 8f.dp<Int>()
            ivFavorite.setPadding(favoritePadding, favoritePadding, favoritePadding, favoritePadding)
            ivFavorite.setOnClickListener { onFavoriteToggled(ivFavorite, it) }
            ivMaintain.setOnClickListener(::onMaintainClicked)
            vMaintainStatus.setSize(32f.dp<Int>(), 32f.dp<Int>())
            tvDesc.setTextSize(TypedValue.COMPLEX_UNIT_PX, 12f.dp<Float>())
        }
    }

    /**
     * Computes the wanted state as the inverse of the icon's current selection and asks
     * onItemFavoriteClick. Only when that returns true does it update the icon and call
     * favoriteCallback. For example, an unselected icon asks for true; if the answer is false, the
     * icon stays unselected.
     */
    private fun onFavoriteToggled(view: ImageView, v: View) {
        v.clickTracking()
        if (bindingAdapterPosition == -1) return
        val item = getItem(bindingAdapterPosition)
        val isFavorite = !view.isSelected
        val allow = onItemFavoriteClick(item, isFavorite)
        if (!allow) {
            return
        }
        view.isSelected = isFavorite
        favoriteCallback(item, view.isSelected)
    }

    /**
     * Gives the base class the favorite icon as this holder's content view.
     */
    override fun getContentView(): ImageView {
        val view = binding.ivFavorite
        return view
    }

    private fun onMaintainClicked(view: View) {

    }

    private fun getItemWidth(): Int = itemWidthLazy.value

    /**
     * Cancels any earlier collection first so repeated calls do not stack collectors. Returns
     * without collecting when the parent has no view-tree lifecycle owner or scope is null. Each
     * emission reads the current position again, so a holder that has been rebound looks up its
     * new game.
     */
    fun startTimeSync() {
        cancelTimeSync()
        val lifecycleOwner = parent.findViewTreeLifecycleOwner()
        val flow = scope
        if (lifecycleOwner == null || flow == null) {
            return
        } else {
            loadJob =
                flow.collectWithLifecycle(lifecycleOwner) { data ->
                    // -1: holder is not bound to an adapter position
                    if (bindingAdapterPosition == -1) return@collectWithLifecycle
                    // Items that are not NavGameInfoOutput.Game, or that have a null gameId, skip
                    // the update.
                    val dataItem = getItem(bindingAdapterPosition) as? NavGameInfoOutput.Game
                    val gameId: Int = dataItem?.gameId?.toInt() ?: return@collectWithLifecycle
                    // A null map or a missing id gives null, which updateCountdown shows as the
                    // jinQiWeiKaiFang text.
                    val gameTime = data?.get(gameId)
                    updateCountdown(gameTime, gameId)
                }
        }
    }

    fun cancelTimeSync() {
        loadJob?.cancel()
        loadJob = null
    }

    /**
     * The remaining time is betEndTime minus now plus UserDataManager.diffTime. For example,
     * 100_000 - 40_000 + 5_000 = 65_000. Text priority: a ban value of 1 shows guWei; otherwise
     * null data or a countdown of zero or less shows jinQiWeiKaiFang; otherwise the formatted
     * countdown.
     */
    private suspend fun updateCountdown(
        data: GameTimeAllOutputData?, gameId: Int
    ) {
        val tvTime = binding.tvTime
        var countdownTime =
            (data?.betEndTime ?: 0L) - System.currentTimeMillis() + UserDataManager.diffTime
        val isBanEntity = GameConfigManager.getPlayDataGameIsBaned(gameId.toString())
        val text = if (isBanEntity?.ban == 1) {
            tvTime.context.getString(StringResources.guWei)
        } else if (data == null || countdownTime <= 0L) {
            tvTime.context.getString(StringResources.jinQiWeiKaiFang)
        } else {
            val countdown = TimeUtil.formatCountdown(countdownTime)
            countdown
        }
        withContext(Dispatchers.Main + IoDispatcher) {
            tvTime.text = text
        }

        // Above 11_000 the text is dimmed to 0.8 unless the game's ban value is 1. At or below
        // 11_000, which includes ended and missing data, it stays fully opaque.
        if (countdownTime > 11_000L) {
            val str = GameConfigManager.getPlayDataGameIsBaned(gameId.toString())
            if (str != null) {
                if (str.ban == 1) {
                    tvTime.alpha = 1F
                } else {
                    tvTime.alpha = 0.8F
                }
            } else {
                tvTime.alpha = 0.8F
            }
        } else {
            tvTime.alpha = 1F
        }
    }

    private fun allowFavoriteChange(game: BaseGame, isFavorite: Boolean): Unit {

    }

    /**
     * Live and favorite categories use the fixed card width and the lazy picture width. Other
     * categories compute a column layout inside lifecycleScope; when that scope is null, nothing
     * is resized.
     */
    override fun bindPosition(position: Int) {
        val i = binding
        if(isLiveOrFavoriteCategory(category)){
            i.root.setSize(width = GameCategoryAdapter.cardWidth.toInt())
            i.ivPicture.setSize(width = getItemWidth())
        }else{
            lifecycleScope?.launch {
                val itemCount = getItemCount()
                // True when there are at most two items, or for the first item when the count is
                // odd and below 8.
                val covered =
                    (position == 0 && (itemCount % 2) != 0 && itemCount < 8
                            || itemCount <=2)
                // More than 8 items gives 4 columns; 3 to 8 items give half the count rounded; 5
                // items gives 2.5, which rounds to 3. Two or fewer items give 2 columns.
                val column = if (itemCount > 8) 4 else if (itemCount > 2) (itemCount / 2.0).roundToInt() else 2
                // For example, 1000 available, spacing 10 and 3 columns give (1000 - 30) / 3 ≈
                // 323.3.
                var itemWidth = (availableWidth - (GameCategoryAdapter.itemSpacing * column)) / column.toFloat()
                if(AppConfig.isHotTagEnabled()){
                    if(category == HomeFirstLevelMenuCategory.GameMenu.HOT){
                        itemWidth += (GameCategoryAdapter.hotExtraWidth / column.toFloat())
                    }
                }
                // The picture width is the column width capped by singleItemMaxWidth for covered
                // items and by getItemWidth otherwise.
                val width: Number = if (covered) {
                    if (itemWidth > GameCategoryAdapter.singleItemMaxWidth) GameCategoryAdapter.singleItemMaxWidth else itemWidth
                } else if (itemWidth < getItemWidth()) itemWidth else getItemWidth()
                withContext(Dispatchers.Main) {
                    // The root takes the full column width while the picture takes the capped
                    // width.
                    i.root.setSize(width = itemWidth.toInt())
                    i.ivPicture.setSize(width = width.toInt())
                }
            }
        }

    }

    override fun bindGame(item: BaseGame) {
        // Other BaseGame types leave the previous content in place.
        if (item !is NavGameInfoOutput.Game) return // 类型校验
        val bindGame = item
        with(binding) {
            // onStart loads the theme fallback through bindBackgroundImage, and builder supplies
            // the Glide request from loadBackgroundRequest.
            ivBg.loadFromGlide(
                onStart = { bindBackgroundImage(this, bindGame) },
                builder = { loadBackgroundRequest(bindGame, this) }
            )
            ivPicture.loadFromGlide(
                onStart = { bindPicture(this, bindGame) },
                builder = { loadPictureRequest(bindGame, this) }
            )
            tvName.text = bindGame.name
            // Read again on every bind so a reused holder does not keep the last game's selection,
            // which onFavoriteToggled inverts.
            ivFavorite.isSelected = FavoriteManager.isFavorite(bindGame)
            groupMaintainStatus.visibility =
                if (FirmStatusHelper.isMaintaining(bindGame)) View.VISIBLE else View.GONE
        }
    }

    /**
     * The MINI category uses 85dp and every other category uses 70dp; the result caps the picture
     * width.
     */
    private fun computeItemWidth(): Int =
        if (category is HomeFirstLevelMenuCategory.GameMenu.MINI) 85f.dp<Int>() else 70f.dp<Int>()

    private fun bindBackgroundImage(
        o: ItemGameBinding, game: NavGameInfoOutput.Game
    ) {
        // The drawable name is mini_bg or cp_bg, chosen by game.isMini(), under the current theme
        // name.
        o.ivBg.load(
            OnlineResourceManager.onlineRes(
                theme = ThemeManager.themeName(),
                drawableName = "${if (game.isMini()) "mini" else "cp"}_bg"
            )
        )
    }

    private fun loadBackgroundRequest(
        game: NavGameInfoOutput.Game, request: RequestManager
    ): RequestBuilder<Drawable> {
        // Requests the mini/background or cp/background icon path.
        return request.load(GameConfigManager.getThemeCHomeIcons("${if (game.isMini()) "mini" else "cp"}/background"))
    }

    private fun bindPicture(
        o: ItemGameBinding, game: NavGameInfoOutput.Game
    ) {
        // Loads the lobby content icon for the game's code and selfOpen value, with the shared
        // placeholder.
        o.ivPicture.load(
            GameConfigManager.getGameLobbyContentIcon(game.code, game.selfOpen),
            GlideOptions.placeholderRes
        )
    }

    private fun loadPictureRequest(game: NavGameInfoOutput.Game, request: RequestManager): RequestBuilder<Drawable> {
        // Requests mini/<code> or cp/<code>; the same placeholder covers both loading and error.
        return request.load(GameConfigManager.getThemeCHomeIcons("${if (game.isMini()) "mini" else "cp"}/${game.code}"))
            .placeholder(GlideOptions.placeholderRes)
            .error(GlideOptions.placeholderRes)
    }
}

/**
 * Converts a dp value to pixels of the requested numeric type; values between 0 and 1 round up to 1.
 */
@Suppress("UNCHECKED_CAST")
private inline fun <reified T : Number> Float.dp(): T {
    // Multiplies by DensityUtils.density(). Float and Double results are not rounded, while Int
    // and Long are clamped then rounded; for example, 0.3 at density 2 gives 0.6, which becomes 1.
    // Zero and negative values are not clamped, and any other Number type throws.
    val px = DensityUtils.density() * this
    return when (T::class) {
        Float::class -> px as T
        Double::class -> px.toDouble() as T
        Int::class -> (if (px > 0f && px < 1f) 1f else px).roundToInt() as T
        Long::class -> (if (px > 0f && px < 1f) 1f else px).roundToLong() as T
        else -> throw IllegalStateException("Type not supported")
    }
}

/**
 * Converts a dp value to pixels of the requested numeric type; values between 0 and 1 round up to 1.
 */
@Suppress("UNCHECKED_CAST")
private inline fun <reified T : Number> Double.dp(): T {
    // Follows the same rules as the Float overload: at density 1.5, 0.6 gives 0.9, which becomes 1
    // as an Int.
    val px = DensityUtils.density() * this
    return when (T::class) {
        Float::class -> px.toFloat() as T
        Double::class -> px as T
        Int::class -> (if (px > 0.0 && px < 1.0) 1.0 else px).roundToInt() as T
        Long::class -> (if (px > 0.0 && px < 1.0) 1.0 else px).roundToLong() as T
        else -> throw IllegalStateException("Type not supported")
    }
}
