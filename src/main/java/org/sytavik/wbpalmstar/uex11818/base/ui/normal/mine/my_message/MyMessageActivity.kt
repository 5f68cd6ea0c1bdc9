/*
 * Shows the signed-in user's notices as a paged list with type filtering, select-all and batch
 * read or delete, plus a side menu drawer. onCreate sizes the views, loads type icons, builds the
 * filter spinner and wires the listeners and view-model flows; the first fetch happens in onResume
 * through resetList. fetchNotices asks the view model for 50 rows of the current page.
 * observeNotices receives a Pair whose first value marks an appended page and whose second is the
 * response, then updates hasMore, the adapter, the empty view and page. Filter choices are kept as
 * labels in selectedFilters and turned into type keys by toFilterKey before the adapter sees them.
 */
package org.sytavik.wbpalmstar.uex11818.base.ui.normal.mine.my_message

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.Spinner
import androidx.core.view.isVisible
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import app.base.BaseActivity
import delegate.LazyProperty
import delegate.getValue
import app.dialog.ConfirmDialog
import display.scaleRatio
import ext.applyHeight
import ext.applyMargins
import ext.applySize
import ext.collectIn
import yj.defaultCommit
import ext.defaultExceptionHandler
import ext.loadDrawable
import ext.loadImage
import ext.loadStateImage
import ext.setSkinBackground
import ext.skinColor
import java.util.Collections
import kotlin.math.roundToInt
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.sytavik.wbpalmstar.uex11818.base.data.manager.OnlineResourceManager
import org.sytavik.wbpalmstar.uex11818.base.data.manager.addSkinColorSuffixWithNoFilter
import org.sytavik.wbpalmstar.uex11818.base.data.remote.request.UserNoticeInput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.ErrorOutput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.UserNoticeOutput
import org.sytavik.wbpalmstar.uex11818.base.databinding.ActivityMineMyMsgBinding
import org.sytavik.wbpalmstar.uex11818.base.interfaces.eventBus.GameMenuRefreshEvent
import org.sytavik.wbpalmstar.uex11818.base.model.data.RepoApiResult
import org.sytavik.wbpalmstar.uex11818.base.ui.normal.home.LimitPopupHeightSpinner
import app.account.MessageViewModel
import app.account.AppViewModelFactory
import res.R
import skin.defaultFilterIcon
import skin.refreshHeaderIcon
import skin.selectedFilterIcon
import skin.spinnerPopupBackground
import spinner.FilterSpinnerAdapter
import tip.TipFragment
import app.common.DimenUtils
import util.clickFeedback
import org.greenrobot.eventbus.EventBus

class MyMessageActivity : BaseActivity() {

    /**
     * AppViewModelFactory.getInstance() runs in the property initializer when the activity is
     * constructed; the ViewModelProvider lookup sits inside the LazyProperty block.
     */
    private val messageViewModel: MessageViewModel by AppViewModelFactory.getInstance().let { factory ->
        LazyProperty { ViewModelProvider(this, factory)[MessageViewModel::class.java] }
    }
    /**
     * setContentView uses this binding's root, so every view touched below comes from this one
     * instance.
     */
    val binding: ActivityMineMyMsgBinding by LazyProperty { ActivityMineMyMsgBinding.inflate(layoutInflater) }
    private var spinnerAdapter: FilterSpinnerAdapter? = null
    /**
     * Kept in step with the popup by the spinner events listener; the ivSelector click reads it to
     * choose between closing and opening.
     */
    private var spinnerOpen = false
    /**
     * Set by fetchNotices and cleared on success or error; while it is true, any further fetch is
     * dropped rather than queued.
     */
    private var loading = false
    /**
     * Recomputed on each successful response; the scroll listener loads the next page only while
     * it is true.
     */
    private var hasMore = false
    /**
     * Page number sent with each request, starting at 1; it rises after each successful response
     * with a positive total and goes back to 1 in resetList.
     */
    private var page = 1
    /**
     * Localized labels in spinner order; the spinner callback looks a tapped row up by its index
     * here.
     */
    private val typeLabels = mutableListOf<String>()
    /**
     * Holds chosen labels, not type keys; an empty list stands for the ALL filter.
     */
    private val selectedFilters = mutableListOf<String>()
    // Written from the icon loads' background threads, hence synchronized.
    private val iconCache: MutableMap<String, Bitmap?> = Collections.synchronizedMap(hashMapOf())
    /**
     * The select listener keeps the select-all icon and the batch bar in step with the row
     * selection; tapping a row sends only that row to readNotices.
     */
    val adapter by lazy {
        NoticeAdapter().apply {
            setOnSelectChangedListener { _, _ ->
                binding.ivSelectAll.isSelected = isAllSelected()
                binding.groupBatch.isVisible = selectedItems.isNotEmpty()
            }
            setOnItemClickListener { item ->
                messageViewModel.readNotices(listOf(item))
            }
        }
    }

