/*
 * Shows the ON_LIVE game menu's live tables as a vertical list of video cards and cycles which
 * card plays. setupView builds the list, binds the tables, and binds them again whenever
 * LiveGamingTableService emits. Visibility from MainViewModel is routed into onHiddenChanged,
 * which either releases the players or resets currentPosition to 0 and starts the ticker. The
 * ticker, onVideoPlay and the visibility handler all share currentPosition and carouselJob.
 * Playback calls reach a card only while its view holder is laid out.
 */
package app.games.list

import android.graphics.Rect
import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import hx.BaseBindingFragment
import hx.BindingMode
import hx.FragmentBindingFactory
import delegate.ViewBindingProperty2
import delegate.getValue
import fx.CoroutineLauncher
import ext.collectIn
import fx.launch
import fx.IoDispatcher
import display.DensityUtils
import kotlin.math.roundToInt
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.withContext
import org.sytavik.wbpalmstar.uex11818.base.ui.normal.home.catePage.entity.HomeFirstLevelMenuCategory.GameMenu
import viewmodel.MainViewModel
import org.sytavik.wbpalmstar.uex11818.origin_c.databinding.FragmentHomeDetailContainerBinding
import org.sytavik.wbpalmstar.uex11818.ui.home.startPage.homemenu.video.CarouselAdapter
import org.sytavik.wbpalmstar.uex11818.ui.home.startPage.homemenu.video.LiveGamingTableService

class LiveCarouselFragment : BaseBindingFragment<FragmentHomeDetailContainerBinding>() {

    /**
     * Comes from the activity's ViewModelProvider, so it is the instance shared with the activity,
     * not one scoped to this fragment.
     */
    private val mainViewModel: MainViewModel by ViewBindingProperty2 { _: Fragment ->
        ViewModelProvider(requireActivity()).get(MainViewModel::class.java)
    }

    override val binding: FragmentHomeDetailContainerBinding by ViewBindingProperty2 { _: Fragment ->
        FragmentBindingFactory.create(
            this,
            FragmentHomeDetailContainerBinding::class.java,
            null,
            false,
            BindingMode.INFLATE
        )
    }

    /**
     * Holds the coroutine that runs the ticker; stopCarousel cancels it and clears it before a new
     * one is started.
     */
    private var carouselJob: Job? = null
    /**
     * Index of the card that is playing or next to play; the ticker increments it and onVideoPlay
     * overwrites it. It can grow past the table count, so readers reduce it modulo tables.size.
     */
    private var currentPosition = 0

    /**
     * Null when the receiver is null, when no holder is laid out at that position, or when the
     * holder has another type, so each caller chains with ?. and skips cards that are off screen.
     */
    private val Int?.carouselViewHolder: CarouselAdapter.CarouselViewHolder?
        get() {
            return this?.let {
                binding.rv.findViewHolderForLayoutPosition(it)
                    as? CarouselAdapter.CarouselViewHolder
            }
        }

    /**
     * Cold flow: nothing runs until it is collected, which onHiddenChanged does with launchIn.
     */
    private fun tickerFlow(
        delayTime: Long,
    ): Flow<*> {
        return CoroutineLauncher.ticker(delayTime) {
            withContext(Dispatchers.Main+ IoDispatcher.get()) {
                // On each tick the current card shows its poster and the next one plays, wrapping
                // at the end. With 3 tables and currentPosition 2, card 2 gets its poster,
                // currentPosition becomes 3, and 3 % 3 = 0 plays card 0.
                val tables = GameMenu.ON_LIVE.liveGamingTableList
                (currentPosition++ % tables.size).carouselViewHolder?.showPoster()
                (currentPosition % tables.size).carouselViewHolder?.playVideo()
            }
        }.onStart {
            // Runs before the ticker starts, so the first advance comes no sooner than 10 seconds
            // after collection begins.
            delay(10_000L)
        }.flowOn(Dispatchers.Default)
    }

    private fun observeAutoPlay() {
        // A visible value of true arrives as hidden = false, so view model visibility and real
        // hide events share one start/stop path; collection follows the view lifecycle.
        mainViewModel.visibleFlow.collectIn(viewLifecycleOwner) { visible ->
            onHiddenChanged(!visible)
        }
    }

    override fun FragmentHomeDetailContainerBinding.setupView() {
        rv.apply {
            overScrollMode = View.OVER_SCROLL_NEVER
            isNestedScrollingEnabled = false
            layoutManager = LinearLayoutManager(
                context,
                LinearLayoutManager.VERTICAL,
                false
            )
            // The corner radius is 8 dp scaled to pixels. A card that starts playing reports
            // through onVideoPlay, and the adapter's stop callback cancels the ticker.
            adapter = CarouselAdapter(
                ratioHxV = 2.0857f,
                cornerRadius = 8 * DensityUtils.density(),
                isFullscreen = false
            ).apply {
                setOnVideoPlay(::onVideoPlay)
                setOnStop(::stopCarousel)
            }
            (0 until itemDecorationCount).forEach {
                // Clears decorations left from an earlier setup so spacing does not stack when the
                // view is set up again.
                removeItemDecorationAt(it)
            }
            // Adds the spacing decoration only if none remain after the removal above.
            if (itemDecorationCount == 0) {
                addItemDecoration(CarouselItemDecoration())
            }
        }
        observeAutoPlay()
        // Binds once now with the current list; the collector below repeats the bind on each
        // table-flow emission.
        bindLiveGamingTables(this)
        LiveGamingTableService.tableFlow()
            .collectIn(viewLifecycleOwner) {
                // 表数据变化时重新绑定
                bindLiveGamingTables(this@setupView)
            }
    }

