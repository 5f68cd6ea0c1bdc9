package app.home4

import android.animation.ValueAnimator
import android.graphics.drawable.GradientDrawable
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.account.HostViewModel
import java.io.File
import util.JsonParser
import ext.exceptionHandler
import fx.findLifecycleScope
import ext.setSize as fixedSize
import fx.launch as launchInView
import ext.setMargins
import ext.setSize
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import org.sytavik.wbpalmstar.uex11818.base.data.manager.OnlineResourceManager
import kotlinx.coroutines.withContext
import ext.loadDrawable
import app.appearance.ThemeManager
import android.graphics.drawable.StateListDrawable
import android.graphics.drawable.Drawable
import display.density
import org.sytavik.wbpalmstar.uex11818.base.data.enum_.SwitchStatus
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.ThirdGameOutput
import org.sytavik.wbpalmstar.uex11818.base.ui.normal.home.catePage.entity.HomeFirstLevelMenuCategory
import org.sytavik.wbpalmstar.uex11818.origin_c.model.ThemeCConfigData
import app.appearance.AppConfig
import app.common.ClickTracker
import app.common.ConfigLoader
import com.fuzh.vnsx3.vnsxv3.databinding.CategoryItemBinding
import tx.PulseInterpolator
import kotlin.math.roundToInt

/** Converts a dp value to pixels; values between 0 and 1 pixel become one pixel. */
private fun Int.dpToPx(): Int {
    val px = this * density
    return (if (px > 0f && px < 1f) 1f else px).roundToInt()
}

/**
 * Backs a RecyclerView strip of game-category tabs: it keeps the category list and the selected
 * row, rebinds only the old and new rows when the selection moves, and lets one shared
 * ValueAnimator pulse the selected icon. A tap goes from the holder's listener through
 * onItemClicked to the onItemClick callback.
 */
