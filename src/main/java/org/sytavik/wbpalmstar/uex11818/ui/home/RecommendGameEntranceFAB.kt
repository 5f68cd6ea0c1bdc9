/*
 * A draggable floating button that opens a small list of recommended games above or below itself.
 * setGames fills the list adapter and works out how much room the open list needs. A tap calls
 * applyTransition, which re-anchors the list to whichever side of the button has room, and then
 * expands it. Dragging collapses the list and moves its layer along with the button. setFABShow
 * shows the button only after setGames has set a non-empty adapter, and only while the config
 * flags and canShow allow it.
 */
package org.sytavik.wbpalmstar.uex11818.ui.home

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import androidx.constraintlayout.motion.widget.MotionLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.findViewTreeLifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.RecyclerView
import com.fuzh.vnsx3.vnsxv3.databinding.GameItemBinding
import display.DensityUtils
import dn.GameClickListener
import kk.RecommendGameEntranceFabBinding
import kotlin.math.roundToInt
import kotlinx.coroutines.launch
import org.sytavik.wbpalmstar.uex11818.base.data.manager.AppConfigManager
import org.sytavik.wbpalmstar.uex11818.base.data.manager.GameConfigManager
import org.sytavik.wbpalmstar.uex11818.base.data.manager.OnlineResourceManager
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.vietnam.NavGameInfoOutput
import org.sytavik.wbpalmstar.uex11818.base.interfaces.eventBus.NavPage
import ss.ButtonAnimator
import ss.ImageUtil
import app.common.NavigationHelper as NavigationUtil
import ss.StatusBarUtil
import wm.BetResultResources
import yj.DispatcherProvider
import yj.ImageLoadUtils
import yj.LayoutParamsHelper