    /**
     * Translation starts at bottomGap and falls linearly to 0. With the defaults (50f, 200 ms, 10
     * ms steps) there are 20 frames, and at 100 ms it is 25f. frameDelay is raised to at least 1
     * so the loop always advances; a duration of 0 or less skips the loop. The last line sets
     * exactly 0, since the loop can end short of it.
     */
    fun animateScrollToView(targetView: View, bottomGap: Float = 50f, duration: Long = 200, frameDelay: Int = 10) {
        lifecycleScope.launch(Dispatchers.Main + defaultExceptionHandler()) {
            // Eases the view back into place frame by frame so older Android versions redraw it
            val step = frameDelay.coerceAtLeast(1)
            var elapsed = 0L
            while (elapsed < duration) {
                targetView.translationY = bottomGap * (1f - elapsed.toFloat() / duration)
                delay(step.toLong())
                elapsed += step
            }
            targetView.translationY = 0f
        }
    }

    /**
     * The toolbar background always follows the style name; everything else runs only when
     * skinColor returns a primary colour for this style. The refresh header icon loads on the
     * Default dispatcher and is assigned on Main. notifyDataSetChanged makes the existing rows
     * rebind with the new skin.
     */
    override fun applySkin(skinStyle: String) {
        super.applySkin(skinStyle)
        binding.toolBar.setSkinBackground("skin_bar_${skinStyle.lowercase()}")
        skinColor("skinPrimary$skinStyle")?.let { primaryValue ->
            binding.ivSelectAll.loadStateImage(
                OnlineResourceManager.staticMyNotices("vn", "ic_check".addSkinColorSuffixWithNoFilter()),
                OnlineResourceManager.staticMyNotices("vn", "ic_check_default")
            )
            binding.ivSelector.loadStateImage(selectedFilterIcon(), defaultFilterIcon())
            binding.spSelector.setPopupBackgroundResource(spinnerPopupBackground(skinStyle.lowercase()))
            lifecycleScope?.launch(Dispatchers.Default + defaultExceptionHandler()) {
                val drawable = loadDrawable(refreshHeaderIcon())
                withContext(Dispatchers.Main) {
                    binding.dsHeader.background = drawable
                }
            }
            binding.dsHeader.setPrimaryColor(primaryValue)
            binding.dsHeader.setIconColorFilter(primaryValue)
            adapter.notifyDataSetChanged()
        }
    }

    // Scales a dp value by the screen ratio; positive values below one pixel are kept at one pixel
    private fun scaledPx(dp: Float): Int {
        // Example: with a ratio of 0.5, 0.4 dp gives 0.2 px, which is lifted to 1 px; 0 and
        // negative values go through unchanged.
        val px = scaleRatio() * dp
        return (if (px > 0f && px < 1f) 1f else px).roundToInt()
    }

    /**
     * Same rule for Double input, used for the 0.4 dp divider heights.
     */
    private fun scaledPx(dp: Double): Int {
        val px = scaleRatio() * dp
        return (if (px > 0.0 && px < 1.0) 1.0 else px).roundToInt()
    }

