/*
 * Shows the home menu's horizontally paged strip of mini games, with a header, two arrow images
 * and a "see more" control. setupView styles the views, attaches the snap helper and divider to
 * the RecyclerView, and starts collecting two view-model flows: the game list, which is sorted and
 * copied into miniGames, and a reset signal that scrolls back to the start. currentPosition is
 * shared by the snap listener, which writes the settled position, and scrollToCurrentPosition,
 * which recomputes it near the middle of the Int range. Tapping an item stores its game code and
 * then navigates; "see more" selects the MINI category in the activity-scoped view model.
 */
package org.sytavik.wbpalmstar.uex11818.custom.home

import android.graphics.drawable.InsetDrawable
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.RectShape
import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import hx.ActivityBindingFactory
import hx.BaseBindingFragment
import hx.BindingMode
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.PagerSnapHelper
import delegate.LazyProperty
import delegate.getValue
import bt.AppComponent
import ext.collectWithLifecycle
import ext.setImageByName
import kotlin.comparisons.compareValues
import list.MiniGameAdapter
import dn.OnItemClickListener
import org.sytavik.wbpalmstar.uex11818.databinding.ViewHomeMenuMiniBinding
import app.account.HomeMenuViewModel
import org.sytavik.wbpalmstar.uex11818.base.data.manager.GameConfigManager
import org.sytavik.wbpalmstar.uex11818.base.interfaces.eventBus.NavPage
import org.sytavik.wbpalmstar.uex11818.base.ui.common.component.recyclerview.OnSnapPositionChangeListener as OnSnapPositionChangedListener
import org.sytavik.wbpalmstar.uex11818.base.ui.common.component.recyclerview.SnapOnScrollListener
import org.sytavik.wbpalmstar.uex11818.base.ui.normal.home.catePage.entity.HomeFirstLevelMenuCategory
import org.sytavik.wbpalmstar.uex11818.base.ui.normal.home.catePage.entity.HomeTabPageData
import org.sytavik.wbpalmstar.uex11818.base.ui.normal.home.catePage.entity.miniGame
import app.appearance.AppConfig as ActivityProvider
import app.appearance.ThemeManager as AppearanceManager
import app.common.DimenUtils as DimensionUtil
import app.common.navigateTo as navigate
import java.util.Locale

class MiniListFragment : BaseBindingFragment<ViewHomeMenuMiniBinding>() {
    // LazyProperty delegates
    private val homeMenuViewModelDelegate =
        run {
            // The factory is fetched once, when the fragment is constructed. The lambda runs only
            // on first read, and requireActivity() throws if the fragment is not attached by then.
            val viewModelFactory = AppComponent.getInstance()
            LazyProperty { _: MiniListFragment ->
                ViewModelProvider(requireActivity(), viewModelFactory)[HomeMenuViewModel::class.java]
            }
        }

    /**
     * Scoping the provider to the activity means other fragments of the same activity get this
     * same HomeMenuViewModel instance.
     */
    private val homeMenuViewModel: HomeMenuViewModel by (homeMenuViewModelDelegate)

    private val bindingDelegate =
        LazyProperty { _: MiniListFragment ->
            ActivityBindingFactory.create(
                this,
                ViewHomeMenuMiniBinding::class.java,
                null,
                false,
                BindingMode.INFLATE,
            )
        }

    override val binding: ViewHomeMenuMiniBinding by bindingDelegate

    // Properties
    private val miniGames: MutableList<HomeTabPageData> = mutableListOf()
    /**
     * setupViews installs this manager, but setupMenuList replaces it on every data update. Code
     * that scrolls must therefore read binding.h.layoutManager rather than this field.
     */
    private val layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
    private val adapter: MiniGameAdapter = MiniGameAdapter()
    private val snapHelper = PagerSnapHelper()
    /**
     * Starts at 1073741823. The snap listener overwrites it and scrollToCurrentPosition resets it.
     */
    private var currentPosition = Int.MAX_VALUE / 2

    // Setup functions
    private fun bindSeeMoreClick(binding: ViewHomeMenuMiniBinding) {
        this.binding.i.setOnClickListener {
            onSeeMoreClicked(it)
        }
    }

    private fun onSeeMoreClicked(view: View) {
        homeMenuViewModel.selectCategory(HomeFirstLevelMenuCategory.GameMenu.MINI)
    }

    private fun observeViewModel(binding: ViewHomeMenuMiniBinding) {
        // Observe mini game list
        homeMenuViewModel.miniGameList().collectWithLifecycle(this) { events ->
            if (events.isNullOrEmpty()) {
                // On a null or empty list the early return leaves miniGames and the adapter
                // holding whatever they had before; only sections g and d are hidden.
                binding.g.visibility = View.GONE
                binding.d.visibility = View.GONE
                return@collectWithLifecycle
            }

            binding.g.visibility = View.VISIBLE
            binding.d.visibility = View.VISIBLE

            // Sorts the emitted list in place before copying it. A single item needs no ordering.
            if (events.size > 1) {
                events.sortWith(MiniGameSortComparator())
            }
            updateMiniGames(events)
        }

        // Scroll back to the start position when signalled
        homeMenuViewModel.scrollResetSignal().collectWithLifecycle(this) {
            scrollToCurrentPosition()
        }
    }