    /**
     * Records the card the user started as current, so the next tick shows its poster and plays
     * the following card. It releases every other laid-out card's player so only one plays.
     */
    private fun onVideoPlay(index: Int) {
        currentPosition = index
        val tables = GameMenu.ON_LIVE.liveGamingTableList
        for (i in tables.indices) {
            if (i != index) {
                i.carouselViewHolder?.release()
            }
        }
    }

    /**
     * 统一的表绑定方法
     */
    private fun bindLiveGamingTables(binding: FragmentHomeDetailContainerBinding) {
        val tables = GameMenu.ON_LIVE.liveGamingTableList
        // Returns without work if the list has no CarouselAdapter yet.
        val adapter = binding.rv.adapter as? CarouselAdapter ?: return
        adapter.setTables(tables)

        val recyclerView = binding.rv
        // View holders exist only after layout. If layout is done and none is pending, the cards
        // are updated now; otherwise the same work waits for the next layout pass.
        if (recyclerView.isLaidOut && !recyclerView.isLayoutRequested) {
            // 如果RecyclerView已经布局完成，直接执行
            tables.withIndex().forEach { (index, _) ->
                // 如果是自动播放，启动第一个视频的有声播放
                if (index == 0 && GameMenu.ON_LIVE.isAutoPlay) {
                    // With auto-play, card 0 plays with sound and all other cards show posters;
                    // without it every card shows its poster.
                    index.carouselViewHolder?.playWithSound()
                } else {
                    index.carouselViewHolder?.showPoster()
                }
            }
        } else {
            // 如果RecyclerView未布局完成，等待布局完成后再执行播放逻辑
            recyclerView.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                override fun onLayoutChange(
                    view: View?,
                    left: Int,
                    top: Int,
                    right: Int,
                    bottom: Int,
                    oldLeft: Int,
                    oldTop: Int,
                    oldRight: Int,
                    oldBottom: Int
                ) {
                    // Removes itself first, so the update runs only on the first layout change
                    // after binding.
                    view?.removeOnLayoutChangeListener(this)
                    tables.withIndex().forEach { (index, _) ->
                        // 如果是自动播放，启动第一个视频的有声播放
                        if (index == 0 && GameMenu.ON_LIVE.isAutoPlay) {
                            index.carouselViewHolder?.playWithSound()
                        } else {
                            index.carouselViewHolder?.showPoster()
                        }
                    }
                }
            })
        }
    }

    /**
     * The ticker runs inside this job, so cancelling it stops further advances; the players keep
     * their current state.
     */
    private fun stopCarousel() {
        carouselJob?.cancel()
        carouselJob = null
    }

    override fun onDestroyView() {
        super.onDestroyView()
        val tables = GameMenu.ON_LIVE.liveGamingTableList
        for (i in tables.indices) {
            // Holders that are not found are skipped, so only laid-out cards are released.
            i.carouselViewHolder?.release()
        }
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)

        // Any running ticker is cancelled first, so repeated visibility changes never leave two
        // tickers running.
        stopCarousel()

        val tables = GameMenu.ON_LIVE.liveGamingTableList

        if (hidden) {
            // Fragment不可见：释放所有播放器
            for (i in tables.indices) {
                i.carouselViewHolder?.release()
            }
        } else {
            // Fragment重新可见：重置位置并开始自动轮播
            currentPosition = 0
            
            // 如果是自动播放，启动轮播第一条
            if (GameMenu.ON_LIVE.isAutoPlay && tables.isNotEmpty()) {
                // tickerFlow is launched as a child of this job, which lets stopCarousel cancel
                // both together.
                carouselJob = launch(Dispatchers.Default) {
                    tickerFlow(10_000L).launchIn(this)
                }
                
                val recyclerView = binding.rv
                // Same layout check as in bindLiveGamingTables; currentPosition is 0 here, so card
                // 0 starts.
                if (recyclerView.isLaidOut && !recyclerView.isLayoutRequested) {
                    // 如果RecyclerView已经布局完成，直接执行
                    currentPosition.carouselViewHolder?.playVideo()
                } else {
                    // 如果RecyclerView未布局完成，等待布局完成后再执行
                    recyclerView.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                        override fun onLayoutChange(
                            view: View?,
                            left: Int,
                            top: Int,
                            right: Int,
                            bottom: Int,
                            oldLeft: Int,
                            oldTop: Int,
                            oldRight: Int,
                            oldBottom: Int
                        ) {
                            // Runs once, then plays the card at currentPosition as it stands when
                            // layout happens.
                            view?.removeOnLayoutChangeListener(this)
                            currentPosition.carouselViewHolder?.playVideo()
                        }
                    })
                }
            }
        }
    }

    /**
     * Spaces the cards vertically, with no gap above the first card and a 6 dp gap above every
     * other card.
     */
    private class CarouselItemDecoration : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            super.getItemOffsets(outRect, view, parent, state)
            // A view being removed returns RecyclerView.NO_POSITION (-1), so it also gets the 6 dp
            // gap.
            val pos = parent.getChildAdapterPosition(view)
            val offsetDp = if (pos == 0) 0f else 6f
            // For example, density 2 gives 12 px. Any density below 1/6 gives less than 1 px,
            // which the next line raises to 1 so the gap never rounds to 0.
            val offsetPx = offsetDp * DensityUtils.density()
            // 介于0和1像素之间的偏移按1像素处理
            outRect.top = (if (offsetPx > 0f && offsetPx < 1f) 1f else offsetPx).roundToInt()
        }
    }
}