class CategoryAdapter(
    onItemClick: (HomeFirstLevelMenuCategory) -> Unit,
) : RecyclerView.Adapter<CategoryAdapter.CategoryViewHolder>() {

    /**
     * Held as a property so both a tap and replaceCategories with scrollToSelected can invoke it.
     */
    var onItemClick = onItemClick
        private set

    /**
     * Filled only by replaceCategories, which drops CLOSE categories, so positions here are
     * adapter positions.
     */
    private val categories: ArrayList<ThirdGameOutput.GameCategory> = ArrayList()

    private var currentCategory: ThirdGameOutput.GameCategory? = null

    /**
     * Index into categories; selectCategory sets it to -1 when no category matches, so no row is
     * drawn as selected.
     */
    var selectedPosition = 0

    init {
        setHasStableIds(true)
    }

    /**
     * Compares against toCategory() of each entry; both the previously selected row and the new
     * one are rebound.
     */
    fun selectCategory(category: HomeFirstLevelMenuCategory) {
        val old = selectedPosition
        selectedPosition = categories.indexOfFirst {
            category == it.toCategory()
        }
        notifyItemChanged(old)
        notifyItemChanged(selectedPosition)
    }

    /**
     * -1 means nothing is pending; reloadItems returns at once while it is -1 and puts it back to
     * -1 after use.
     */
    private var pendingIndex: Int = -1

    val pending: Int get() = pendingIndex

    /**
     * Does nothing while the list is empty. With indexOfFirm false it only refreshes, and the
     * selection stays where it was.
     */
    suspend fun reloadItems(notify: Boolean, indexOfFirm: Boolean = true) {
        if (pendingIndex == -1 || categories.isEmpty()) return
        coroutineScope {
            if (indexOfFirm) {
                selectPosition(pending)
            }
            if (notify) {
                notifyDataSetChanged()
            }
            pendingIndex = -1
        }
    }

    suspend fun replaceCategories(
        categories: List<ThirdGameOutput.GameCategory>,
        scrollToSelected: Boolean,
    ) {
        coroutineScope {
            // The count is refreshed before notifyDataSetChanged so that getItemCount already
            // matches the new list when RecyclerView asks for it.
            this@CategoryAdapter.categories.clear()
            this@CategoryAdapter.categories.addAll(categories.filter { it.toCategory()?.status() != SwitchStatus.CLOSE })
            updateVisibleCountAsync()
            notifyDataSetChanged()
            // Re-sends the category at the kept selection to onItemClick, for example so the page
            // content follows after a list swap; it is skipped when the index is out of range.
            if (scrollToSelected && selectedPosition in this@CategoryAdapter.categories.indices) {
                this@CategoryAdapter.categories[selectedPosition].toCategory()?.let(onItemClick)
            }
        }
    }

    private suspend fun updateVisibleCountAsync() {
        // categories is already filtered, so this equals categories.size at this moment.
        visibleCount = visibleCategories.size
    }

    private var visibleCount = 0

    /**
     * Recomputed on every read, filtering out categories whose status is CLOSE.
     */
    val visibleCategories: List<ThirdGameOutput.GameCategory>
        get() = categories.filter { it.toCategory()?.status() != SwitchStatus.CLOSE }

    /**
     * Reports the cached count, so the row count changes only when replaceCategories runs.
     */
    override fun getItemCount(): Int = visibleCount

    /**
     * Stable ids come from contentId, so each contentId must be unique within the list.
     */
    override fun getItemId(position: Int): Long {
        return categories[position].contentId.toLong()
    }

    override fun getItemViewType(position: Int): Int {
        // Using contentId as the view type means RecyclerView reuses a holder only for a category
        // with the same contentId.
        return categories[position].contentId.toInt()
    }

    fun cancelAnimation() {
        // The animator is shared by the whole adapter, so this stops the pulse on whichever row
        // holds it.
        animator?.cancel()
        animator = null
    }

    /**
     * Keeps the parent so bind can launch work in the parent's lifecycle scope.
     */
    inner class CategoryViewHolder(
        private val binding: CategoryItemBinding,
        private val parent: ViewGroup,
    ) : RecyclerView.ViewHolder(binding.root) {
        init {
            binding.root.setSize(height = 60.dpToPx())
            binding.viewCategoryBg.fixedSize(68.dpToPx(), 48.dpToPx())
            binding.viewCategoryBg.setOnClickListener { view ->
                if (bindingAdapterPosition == -1) {
                    return@setOnClickListener
                }
                ClickTracker.track(view)
                // With no lifecycle scope the tap is tracked but not handled. Reading the position
                // again inside the coroutine ignores a row that has gone away by then.
                view.findLifecycleScope()?.launch(Dispatchers.Main + exceptionHandler()) {
                    currentCategory = categories.getOrNull(bindingAdapterPosition) ?: return@launch
                    onItemClicked(view)
                }
            }
            binding.ivCategoryShadow.fixedSize(24.dpToPx(), 8.dpToPx())
            binding.ivCategoryShadow.setMargins(bottom = 14.dpToPx())
            binding.tvCategory.setMargins(bottom = 5.dpToPx())
            binding.tvCategory.setTextSize(TypedValue.COMPLEX_UNIT_PX, 12 * density)
            binding.ivCategory.setMargins(bottom = 17.dpToPx())
            binding.ivDot.setMargins(top = 8.dpToPx(), end = 12.dpToPx())
            binding.ivDot.fixedSize(6.dpToPx(), 6.dpToPx())
            // Picks the selected or default gradient by isSelected at the moment the coroutine
            // runs; gradientAngle is passed as the GradientDrawable orientation with no colour
            // array.
            parent.launchInView(Dispatchers.Main + exceptionHandler()) {
                val config = themeConfig ?: return@launchInView
                val background = if (binding.viewCategoryBg.isSelected) {
                    config.menu?.index?.categoryBgSelected
                } else {
                    config.menu?.index?.categoryBgDefault
                }
                background?.gradientAngle?.let {
                    binding.viewCategoryBg.background = GradientDrawable(it, null)
                }
            }
        }

        /**
         * Starts four independent coroutines, so their order is not fixed. tvCategory text is set
         * both by bindTitle and by the name lookup, and ivDot visibility by both bindContent and
         * bindTitle; whichever finishes last wins.
         */
        fun bind(position: Int) {
            val binding = binding
            bindContent(binding, position)
            parent.findLifecycleScope()?.launch(Dispatchers.Main + exceptionHandler()) {
                bindTitle(binding, position)
            }
            parent.findLifecycleScope()?.launch(Dispatchers.IO + exceptionHandler()) {
                categories.getOrNull(position)?.let { loadIcon(it, null, null, binding) }
            }

            parent.findLifecycleScope()?.launch(Dispatchers.Main + exceptionHandler()) {
                binding.tvCategory.text =
                    categories.getOrNull(position)?.toCategory()?.name(binding.root.context)
            }
            // The selected row gets a 36 dp icon and a visible shadow, and takes over the pulse.
            if (selectedPosition == position) {
                binding.ivCategory.isSelected = true
                binding.ivCategory.fixedSize(36.dpToPx(), 36.dpToPx())
                binding.viewCategoryBg.isSelected = true
                binding.ivCategoryShadow.visibility =
                    View.VISIBLE
                binding.tvCategory.isSelected = true
                startPulse()
            } else {
                // Stops the animator only if this holder owns it. The reset of translation and
                // scale clears any frame the pulse left on a recycled view.
                if (pulseHolder === this) cancelAnimation()
                binding.ivCategory.isSelected = false
                binding.ivCategory.fixedSize(30.dpToPx(), 30.dpToPx())
                binding.viewCategoryBg.isSelected = false
                binding.ivCategoryShadow.visibility = View.GONE
                binding.tvCategory.isSelected = false
                binding.ivCategory.translationY = 0f
                binding.ivCategoryShadow.scaleX = 0f
                binding.ivCategoryShadow.scaleY = 0f
            }
            // Sizes the icon again from isSelected, matching the branch above.
            val size = if (binding.ivCategory.isSelected) 36.dpToPx() else 30.dpToPx()
            binding.ivCategory.fixedSize(size, size)
        }

        private fun startPulse() {
            // Only one pulse runs per adapter, so starting here ends the pulse of any other row.
            animator?.cancel()
            animator = null

            animator = ValueAnimator.ofFloat(0f, 1f).apply {
                duration = 800
                repeatCount = ValueAnimator.INFINITE
                this.interpolator = this@CategoryAdapter.interpolator
                addUpdateListener { animation ->
                    val value = animation.animatedValue as Float
                    // At value 0 sin is 0 and p is 1: no lift, shadow scale 0.1667 by 0.5. At 0.5
                    // sin is 1 and p is 0: the icon is raised 7 dp and the shadow is at full
                    // scale.
                    val sinValue = Math.sin(value * Math.PI).toFloat()
                    val p = (1f - sinValue)

                    binding.ivCategory.translationY = (-7 * density) * sinValue

                    binding.ivCategoryShadow.scaleX = (1f - 0.8333f * p)
                    binding.ivCategoryShadow.scaleY = (1f - p * 0.5f)
                }
            }
            pulseHolder = this
            animator?.start()
        }


        suspend fun bindTitle(binding: CategoryItemBinding, position: Int) {
            // Takes the first category at or after position that is not CLOSE, not necessarily the
            // one at position.
            val title = findNextOpen(position)?.typeName
            val redDot = findNextOpen(position)?.isRedDot ?: false
            withContext(Dispatchers.Main) {
                binding.tvCategory.text = title
                binding.ivDot.visibility = if (redDot) View.VISIBLE else View.GONE
            }
        }

        // Falls back to the themed online icons when no drawable is given
        suspend fun loadIcon(
            category: ThirdGameOutput.GameCategory,
            defaultIcon: Drawable?,
            selectedIcon: Drawable?,
            binding: CategoryItemBinding
        ) {
            // If toCategory() or its name is null, the string template inserts the text "null"
            // into the drawable name.
            val defaultDrawable = defaultIcon ?: parent.context.loadDrawable(
                OnlineResourceManager.onlineRes(
                    theme = ThemeManager.appearanceStyle(),
                    res = "menu/index",
                    drawableName = "ic_category_${category.toCategory()?.name?.lowercase()}_default"
                )
            )

            val selectedDrawable = selectedIcon ?: parent.context.loadDrawable(
                OnlineResourceManager.onlineRes(
                    theme = ThemeManager.appearanceStyle(),
                    res = "menu/index",
                    drawableName = "ic_category_${category.toCategory()?.name?.lowercase()}_selected"
                )
            )

            withContext(Dispatchers.Main) {
                // ivCategory.isSelected picks which drawable is shown; the unselected state is
                // added first and the selected one second.
                val drawable = StateListDrawable().apply {
                    addState(intArrayOf(-android.R.attr.state_selected), defaultDrawable)
                    addState(intArrayOf(android.R.attr.state_selected), selectedDrawable)
                }
                binding.ivCategory.setImageDrawable(drawable)
            }
        }

        suspend fun onItemClicked(view: View) {
            // Resolves the category via findNextOpen from the current adapter position; with no
            // open category the tap does nothing.
            val category = findNextOpen(bindingAdapterPosition)?.toCategory() ?: return
            // VERSION, PROMOTION and AGENT still reach onItemClick but leave both the selection
            // and the view's selected state unchanged.
            if (
                (category != HomeFirstLevelMenuCategory.Other.VERSION &&
                        category != HomeFirstLevelMenuCategory.Other.PROMOTION &&
                        category != HomeFirstLevelMenuCategory.Other.AGENT)
            ) {
                view.isSelected = !view.isSelected
                withContext(Dispatchers.Main) {
                    selectPosition(bindingAdapterPosition)
                }
            }
            withContext(Dispatchers.Main) {
                onItemClick(category)
            }
        }

        private fun bindContent(binding: CategoryItemBinding, position: Int) {
            // A null category counts as 0, so the red dot is hidden.
            parent.findLifecycleScope()?.launch(Dispatchers.Main + exceptionHandler()) {
                val category = categories.getOrNull(position)
                binding.ivDot.visibility =
                    if ((category?.todayNum ?: 0) > 0) View.VISIBLE else View.GONE
            }
        }

    }

    /**
     * Shared by every holder; pulseHolder records which holder started it, so a rebind can tell
     * whether to stop it.
     */
    private var animator: ValueAnimator? = null
    private var pulseHolder: CategoryViewHolder? = null
    /**
     * Created once per adapter and reused by every pulse.
     */
    private val interpolator: PulseInterpolator by lazy { PulseInterpolator(400f) }

    override fun onBindViewHolder(holder: CategoryViewHolder, position: Int) {
        with(holder) {
            bind(position)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CategoryViewHolder {
        val binding = CategoryItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return CategoryViewHolder(binding, parent)
    }

    /** The category at [index] of the shown list, null past its end. */
    fun categoryAt(index: Int): ThirdGameOutput.GameCategory? = categories.getOrNull(index)

    /**
     * Returns the live backing list, so a later replaceCategories changes what the caller holds.
     */
    fun categories(): List<ThirdGameOutput.GameCategory> = categories

    /** The tab the home page opens on: HOT when there is one, else the first. */
    fun defaultPosition(): Int =
        categories.indexOfFirst { it.toCategory() == HomeFirstLevelMenuCategory.GameMenu.HOT }.coerceAtLeast(0)

    /**
     * Remembered from the last submitCategories, so updateFavorite can put the tab back; -1 when
     * the list had no FAVORITE.
     */
    private var favorite: ThirdGameOutput.GameCategory? = null
    private var favoriteIndex = -1

    /** Shows [list]; its FAVORITE tab stays hidden until the user has a favourite. */
    suspend fun submitCategories(list: List<ThirdGameOutput.GameCategory>, hasFavorite: Boolean) {
        // For [HOT, FAVORITE, X] with hasFavorite false: favoriteIndex is 1 and the strip shows
        // [HOT, X].
        favoriteIndex = list.indexOfFirst { it.toCategory() == HomeFirstLevelMenuCategory.GameMenu.FAVORITE }
        favorite = list.getOrNull(favoriteIndex)
        withContext(Dispatchers.Main) {
            // Passes false, so submitting a list does not fire onItemClick.
            replaceCategories(if (hasFavorite) list else list.filterIndexed { i, _ -> i != favoriteIndex }, false)
        }
    }

    /** Adds the FAVORITE tab back at its place, or takes it away. */
    suspend fun updateFavorite(hasFavorite: Boolean) {
        // Returns at once when the last submitted list had no FAVORITE, or when the tab is already
        // in the wanted state.
        val tab = favorite ?: return
        val shown = categories.contains(tab)
        if (hasFavorite == shown) return
        val list = categories.toMutableList()
        // Continuing the example, [HOT, X] becomes [HOT, FAVORITE, X]; the index is capped at the
        // list size in case the list has become shorter.
        if (hasFavorite) list.add(favoriteIndex.coerceAtMost(list.size), tab) else list.remove(tab)
        withContext(Dispatchers.Main) { replaceCategories(list, false) }
    }

    /**
     * No bounds check; both the old and the new row are rebound.
     */
    fun selectPosition(newPosition: Int) {
        val oldPosition = selectedPosition
        selectedPosition = newPosition
        notifyItemChanged(oldPosition)
        notifyItemChanged(selectedPosition)
    }

    /**
     * Read once per adapter on first use; a later change to the theme file is not seen by this
     * instance.
     */
    private val themeConfig: ThemeCConfigData? by lazy { loadThemeConfig() }

    fun indexOfFirm(type: String?, code: String?): Int {
        // Matches only GAME_FIRM categories with both type and code equal; -1 when none matches.
        return categories.indexOfFirst {
            if (it.toCategory() is HomeFirstLevelMenuCategory.GameMenu.GAME_FIRM) {
                it.firmType == type && it.firmCode == code
            } else {
                false
            }
        }
    }

    /**
     * A start index outside the list returns null.
     */
    suspend fun findNextOpen(start: Int): ThirdGameOutput.GameCategory? {
        var index = start
        if (index in categories.indices) {
            while (true) {
                // Walking past the end yields null. Because null?.status() is not CLOSE, the loop
                // then returns null instead of running forever.
                val nextCategory = if (index in categories.indices) categories[index++] else null
                if (nextCategory?.toCategory()?.status() != SwitchStatus.CLOSE) {
                    return nextCategory
                }
            }
        }
        return null
    }

    companion object {
        private fun loadThemeConfig(): ThemeCConfigData? {
            // Null when the host's value is not a File or the file content is blank.
            val config: ThemeCConfigData? =
                (HostViewModel.themeConfigFile().value as? File)?.let {
                    val json = ConfigLoader.readContent(it)
                    if (json.isBlank()) null
                    else JsonParser.fromJson(
                        json,
                        AppConfig.gson(),
                        ThemeCConfigData::class.java
                    )
                }
            config?.apply {
                // Where a gradient angle is present, angle takes the configured direction, or
                // "vertical" when none is set.
                if (menu?.index?.categoryBgSelected?.gradientAngle != null)
                    menu?.index?.categoryBgSelected?.angle =
                        menu?.index?.categoryBgSelected?.solidColorGradientAngleDirection
                            ?: "vertical"
                if (menu?.index?.categoryBgDefault?.gradientAngle != null)
                    menu?.index?.categoryBgDefault?.angle =
                        menu?.index?.categoryBgDefault?.solidColorGradientAngleDirection
                            ?: "vertical"

            }
            return config
        }
    }
}