    private fun setupViews(binding: ViewHomeMenuMiniBinding) {
        // Setup UI appearance
        if (AppearanceManager.themeName() == "vneg") {
            binding.f.setImageByName(
                "vneg_ic_nav_home_mini_" + AppearanceManager.appearanceStyle().theme.lowercase(Locale.ROOT),
            )
        } else {
            binding.f.setImageByName(
                "ic_nav_home_mini_" + AppearanceManager.appearanceStyle().theme.lowercase(Locale.ROOT),
            )
        }
        binding.b.setImageByName(
            "ic_btnlarrow_" + AppearanceManager.appearanceStyle().theme.lowercase(Locale.ROOT),
        )
        binding.c.setImageByName(
            "ic_btnlarrow_" + AppearanceManager.appearanceStyle().theme.lowercase(Locale.ROOT),
        )

        // Apply theme styling
        ActivityProvider.themeStyler().styleTitle(binding.f, binding.j)
        ActivityProvider.themeStyler().styleSeeMore(this.binding.i, this.binding.e)

        // Setup recyclerview
        binding.h.adapter = adapter
        binding.h.layoutManager = layoutManager
        snapHelper.attachToRecyclerView(binding.h)
        binding.h.addOnScrollListener(
            SnapOnScrollListener(
                snapHelper,
                SnapOnScrollListener.Behavior.NOTIFY_ON_SCROLL_STATE_IDLE,
                object : OnSnapPositionChangedListener {
                    // Keeps the latest snapped position so later scroll resets and reads start
                    // from where the user left off.
                    override fun onSnapPositionChange(position: Int) {
                        currentPosition = position
                    }
                },
            ),
        )
        if (binding.h.itemDecorationCount != 0) {
            for (i in 0 until binding.h.itemDecorationCount) binding.h.removeItemDecorationAt(i)
        }
        // Orientation 0 is DividerItemDecoration.HORIZONTAL. The empty ShapeDrawable has no width
        // of its own, so the 10dp right inset sets the divider's width and it acts as a 10dp gap
        // between items.
        binding.h.addItemDecoration(
            DividerItemDecoration(binding.h.context, 0).apply {
                setDrawable(InsetDrawable(ShapeDrawable(RectShape()), 0, 0, DimensionUtil.dp2px(10), 0))
            },
        )
    }

    private fun setupMenuList() {
        // Adapter Initialize
        binding.h.layoutManager =
            object : LinearLayoutManager(binding.h.context, HORIZONTAL, false) {
                // With only one game, horizontal scrolling is switched off so that item cannot be
                // swiped.
                override fun canScrollHorizontally() = miniGames.size > 1
            }
        adapter.setOnItemClickListener(
            object : OnItemClickListener<HomeTabPageData?> {
                override fun onItemClick(data: HomeTabPageData?) = onItemClicked(data)
            },
        )
        adapter.setData(miniGames)
    }

    private fun onItemClicked(data: HomeTabPageData?) {
        // A null item or missing miniGame stores a null code. The code is saved before navigating
        // so the game page can read it.
        GameConfigManager.setLastGameCode(data?.miniGame?.code)
        requireActivity().navigate(NavPage.Main.LotteryGame())
    }

    override fun ViewHomeMenuMiniBinding.setupView() {
        // Setup all components
        setupViews(this)
        // setupViews runs first, so the adapter and layout manager are attached before any flow
        // emission calls updateMiniGames.
        bindSeeMoreClick(this)
        observeViewModel(this)
    }

    /**
     * Jumps to the first item of the cycle nearest the middle of the looping list.
     */
    fun scrollToCurrentPosition() {
        // The start is rounded down to a multiple of the list size so it lands on the first game.
        // For example, with 4 games, 1073741823 % 4 = 3, giving 1073741820. An empty list skips
        // the modulo, avoiding division by zero.
        currentPosition = if (miniGames.size > 0) {
            Int.MAX_VALUE / 2 - (Int.MAX_VALUE / 2 % miniGames.size)
        } else {
            Int.MAX_VALUE / 2
        }
        (binding.h.layoutManager as? LinearLayoutManager)?.scrollToPositionWithOffset(currentPosition, 0)
    }

    /**
     * A null list is treated as empty. The order matters: the data is replaced first, then a new
     * layout manager and the adapter data are set, and only then does the list scroll to the
     * aligned start.
     */
    fun updateMiniGames(newDataList: List<HomeTabPageData>?) {
        miniGames.clear()
        miniGames.addAll(newDataList ?: mutableListOf())
        setupMenuList()
        scrollToCurrentPosition()
    }

    /**
     * Orders mini games by ascending sort value; a missing value comes first.
     */
    private class MiniGameSortComparator : Comparator<HomeTabPageData> {
        /**
         * compareValues puts a null sort value before any non-null one. Because sortWith is
         * stable, ties keep the order in which the flow emitted them.
         */
        override fun compare(
            o1: HomeTabPageData,
            o2: HomeTabPageData,
        ): Int {
            val val1 = o1.miniGame?.sort
            val val2 = o2.miniGame?.sort
            return compareValues(val1, val2)
        }
    }
}
