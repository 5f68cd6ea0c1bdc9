/*
 * Renders one game tile in a home category grid and keeps its bet tag updated as a countdown. The
 * init block sizes and styles the child views in density-scaled pixels and wires the click
 * listeners. bindGame fills the background, icon, name, favorite and maintenance state from a
 * NavGameInfoOutput.Game. startCountdownJob collects the loader flow and rewrites the bet tag on
 * every emission. Clicks and emissions look the game up through getItem(bindingAdapterPosition)
 * rather than the last bound item, and they do nothing while the position is -1.
 */
package app.home.gamecate

import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.lifecycle.findViewTreeLifecycleOwner
import app.common.ClickTracker
import app.home.game.BaseGameViewHolder
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.RequestManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.withContext
import com.fuzh.vnsx3.vnsxv3.databinding.GameItemBinding
import display.DensityUtils
import fx.IoDispatcher
import extensions.action
import extensions.loadFromGlide
import extensions.loadOnline
import ext.setMargins
import ext.setSize
import kotlinx.coroutines.flow.Flow
import gametype.isKgGame
import images.GlideOptions
import math.MathUtils
import org.sytavik.wbpalmstar.uex11818.base.data.manager.FavoriteManager
import org.sytavik.wbpalmstar.uex11818.base.data.manager.GameConfigManager
import org.sytavik.wbpalmstar.uex11818.base.data.manager.OnlineResourceManager
import org.sytavik.wbpalmstar.uex11818.base.data.manager.UserDataManager
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.vietnam.BaseGame
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.vietnam.NavGameInfoOutput
import org.sytavik.wbpalmstar.uex11818.base.network.result.game_time.GameTimeAllOutputData
import org.sytavik.wbpalmstar.uex11818.base.ui.normal.home.catePage.entity.HomeFirstLevelMenuCategory
import org.sytavik.wbpalmstar.uex11818.base.utils.TimeUtil
import com.google.android.material.shape.ShapeAppearanceModel
import status.FirmStatusHelper
import res.StringResources