    /**
     * Text sizes use unit 0, which is TypedValue.COMPLEX_UNIT_PX, so text is given in raw pixels
     * scaled by the ratio and is not rounded, unlike the scaledPx sizes.
     */
    fun applyLayoutSizes(binding: ActivityMineMyMsgBinding) {
        binding.vSelectAll.applyHeight(scaledPx(48f))
        binding.vDividerTop.applyHeight(scaledPx(0.4))
        binding.ivSelectAll.applySize(scaledPx(40f), scaledPx(40f))
        binding.ivSelectAll.applyMargins(left = scaledPx(4f))
        scaledPx(12f).let { padding -> binding.ivSelectAll.setPadding(padding, padding, padding, padding) }
        binding.tvSelectAll.setTextSize(0, scaleRatio() * 14)
        binding.ivSelector.applySize(scaledPx(48f), scaledPx(48f))
        binding.ivSelector.applyMargins(right = scaledPx(2f))
        binding.ivSelector.setPadding(scaledPx(14f), scaledPx(14f), scaledPx(14f), scaledPx(14f))
        // The 48 dp bottom padding equals the vBatch height set below.
        binding.rvMessage.setPadding(0, 0, 0, scaledPx(48f))
        binding.vBatch.applyHeight(scaledPx(48f))
        binding.vDividerBottom.applyHeight(scaledPx(0.4))
        binding.tvBatchRead.setHeight(scaledPx(48f))
        binding.tvBatchRead.applyMargins(left = scaledPx(24f))
        binding.tvBatchRead.setTextSize(0, scaleRatio() * 16)
        binding.ivBatchDelete.applySize(scaledPx(28f), scaledPx(28f))
        binding.ivBatchDelete.applyMargins(right = scaledPx(4f))
        binding.tvBatchDelete.setHeight(scaledPx(48f))
        binding.tvBatchDelete.applyMargins(right = scaledPx(24f))
        binding.tvBatchDelete.setTextSize(0, scaleRatio() * 16)
        binding.spSelector.applySize(scaledPx(128f), scaledPx(40f))
        binding.spSelector.applyMargins(right = scaledPx(10f))
        // The popup drops 36 dp below the top of the 40 dp-high spinner.
        binding.spSelector.setDropDownVerticalOffset(scaledPx(36f))
    }

    /**
     * A BitmapDrawable hands back its own bitmap, not a copy. Any other drawable is drawn onto a
     * new ARGB_8888 bitmap at its intrinsic size, and createBitmap needs that width and height to
     * be positive.
     */
    fun drawableToBitmap(drawable: Drawable): Bitmap {
        if (drawable is BitmapDrawable) return drawable.bitmap
        return Bitmap.createBitmap(drawable.intrinsicWidth, drawable.intrinsicHeight, Bitmap.Config.ARGB_8888).apply {
            Canvas(this).also { canvas ->
                drawable.setBounds(0, 0, canvas.width, canvas.height)
                drawable.draw(canvas)
            }
        }
    }

    /**
     * Matches the label against each localized title in turn. A label that matches none of them,
     * ALL's own title included, maps to ALL.type. For example, the SYSTEM title gives
     * MessageFilter.SYSTEM.type.
     */
    fun toFilterKey(label: String): String {
        return when (label) {
            getString(MessageFilter.DEPOSIT.titleRes) -> MessageFilter.DEPOSIT.type
            getString(MessageFilter.WITHDRAW.titleRes) -> MessageFilter.WITHDRAW.type
            getString(MessageFilter.REBATE.titleRes) -> MessageFilter.REBATE.type
            getString(MessageFilter.BONUS.titleRes) -> MessageFilter.BONUS.type
            getString(MessageFilter.WIN.titleRes) -> MessageFilter.WIN.type
            getString(MessageFilter.POINTS.titleRes) -> MessageFilter.POINTS.type
            getString(MessageFilter.SYSTEM.titleRes) -> MessageFilter.SYSTEM.type
            else -> MessageFilter.ALL.type
        }
    }

