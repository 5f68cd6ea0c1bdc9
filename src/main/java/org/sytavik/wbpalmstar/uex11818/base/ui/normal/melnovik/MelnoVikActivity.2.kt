package org.sytavik.wbpalmstar.uex11818.base.ui.normal.melnovik

import adapter.CategoryAdapter
import app.melnovik.redeem.ProductAdapter
import app.melnovik.redeem.ProductListAdapter
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import androidx.core.view.WindowInsetsControllerCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.appearance.ThemeManager
import app.base.BaseActivity
import databinding.PointsMallBinding
import dialog.LoadingDialog
import org.sytavik.wbpalmstar.uex11818.base.data.manager.addAppearanceSuffix
import org.sytavik.wbpalmstar.uex11818.base.data.manager.addSkinColorSuffix
import org.sytavik.wbpalmstar.uex11818.base.model.data.AppearanceStyle
import ext.collectWithLifecycle
import extensions.setTextColorByName
import delegate.viewBinding
import delegate.getValue
import java.util.Locale

class MelnoVikActivity : BaseActivity() {
    private val binding by viewBinding(PointsMallBinding::inflate)
    private val pointsAdapter = CategoryAdapter()
    private val rewardAdapter = ProductListAdapter()
    private val gameAdapter = ProductAdapter()

    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * The two loops use separate handlers, so clearing one with removeCallbacksAndMessages(null)
     * never cancels the other (announcements every 3000 ms, carousel every 5000 ms).
     */
    private val scrollHandler = Handler(Looper.getMainLooper())

    private var sortKey: String? = null

    private val loadingDialog by lazy { LoadingDialog() }

    /**
     * A single named instance lets removeCallbacks(autoScrollTask) cancel the loop it starts by
     * reposting itself.
     */
    private val autoScrollTask = object : Runnable {
        override fun run() {
            val lm = binding.rvCarousel.layoutManager as LinearLayoutManager
            val curPos = lm.findFirstVisibleItemPosition()
            binding.rvCarousel.smoothScrollToPosition(curPos + 1)
            scrollHandler.postDelayed(this, 5000)
        }
    }

    private fun setupListeners(binding: PointsMallBinding) {
        binding.mbPmMyPoints.setOnClickListener { view -> onLoginBannerClick(this, view) }
        binding.mbPmGoLogin.setOnClickListener { view -> onLoginButtonClick(this, view) }
        binding.mbPmPointsRecord.setOnClickListener { view -> onPointsHistoryClick(this, view) }
        binding.mbPmExchangeRecord.setOnClickListener { view -> onRewardHistoryClick(this, view) }
        binding.mbPmRecommended.setOnClickListener { view -> onRecommendClick(this, view) }
        binding.mbPmCanPurchase.setOnClickListener { view -> onCanBuyClick(this, view) }
        binding.mbPmPrice.setOnClickListener { view -> onPriceSortClick(this, binding, view) }
        pointsAdapter.setOnCategorySelected { productCategory ->
            onCategorySelected(this, productCategory)
        }

        rewardAdapter.setOnItemClick { product -> onProductClick(this, product) }

        gameAdapter.setOnItemClick { product -> onProductTap(this, product) }
        gameAdapter.setOnFooterClick {
            hideLimitedProduct(binding)
        }
        binding.appBarLayout.d { appBarLayout, verticalOffset ->
            onAppBarOffsetChanged(this, appBarLayout, verticalOffset)
        }

        // Pause the carousel while it is touched and resume it 5 seconds after release.
        binding.rvCarousel.addOnItemTouchListener(object : RecyclerView.OnItemTouchListener {
            override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
                when (e.action) {
                    MotionEvent.ACTION_DOWN -> {
                        scrollHandler.removeCallbacks(autoScrollTask)
                    }

                    MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                        scrollHandler.postDelayed(autoScrollTask, 5000)
                    }
                }
                // Returning false never takes the gesture, so the carousel still scrolls under the
                // finger; this listener only pauses and resumes the timer.
                return false
            }

            override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {}
            override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {}
        })
    }

    override fun applySkin(skinStyle: String) {
        super.applySkin(skinStyle)
        sortKey = skinStyle
        // For site "ph" a shared resource name gets appearance and skin suffixes; other sites
        // build it from the skin style, e.g. "BLUE" gives "points_mall_primary_blue_color".
        // Locale.ROOT keeps this independent of the device language.
        binding.mbPmMyPoints.setTextColorByName(
            when (ThemeManager.currentTheme()) {
                "ph" -> "ph_theme_skin_design_3".addAppearanceSuffix().addSkinColorSuffix()
                else -> "points_mall_primary_${skinStyle.lowercase(Locale.ROOT)}_color"
            }
        )
        binding.mbPmGoLogin.setTextColorByName(
            when (ThemeManager.currentTheme()) {
                "ph" -> "ph_theme_skin_design_3".addAppearanceSuffix().addSkinColorSuffix()
                else -> "points_mall_primary_${skinStyle.lowercase(Locale.ROOT)}_color"
            }
        )
    }

    override fun setupStatusBar() {
        // Content is laid out behind a transparent status bar.
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        window.statusBarColor = Color.TRANSPARENT

        val insetsController = WindowInsetsControllerCompat(window, window.decorView)
        // The flag is true only for site "ph" in DAY appearance.
        insetsController.setAppearanceLightStatusBars(
            ThemeManager.currentTheme() == "ph" && ThemeManager.appearanceStyle() == AppearanceStyle.DAY
        )
    }

    private fun startAutoScroll() {
        // The posted Runnable is anonymous and cannot be removed by reference, so everything is
        // cleared first; calling this again keeps a single announcement loop.
        mainHandler.removeCallbacksAndMessages(null)
        mainHandler.postDelayed(object : Runnable {
            override fun run() {
                val lm = binding.rvAnnouncement.layoutManager as LinearLayoutManager
                val curPos = lm.findFirstVisibleItemPosition()
                binding.rvAnnouncement.smoothScrollToPosition(curPos + 1)
                mainHandler.postDelayed(this, 3000)
            }
        }, 3000)
    }

    private fun resetAutoScrollTask() {
        // Restarts the carousel with a full 5000 ms delay before the next step.
        scrollHandler.removeCallbacksAndMessages(null)
        scrollHandler.postDelayed(autoScrollTask, 5000)
    }

    private fun observeAnnouncements() {
        viewModel.getAnnouncements().collectWithLifecycle(this) { list ->
            if (list.isEmpty()) {
                binding.groupAnnouncement.visibility = View.GONE
            } else {
                binding.groupAnnouncement.visibility = View.VISIBLE
                categoryAdapter.setData(list)
                refreshData()
            }
        }
    }

}