class RecommendGameEntranceFAB  @JvmOverloads  constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0,
) : MotionLayout(context, attrs, defStyle) {
    private val binding = RecommendGameEntranceFabBinding.inflate(LayoutInflater.from(context), this, true)
    /**
     * Set in setGames and compared with the button's y in applyTransition. It stays 0 until games
     * are set, so before that the list always opens above the button.
     */
    private var bottomOffset = 0 // 列表展开所需的高度，用于决定向上还是向下展开

    /**
     * Cleared by the close icon and set again only by resetAndShow, so a closed button stays
     * hidden across setFABShow(true) calls.
     */
    private var canShow = true
    /**
     * close is called from the close icon, and onAction from the trailing "more" entry in the
     * list.
     */
    var listener: FabListener? = null

    init {
        setPadding(dp(9f), 0, dp(9f), 0)
        // 调整图标大小
        LayoutParamsHelper.setHeight(binding.ivFabRecommendGame, dp(67f))
        LayoutParamsHelper.setWidth(binding.ivFabRecommendGame, dp(67f))
        LayoutParamsHelper.setHeight(binding.ivFabRecommendGameClose, dp(16f))
        LayoutParamsHelper.setWidth(binding.ivFabRecommendGameClose, dp(16f))

        // 设置边界范围
        binding.mllDraggableFab.setTopBounds(StatusBarUtil.getStatusBarHeight(binding.root.context))
        // The list is collapsed before it is moved, so it never follows the drag while open. Its y
        // is offset by the gap between this view's height and the icon's height, the same formula
        // applyTransition uses.
        binding.mllDraggableFab.setOnActionMove { x, y ->
            binding.motionLayout.collapse()
            binding.motionLayout.translationX = x
            binding.motionLayout.translationY =y- (height - binding.ivFabRecommendGame.height) // 更新动画层的位置
        }
        // Loads the "vi" variant of the icon when the language is "vi", and the "en" variant for
        // any other language.
        ImageLoadUtils.loadImage(binding.ivFabRecommendGame,OnlineResourceManager.staticImgUrl("icon_game_entrance_${if(AppConfigManager.getXLang() == "vi") "vi" else "en"}", "gif"),BetResultResources.placeholderGameEntrance)
        binding.motionLayout.interpolator = LinearInterpolator()
        binding.mllDraggableFab.setOnClickListener {
            ButtonAnimator.animateClick(it)
            // Any state other than 0 counts as open, so a tap collapses the list. Otherwise the
            // list is re-anchored to the button's current position before it expands.
            if (binding.motionLayout.getState() != 0) {
                binding.motionLayout.collapse()
            } else {
                applyTransition()
                binding.motionLayout.expand()
            }
        }
        binding.ivFabRecommendGameClose.setOnClickListener {
            canShow = false
            listener?.close()
        }
    }

    // dp 转 px，(0, 1) 之间的结果至少取 1px
    private fun dp(value: Float): Int {
        // Example: 1dp at density 0.5 gives 0.5px, which rounds up to 1. A value of 0 still gives
        // 0.
        val px = value * DensityUtils.getDensity()
        return (if (px > 0f && px < 1f) 1f else px).roundToInt()
    }

    fun collapse(){
        binding.motionLayout.collapse()
    }
    /**
     * Each call builds a new adapter. Tapping a game stores its code as the last game and then
     * navigates to the lottery game page.
     */
    fun setGames(list: List<NavGameInfoOutput.Game>){
        val gameAdapter = GameAdapter().apply {
            setGameClickListener(object : GameClickListener {
                override fun onClick(item: Any) {
                    select(item as NavGameInfoOutput.Game)
                }

                fun select(select: NavGameInfoOutput.Game) {
                    GameConfigManager.setLastGameCode(select.code)
                    val route = NavPage.Main.LotteryGame()
                    NavigationUtil.navigate(context, route)
                }
            })
        }
        // Only the first four games are kept, so at most four game rows plus the "more" row are
        // shown.
        val gameList = list.take(4)
        gameAdapter.setData(gameList)
        // Example at density 2 with four games and a 50px status bar: 4*104 + 50 + 64 = 530px.
        // With two games it is 2*104 + 50 = 258px.
        bottomOffset =  gameList.size* dp(52f) +StatusBarUtil.getStatusBarHeight(context) +if (gameList.size >= 4) dp(32f) else 0
        binding.rvGames.adapter = gameAdapter
    }

    /**
     * Restores canShow after a close and re-evaluates visibility.
     */
    fun resetAndShow(){
        canShow = true
        setFABShow(true)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // 每次回到 RESUMED 状态时收起菜单
        findViewTreeLifecycleOwner()?.let { lifecycleOwner ->
            lifecycleOwner.lifecycleScope.launch(DispatcherProvider.get()) {
                lifecycleOwner.lifecycle.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                    binding.motionLayout.reset(false)
                }
            }
        }
    }
    fun setFABShow(isShow:Boolean){
        // If the adapter is still null or empty, the button stays GONE no matter what isShow is.
        binding.mllDraggableFab.visibility = if(AppConfigManager.isMiniGameFloatBtn()&&GameConfigManager.isFabRecommendGameShown()&&isShow &&!AppConfigManager.isFeaturesHiding()&& canShow && binding.rvGames.adapter!= null&& binding.rvGames.adapter!!.itemCount != 0) VISIBLE else GONE
        // Hiding also resets the list, so it does not reappear already open.
        if (!isShow){
            binding.motionLayout.reset(false)
        }
    }
    fun setInitialBottomMargin(bottomMargin: Float) {
        binding.mllDraggableFab.setInitialBottomMargin(bottomMargin)
    }

    private fun applyTransition() {
        val constraintSet = ConstraintSet()
        constraintSet.clone(binding.container)

        // 清除现有约束
        constraintSet.clear(binding.motionLayout.id, ConstraintSet.TOP)
        constraintSet.clear(binding.motionLayout.id, ConstraintSet.BOTTOM)

        // 设置新的约束
        if (binding.mllDraggableFab.y > bottomOffset.toFloat()) {
            constraintSet.connect(binding.motionLayout.id, ConstraintSet.BOTTOM, binding.mllDraggableFab.id, ConstraintSet.TOP)
        } else {
            constraintSet.connect(binding.motionLayout.id, ConstraintSet.TOP, binding.mllDraggableFab.id, ConstraintSet.BOTTOM)
        }
        constraintSet.applyTo(binding.container)
        // Puts the list layer at the button's current drag position, because the button moves by
        // translation rather than by constraints.
        binding.motionLayout.translationX = binding.mllDraggableFab.translationX
        binding.motionLayout.translationY =binding.mllDraggableFab.y - (height- binding.ivFabRecommendGame.height) // 更新动画层的位置

    }
    inner class GameAdapter: RecyclerView.Adapter<GameAdapter.GameViewHolder>(){
        private val games = mutableListOf<NavGameInfoOutput.Game>()
        private var clickListener: GameClickListener? = null
        /**
         * Margins are zeroed and the width is fixed at 52dp once per holder. Height and padding
         * are set on every bind, because a recycled holder may have been used for the shorter
         * "more" row.
         */
        inner class GameViewHolder(private val binding : GameItemBinding): RecyclerView.ViewHolder(binding.root) {
            init {
                binding.run {
                    (iv.layoutParams as FrameLayout.LayoutParams).apply {
                        setMargins(0,0,0,0)
                    }
                    LayoutParamsHelper.setWidth(binding.iv, dp(52f))
                }
            }
            fun bindGame(data: NavGameInfoOutput.Game){
                binding.run {
                    LayoutParamsHelper.setHeight(iv, dp(52f))
                    iv.setPadding(0,0,0,0)
                    ImageUtil.loadImage(iv,
                        GameConfigManager.getGameLobbyContentIcon(data.code,data.selfOpen),BetResultResources.placeholderGameIcon)
                    iv.setOnClickListener {
                        clickListener?.onClick(data)
                    }
                }
            }
            /**
             * The "more" row is 32dp high with 10dp side padding. Its click goes to the outer
             * FabListener, not to the adapter's clickListener.
             */
            fun bindPlaceholder(){
                binding.run {
                    iv.run {
                        LayoutParamsHelper.setHeight(iv, dp(32f))
                        val defaultPadding = dp(10f)
                        setPadding(defaultPadding,0,defaultPadding,0)
                        setImageResource(BetResultResources.iconMoreGames)
                        iv.setOnClickListener {
                            listener?.onAction()
                        }
                    }
                }
            }
        }

        override fun getItemCount(): Int {
            // A "more" row is added only when there are four or more games. Four games give 5
            // items, and three give 3.
            return games.size + if(games.size >= 4) 1 else 0
        }

        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): GameViewHolder {
            return GameViewHolder( GameItemBinding.inflate(LayoutInflater.from(parent.context), parent, false))
        }

        override fun onBindViewHolder(holder: GameViewHolder, position: Int) {
            // The last position holds the "more" row only in the same case in which getItemCount
            // adds it.
            if (games.size >= 4 && position == itemCount -1){
                holder.bindPlaceholder()
            }else {
                holder.bindGame(games[position])
            }
        }

        /**
         * Replaces the whole list and redraws every row.
         */
        fun setData(list: List<NavGameInfoOutput.Game>){
            games.clear()
            games.addAll(list)
            notifyDataSetChanged()
        }

        fun setGameClickListener(clickListener: GameClickListener){
            this.clickListener = clickListener
        }
    }

    interface FabListener{
        fun onAction()
        fun close()
    }
}