    /**
     * setContentView comes before applyLayoutSizes so the sizes apply to the attached views. No
     * fetch is started here; onResume starts the first load.
     */
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        applyLayoutSizes(binding)
        binding.ivBatchDelete.loadImage(OnlineResourceManager.staticMyNotices("vn", "ic_trash"))
        bindToolbar()
        setupFilterFragment()
        loadTypeIcons()
        setupSpinner()
        bindListeners()
        setupRecyclerView()
        observeNotices()
        observeStates()
    }

    /**
     * Every resume restarts the list from page 1 and clears select-all.
     */
    public override fun onResume() {
        super.onResume()
        resetList()
    }

    private fun bindListeners() {
        binding.apply {

            refreshLayout.setOnRefreshListener { resetList() }
            // The icon is toggled first, then the adapter's selection is cleared and rebuilt from
            // the new state, so a tap selects either every row or none.
            ivSelectAll.setOnClickListener { btn ->
                clickFeedback(btn)
                btn.isSelected = !btn.isSelected
                adapter.clearSelection()
                adapter.selectAll(ivSelectAll.isSelected)
                groupBatch.isVisible = adapter.selectedItems.isNotEmpty()
            }
            // Opening makes the hidden spinner visible and performClick opens its popup; closing
            // hides it again.
            ivSelector.setOnClickListener { selector ->
                clickFeedback(selector)
                if (spinnerOpen) {
                    spSelector.isVisible = false
                    spSelector.closePopup()
                } else {
                    spSelector.isVisible = true
                    spSelector.performClick()
                    spinnerAdapter?.notifyDataSetChanged()
                }
            }
            // Marks the current selection read; a successful readState only redraws the rows.
            tvBatchRead.setOnClickListener { clickFeedback(it); messageViewModel.readNotices(adapter.selectedItems) }
            // Delete waits for the confirm button; a successful deleteState then calls resetList.
            vBatchDelete.setOnClickListener { btn ->
                clickFeedback(btn)
                ConfirmDialog(btn.context).apply {
                    setMessage(getString(R.string.deleteMessagesConfirm))
                    setOnConfirmClickListener {
                        messageViewModel.deleteNotices(adapter.selectedItems)
                        dismiss()
                    }
                }.show()
            }
        }
    }

    /**
     * Reuses a TipFragment found under its simple class name and shows it, or adds a new one into
     * menuContainer under that tag. Any exception is printed and swallowed, so the activity still
     * opens even if the menu is not set up.
     */
    private fun setupFilterFragment() {
        try {
            val containerId = R.id.menuContainer
            val fragmentName = TipFragment::class.java.simpleName
            val manager = supportFragmentManager
            val exists = manager.findFragmentByTag(fragmentName) as? TipFragment
            val sidebar = if (exists != null) {
                manager.defaultCommit(exists, fragmentName, false, null) { show(exists) }
                exists
            } else {
                val created = TipFragment.newInstance()
                manager.defaultCommit(created, fragmentName, false, null) { add(containerId, created, fragmentName) }
                created
            }

            sidebar.setOnCloseListener { binding.drawerLayout.closeDrawers() }
            // Makes the drawer menu as wide as the screen.
            binding.layoutMenu.layoutParams.width = DimenUtils.getScreenWidth()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun setupRecyclerView() {
        binding.rvMessage.let { recyclerView ->
            recyclerView.adapter = adapter
            recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)
                    // Pages on only when scrolling has stopped, the content is taller than the
                    // view and hasMore is set. canScrollVertically(1) being false means the list
                    // is at its bottom.
                    if (newState == RecyclerView.SCROLL_STATE_IDLE && recyclerView.computeVerticalScrollRange() > recyclerView.height && hasMore) {
                        if (!recyclerView.canScrollVertically(1)) {
                            fetchNotices(true)
                        }
                    }
                }
            })
        }
    }

    /**
     * ALL is first in the list. The popup height is capped at the label count times the 40 dp row
     * height.
     */
    private fun setupSpinner() {
        binding.ivSelector.isSelected = false
        typeLabels.clear()
        typeLabels.addAll(
            listOf(
                getString(MessageFilter.ALL.titleRes),
                getString(MessageFilter.DEPOSIT.titleRes),
                getString(MessageFilter.WITHDRAW.titleRes),
                getString(MessageFilter.REBATE.titleRes),
                getString(MessageFilter.BONUS.titleRes),
                getString(MessageFilter.SYSTEM.titleRes),
                getString(MessageFilter.POINTS.titleRes),
                getString(MessageFilter.WIN.titleRes)
            )
        )
        selectedFilters.clear()
        binding.spSelector.let { spinner ->
            spinner.setPopupHeightLimit(
                typeLabels.size,
                scaledPx(40f),
                typeLabels.size * scaledPx(40f),
                true
            )
            spinner.setSpinnerEventsListener(object : LimitPopupHeightSpinner.SpinnerEventsListener {
                override fun onSpinnerOpened(spinner: Spinner) {
                    spinnerOpen = true
                }

                override fun onSpinnerClosed(spinner: Spinner) {
                    spinnerOpen = false
                }
            })
            // At first only the ALL row is shown as checked.
            spinnerAdapter = FilterSpinnerAdapter(spinner.context, typeLabels.mapIndexed { _, label ->
                label to (label == getString(MessageFilter.ALL.titleRes))
            }) useLabel@{ index ->
                val type = typeLabels[index]
                // ALL clears every choice; an unchosen label is added; a chosen label is removed
                // only while another stays chosen. Tapping the last chosen label returns early
                // with nothing changed, so clearing the filters always goes through ALL.
                if (type == getString(MessageFilter.ALL.titleRes)) {
                    selectedFilters.clear()
                } else if (!selectedFilters.contains(type)) {
                    selectedFilters.add(type)
                } else if (selectedFilters.size > 1) {
                    selectedFilters.remove(type)
                } else {
                    return@useLabel
                }
                binding.ivSelector.isSelected = selectedFilters.isNotEmpty()
                val adapterItems = typeLabels.mapIndexed { _, item ->
                    item to if (selectedFilters.isEmpty()) {
                        item == getString(MessageFilter.ALL.titleRes)
                    } else {
                        selectedFilters.contains(item)
                    }
                }
                spinnerAdapter?.updateItems(adapterItems)
                // Filtering is applied by the adapter to the rows it already holds; no new fetch
                // starts here.
                adapter.setFilterTypes(selectedFilters.map { toFilterKey(it) })
                animateScrollToViewIfNeeded(binding.rvMessage)
            }.also {
                spinner.adapter = it
            }
        }
    }

    private fun bindToolbar() {
        binding.ivBack.setOnClickListener { clickFeedback(it); onBackPressed() }
        // Hides the keyboard, then toggles the drawer; GameMenuRefreshEvent is posted only when
        // the drawer is about to open.
        binding.ivMenu.setOnClickListener {
            hideKeyboard(this)
            if (binding.drawerLayout.isDrawerOpen(binding.layoutMenu)) {
                binding.drawerLayout.closeDrawers()
            } else {
                EventBus.getDefault().post(GameMenuRefreshEvent())
                binding.drawerLayout.openDrawer(binding.layoutMenu)
            }
        }
    }

    /**
     * ALL is stored as null at once so it counts toward the size check below. The other icons load
     * in parallel on Default. setTypeIcons runs on Main only when every type has an entry, so a
     * type whose drawable comes back null keeps the icons from being handed over.
     */
    fun loadTypeIcons() {
        iconCache.clear()
        val filters = MessageFilter.all()
        filters.forEachIndexed { _, filter ->
            if (filter.type == MessageFilter.ALL.type) {
                iconCache[filter.type] = null
            } else {
                lifecycleScope?.launch(Dispatchers.Default + defaultExceptionHandler()) {
                    val iconName = when (filter) {
                        MessageFilter.DEPOSIT -> "ic_message_type_deposit"
                        MessageFilter.WITHDRAW -> "ic_message_type_withdraw"
                        MessageFilter.REBATE -> "ic_message_type_rebate"
                        MessageFilter.BONUS -> "ic_message_type_bonus"
                        MessageFilter.SYSTEM -> "ic_message_type_system"
                        MessageFilter.POINTS -> "ic_message_type_points"
                        MessageFilter.WIN -> "ic_message_type_win"
                        else -> ""
                    }
                    val drawable = loadDrawable(OnlineResourceManager.staticMyNotices("vn", iconName))
                    if (drawable != null) {
                        iconCache[filter.type] = drawableToBitmap(drawable)
                        // Hand the icons over once every type has been loaded
                        if (iconCache.size == filters.size) {
                            withContext(Dispatchers.Main + defaultExceptionHandler()) {
                                adapter.setTypeIcons(iconCache)
                            }
                        }
                    }
                }
            }
        }
    }

    fun observeNotices() {
        messageViewModel.noticeState.collectIn(this) { result ->
            when (result) {
                // Shows the loading dialog and hides the empty view until the result arrives.
                RepoApiResult.Loading -> {
                    loadingDialog.setShowing(true)
                    binding.layoutEmptyView.visibility = View.GONE
                }
                is RepoApiResult.Success -> {
                    loadingDialog.setShowing(false)
                    loading = false
                    binding.refreshLayout.finishRefresh()
                    // A missing pair or a first value other than true counts as page 1.
                    val append = (result.data as Pair<*, *>?)?.first == true
                    // A next page that lands after the list was reset to page 1 is dropped, and
                    // page 1 loads now (the reset's own fetch was dropped while it loaded).
                    if (append && page == 1) return@collectIn fetchNotices(false)
                    // A missing response is routed to onNoticeError with a default ErrorOutput.
                    val response = (result.data as Pair<*, *>?)?.second as UserNoticeOutput?
                    if (response == null) {
                        onNoticeError(ErrorOutput())
                        return@collectIn
                    }
                    // A missing total counts as 0, and missing rows count as 0.
                    val totalCount = response.total ?: 0
                    val currentSize = response.rows?.size ?: 0
                    // For a next page, the adapter count minus one, never below zero, is taken as
                    // the rows already loaded. With 51 adapter rows, 50 new rows and a total of
                    // 120, 50 + 50 < 120, so hasMore becomes true. Page 1 replaces the rows.
                    val loadedCount = if (append) (adapter.itemCount - 1).coerceAtLeast(0) else 0
                    hasMore = loadedCount + currentSize < totalCount
                    // With no total the empty view is shown; page 1 also clears the rows listed before
                    // (all deleted, or none of the chosen types).
                    if (totalCount <= 0) {
                        binding.layoutEmptyView.isVisible = true
                        if (!append) adapter.setItems(emptyList(), hasMore = false, allSelected = false)
                    } else {
                        binding.layoutEmptyView.isVisible = false
                        val data = result.data as Pair<*, *>?
                        // The first value of the pair marks a loaded next page
                        if (data != null && data.first as Boolean) {
                            // Appended rows are filtered by the type keys chosen now, the same as
                            // the page-1 branch below when filters are set.
                            adapter.appendItems(response.rows.orEmpty(), selectedFilters.map { toFilterKey(it) }, hasMore, binding.ivSelectAll.isSelected)
                        } else {
                            if (selectedFilters.isNotEmpty()) {
                                adapter.setItems(response.rows.orEmpty(), selectedFilters.map { toFilterKey(it) }, hasMore, binding.ivSelectAll.isSelected)
                            } else {
                                adapter.setItems(response.rows.orEmpty(), hasMore = hasMore, allSelected = binding.ivSelectAll.isSelected)
                            }
                            // The select-all row shows only when the adapter holds items after the
                            // replace.
                            binding.groupSelectAll.isVisible = adapter.itemCount != 0
                        }
                        animateScrollToViewIfNeeded(binding.rvMessage)
                        // page only advances when the total is positive, so an empty result asks
                        // for the same page again next time.
                        page++
                    }
                }
                is RepoApiResult.Error -> onNoticeError(result.error)
                else -> {}
            }
        }
    }

    /**
     * Clears loading so the next fetch can run, and shows the empty view even when rows from
     * earlier pages are still listed.
     */
    private fun onNoticeError(error: ErrorOutput) {
        loading = false
        loadingDialog.setShowing(false)
        binding.refreshLayout.finishRefresh()
        binding.layoutEmptyView.visibility = View.VISIBLE
        showError(error)
    }

    fun observeStates() {
        // A successful read only redraws the rows; the list is not reloaded.
        messageViewModel.readState.collectIn(this) { result ->
            if (result is RepoApiResult.Success) {
                adapter.notifyDataSetChanged()
            }
        }
        // A successful delete reloads from page 1 through resetList.
        messageViewModel.deleteState.collectIn(this) { result ->
            when (result) {
                is RepoApiResult.Success -> {
                    resetList()
                }
                else -> {}
            }
        }
    }

    fun resetList() {
        with(binding) {
            // Visibility here comes from the adapter as it stands before the new fetch lands.
            ivSelectAll.isSelected = false
            groupSelectAll.isVisible = adapter.itemCount != 0
            groupBatch.isVisible = adapter.selectedItems.isNotEmpty()
            ivSelector.isSelected = selectedFilters.isNotEmpty()
            val allText = getString(MessageFilter.ALL.titleRes)
            // The spinner checks are rebuilt from selectedFilters, with ALL checked when none are
            // chosen.
            val resetItems = typeLabels.mapIndexed { _, label ->
                label to if (selectedFilters.isEmpty()) {
                    label == allText
                } else {
                    selectedFilters.contains(label)
                }
            }
            spinnerAdapter?.updateItems(resetItems)
        }
        // page is reset even when the fetch below is dropped by the loading guard; the load in
        // flight then fetches page 1 when it lands.
        page = 1
        fetchNotices(false)
    }

    /**
     * The page size is fixed at 50. The scroll listener passes true for the next page, and
     * resetList and the dropped-page case pass false.
     */
    fun fetchNotices(isRefresh: Boolean) {
        if (loading) return
        loading = true
        messageViewModel.loadNotices(isRefresh, UserNoticeInput().setPage(page).setPageSize(50))
    }

    /**
     * API 28 is Android 9, so newer versions return at once. Any exception thrown while launching
     * the animation is printed and ignored.
     */
    fun animateScrollToViewIfNeeded(view: RecyclerView?) {
        // Only needed on Android 9 and below
        if (Build.VERSION.SDK_INT > 28) return
        view?.let {
            try {
                animateScrollToView(it)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    companion object
}