class GameItemViewHolder2(
	private val binding: GameItemBinding,
	private val parent: ViewGroup,
	private val category: HomeFirstLevelMenuCategory,
	private val getItem: (position: Int) -> BaseGame,
	private val getItemCount: () -> Int,
	private val scale: Float,
	private var loader: Flow<Map<Int, GameTimeAllOutputData>?>?,
	private val onItemClick: (game: BaseGame) -> Unit,
	private val onItemFavoriteClick: (game: BaseGame, isFavorite: Boolean) -> Boolean
) : BaseGameViewHolder(
	binding.root,
	parent
) {
	/**
	 * 	收藏按钮的回调
	 */
	var favoriteClickHandler: (BaseGame, Boolean) -> Unit = { game, isFavorite ->
		allowFavoriteToggle(game, isFavorite)
	}

	/**
	 * The running loader collection. It stays null when no collection is active or the parent has
	 * no lifecycle owner.
	 */
	private var job: Job? = null

	init {
		binding.root.apply {
			// dp converts to pixels, so at density 3 this tile is 276 by 294 px.
			setSize(92.dp<Int>(), 98.dp<Int>())
			background = GradientDrawable().apply {
				setShape(GradientDrawable.RECTANGLE)
				setCornerRadius(8.dp<Float>())
			}
			setOnClickListener(::onItemClicked)
		}

		binding.ivBg.apply {
			shapeAppearanceModel =
				ShapeAppearanceModel.builder().setTopLeftCorner(0, 8.dp<Float>())
					.build()
		}

		binding.ivPicture.setSize(60.dp<Int>(), 60.dp<Int>())

		binding.name.apply {
			setSize(height = 18.dp<Int>())
			setPadding(
				4.dp<Int>(),
				0,
				4.dp<Int>(),
				0
			)
			setTextSize(TypedValue.COMPLEX_UNIT_PX, 11.dp<Float>())
			DensityUtils.setFontWeight(this, 400)
		}

		binding.tagBet.apply {
			setMargins(4.dp<Int>(), 6.dp<Int>())
			setTextSize(TypedValue.COMPLEX_UNIT_PX, 10.dp<Float>())
			DensityUtils.setFontWeight(this, 400)
		}

		binding.ivFavorite.apply {
			setSize(height = 24.dp<Int>())
			val padding = 4.dp<Int>()
			setPadding(padding, padding, padding, padding)
			setOnClickListener { onFavoriteClicked(this, it) }
		}

		// 空点击，拦截点击使其不触发整个条目的点击
		binding.tagEmpty.setOnClickListener(::onEmptyClick)

		binding.vMaintainStatus.setSize(32.dp<Int>(), 32.dp<Int>())

		binding.top.apply {
			setMargins(top = 8.dp<Int>())
			setTextSize(TypedValue.COMPLEX_UNIT_PX, 11.dp<Float>())
			DensityUtils.setFontWeight(this, 400)
		}
	}

	/**
	 * 	刷新倒计时文字及透明度
	 */
	private suspend fun updateCountdown(data: GameTimeAllOutputData?, gameId: Int) {
		val bindingGame = binding
		val time = data?.betEndTime ?: 0L
		// Milliseconds until betEndTime, shifted by the server time difference. With a betEndTime
		// 5000 ms ahead and a diff of 200, walk is 5200. Without data the time is 0, so walk is
		// far negative.
		val walk = (time - System.currentTimeMillis()) + UserDataManager.getDiffTime()
		val banStatus = GameConfigManager.getPlayDataGameIsBaned(gameId.toString())
		// The ban check comes first, so a banned game shows the warning text even while time
		// remains.
		val count = when {
			// 游戏被封禁
			banStatus?.ban == 1 -> {
				bindingGame.tagBet.context.getString(StringResources.home_warnings)
			}

			// 有数据且尚未截止时显示剩余时间
			data != null && walk > 0L -> {
				TimeUtil.formatCountdown(walk)
			}

			else -> {
				bindingGame.tagBet.context.getString(StringResources.cp_opening)
			}
		}
		withContext(Dispatchers.Main + IoDispatcher) {
			bindingGame.tagBet.text = count
		}
		// 剩余时间较长且未被封禁时降低透明度
		bindingGame.tagBet.alpha = when {
			// Only a non-banned game with more than 11 seconds left is dimmed to 0.8. At walk
			// 10000 the alpha stays 1.0.
			walk > 11 * 1000 && GameConfigManager.getPlayDataGameIsBaned(gameId.toString())?.ban != 1 -> 0.8f
			else -> 1.0f
		}
	}

	/**
	 * 倒计时
	 */
	fun startCountdownJob() {
		// Cancelling first keeps at most one collection per holder when this is called again on
		// rebind.
		cancelCountdownJob()
		// If the parent has no lifecycle owner or loader is null, job stays null and the tag keeps
		// its bound text.
		job = parent.findViewTreeLifecycleOwner()?.let {
			loader?.action(it) { timeMap ->
				if (bindingAdapterPosition == -1) return@action
				// Items that are not Game cast to null and are skipped.
				val gameInfo = getItem(bindingAdapterPosition) as? NavGameInfoOutput.Game
				gameInfo?.gameId?.let { gameId ->
					val id = gameId.toInt()
					// A null map or a missing id passes null data, which shows the opening text
					// unless the game is banned.
					val timeInfo = timeMap?.get(id)
					updateCountdown(timeInfo, id)
				}
			}
		}
	}

	fun cancelCountdownJob() {
		job?.cancel()
		job = null
	}

	override fun bindPosition(position: Int) {
	}

	override fun bindGame(item: BaseGame) {
		// Only Game items are bound. Any other item leaves the views showing the previous
		// contents.
		if (item !is NavGameInfoOutput.Game) return
		val bindingGame = binding
		// Kg games use "mini" and others use "cp", giving fallback background names such as
		// "mini_bg".
		val type = when (item.isKgGame) {
			true -> "mini"
			else -> "cp"
		}
		// 背景
		val bgName = "${type}_bg"
		// Loads the hot background first and falls back to the online resource named by bgName if
		// that request fails.
		bindingGame.ivBg.loadFromGlide(
			error = { loadBackground(bindingGame, bgName) }
		) { buildHotIconRequest(item, this) }
		// 主体 icon
		bindingGame.ivPicture.loadFromGlide(
			error = { loadPicture(bindingGame, item) }
		) { buildThemeIconRequest(item, this) }
		// 标题
		bindingGame.name.text = item.name
		// 收藏
		bindingGame.ivFavorite.isSelected = FavoriteManager.isFavorite(item)
		// 维护状态
		bindingGame.groupMaintainStatus.visibility = when (FirmStatusHelper.isMaintaining(item)) {
			true -> View.VISIBLE
			else -> View.GONE
		}
	}

	override fun getContentView(): ImageView {
		return binding.ivFavorite
	}

	private fun onItemClicked(view: View) {
		ClickTracker.track(view)
		// A position of -1 means the holder is not tied to an adapter item, so the click is
		// dropped.
		if (bindingAdapterPosition == -1) return
		val game = getItem(bindingAdapterPosition)
		onItemClick(game)
	}

	private fun onFavoriteClicked(ivFavorite: ImageView, view: View) {
		ClickTracker.track(view)
		if (bindingAdapterPosition == -1) return
		val game = getItem(bindingAdapterPosition)
		// The requested state is the inverse of the current selection.
		val isFavorite = !ivFavorite.isSelected
		// A false return vetoes the toggle, so the icon keeps its state and favoriteClickHandler
		// is not called.
		if (!onItemFavoriteClick(game, isFavorite)) return
		ivFavorite.isSelected = isFavorite
		favoriteClickHandler(game, ivFavorite.isSelected)
	}

	private fun onEmptyClick(view: View) {
	}

	private fun loadBackground(bindingGame: GameItemBinding, bgName: String) {
		bindingGame.ivBg.loadOnline(OnlineResourceManager.customHotOnlineRes(bgName))
	}

	private fun loadPicture(bindingGame: GameItemBinding, game: BaseGame) {
		bindingGame.ivPicture.loadOnline(
			with(game as NavGameInfoOutput.Game) {
				GameConfigManager.getGameLobbyContentIcon(code, selfOpen)
			},
			GlideOptions.placeholderIcon
		)
	}

	// 热游戏背景图
	private fun buildHotIconRequest(
		game: BaseGame,
		manager: RequestManager
	): RequestBuilder<Drawable> {
		// Requests the icon path "hot/mini" or "hot/cp".
		return manager.load(
			GameConfigManager.getChannelNameVnsxv3HomeIcons(
				"hot/${
					when ((game as NavGameInfoOutput.Game).isKgGame) {
						true -> "mini"
						else -> "cp"
					}
				}"
			)
		)
	}

	// 主题图标
	private fun buildThemeIconRequest(
		game: BaseGame,
		manager: RequestManager
	): RequestBuilder<Drawable> {
		// Builds a path like "cp/<code>" and falls back to the placeholder icon when the load
		// fails.
		return manager.load(
			GameConfigManager.getThemeCHomeIcons(
				"${
					when ((game as NavGameInfoOutput.Game).isKgGame) {
						true -> "mini"
						else -> "cp"
					}
				}/${game.code}"
			)
		).g0(GlideOptions.placeholderIcon).error(GlideOptions.placeholderIcon)
	}

	// 默认不做处理
	private fun allowFavoriteToggle(game: BaseGame, isFavorite: Boolean) {
	}
}

/**
 * 按屏幕密度换算尺寸，并转换为指定的数值类型
 */
private inline fun <reified T : Number> Number.dp(): T {
	// Multiplies by the display density to get pixels as a float, before any rounding.
	val value = toFloat() * DensityUtils.density()
	return when (T::class) {
		Float::class -> value as T
		Double::class -> value.toDouble() as T
		// Positive results below 1 px are raised to 1 so tiny sizes do not round to 0. For
		// example, 0.4 becomes 1, while 0 and negative values are rounded unchanged. The Long
		// branch follows the same rule, and any other type throws.
		Int::class -> MathUtils.roundToInt(if (value > 0f && value < 1f) 1f else value) as T
		Long::class -> MathUtils.roundToLong(if (value > 0f && value < 1f) 1f else value) as T
		else -> throw IllegalStateException("Type not supported")
	}
}
