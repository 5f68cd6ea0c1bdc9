/*
 * Shows a row of first-level home menu categories, hiding entries whose mapped category status is
 * CLOSE and, on request, the FAVORITE entry. The full list lives in categories, the shown subset
 * is recomputed by filtering it, and itemCount caches that subset's size. Every change to
 * categories must be followed by updateItemCount before RecyclerView is notified. Binding runs in
 * a coroutine on the parent's lifecycle scope and reads the visible entry on Main, and clicks map
 * the holder position through the same visible list before calling itemClick.
 */
package app.home

import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.appearance.ThemeManager
import app.common.ClickTracker
import app.databinding.ItemCategoryBinding
import display.DensityUtils
import ext.exceptionHandler as coroutineExceptionHandler
import fx.findLifecycleScope
import ext.loadImage
import ext.setMargins
import ext.setSize
import kotlin.math.roundToInt
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.sytavik.wbpalmstar.uex11818.base.data.enum_.SwitchStatus
import org.sytavik.wbpalmstar.uex11818.base.data.manager.OnlineResourceManager
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.ThirdGameOutput
import org.sytavik.wbpalmstar.uex11818.base.ui.normal.home.catePage.entity.HomeFirstLevelMenuCategory

/**
 * itemClick receives the menu category of the tapped visible entry; entries whose conversion
 * yields null never reach it.
 */
class HomeCategoryAdapter(
    val itemClick: (item: HomeFirstLevelMenuCategory) -> Unit
) : RecyclerView.Adapter<HomeCategoryAdapter.CategoryViewHolder>() {

    /**
     * Holds every submitted entry, including CLOSE ones and the FAVORITE entry when present;
     * positions shown to RecyclerView come from the filtered view of this list.
     */
    private val categories = ArrayList<ThirdGameOutput.GameCategory>()

    /**
     * Cached visible count, refreshed only by updateItemCount, so getItemCount stays stable
     * between a list change and its notify call.
     */
    private var itemCount = 0
    /**
     * The first FAVORITE entry and its index in the submitted list, with -1 meaning none, kept so
     * the entry can be removed and later put back at the same place.
     */
    private var selectedCategory: ThirdGameOutput.GameCategory? = null
    private var favoriteIndex = -1

    inner class CategoryViewHolder(
        private val binding: ItemCategoryBinding,
        val parentView: ViewGroup
    ) : RecyclerView.ViewHolder(binding.root) {

        /**
         * The pending bind for this holder, kept so a rebind of a recycled holder can cancel a
         * stale one.
         */
        var bindJob: Job? = null

        init {
            //一级分组的 item 宽度
            binding.root.run {
                // Every dimension is dp times density, with results strictly between 0 and 1
                // raised to 1 so a non-zero size never rounds to 0; at density 2 the item is 176
                // by 112 px.
                setSize(
                    (88 * DensityUtils.density()).let { if (it > 0f && it < 1f) 1f else it }.roundToInt(),
                    (56 * DensityUtils.density()).let { if (it > 0f && it < 1f) 1f else it }.roundToInt()
                )
                setMargins(
                    left = (DensityUtils.density() * 3).let { if (it > 0f && it < 1f) 1f else it }.roundToInt(),
                    right = (3 * DensityUtils.density()).let { if (it > 0f && it < 1f) 1f else it }.roundToInt(),
                    bottom = (DensityUtils.density() * 6).let { if (it > 0f && it < 1f) 1f else it }.roundToInt()
                )
                setOnClickListener { v ->
                    onItemClick(v)
                }
            }

            binding.ivCategory.run {
                setSize(
                    (DensityUtils.density() * 28).let { if (it > 0f && it < 1f) 1f else it }.roundToInt(),
                    (28 * DensityUtils.density()).let { if (it > 0f && it < 1f) 1f else it }.roundToInt()
                )
                setMargins(
                    top = (6 * DensityUtils.density()).let { if (it > 0f && it < 1f) 1f else it }.roundToInt()
                )
            }

            binding.tvTitle.run {
                setMargins(
                    bottom = (8 * DensityUtils.density()).let { if (it > 0f && it < 1f) 1f else it }.roundToInt()
                )
                // Twelve times density in raw pixels gives a fixed 12dp text size that does not
                // follow the user's font scale.
                setTextSize(TypedValue.COMPLEX_UNIT_PX, 12 * DensityUtils.density())
            }
        }

        private fun onItemClick(v: View) {
            // A holder whose item is being removed has no position, so its click is ignored.
            if (bindingAdapterPosition == RecyclerView.NO_POSITION)
                return
            ClickTracker.track(v)
            visibleCategories().getOrNull(bindingAdapterPosition)?.toCategory()?.let {
                itemClick(it)
            }

        }


        fun bind(data: ThirdGameOutput.GameCategory) {
            binding.ivCategory.loadImage(
                OnlineResourceManager.onlineRes(
                    theme = ThemeManager.appearanceStyle(),
                    res = "menu/home_slide/category",
                    drawableName = "ic_menu_${data.toCategory()?.name}"
                )
            )
            binding.tvTitle.text = data.typeName
        }

    }

    /**
     * Returns the cached count rather than filtering on each call.
     */
    override fun getItemCount(): Int = itemCount

    override fun getItemId(position: Int): Long {
        return categories[position].contentId
    }

    /**
     * contentId.toInt() is used as the view type, so each distinct contentId gets its own view
     * type.
     */
    override fun getItemViewType(position: Int): Int = categories[position].contentId.toInt()

    private fun visibleCategories(): List<ThirdGameOutput.GameCategory> =
        categories.filter { it.toCategory()?.status() != SwitchStatus.CLOSE }

    fun updateItemCount() {
        itemCount = visibleCategories().size
    }

    /**
     * Returns the non-CLOSE entry at adapter position start, read on Main where the list changes,
     * or null when start is out of range.
     */
    private suspend fun findVisibleCategory(start: Int): ThirdGameOutput.GameCategory? =
        withContext(Dispatchers.Main) { visibleCategories().getOrNull(start) }

    private fun bindCategory(holder: CategoryViewHolder, position: Int) {
        // The lookup and binding run on Main; a rebind cancels the previous job. Without a
        // lifecycle scope the holder is left unbound.
        holder.bindJob?.cancel()
        // The position is captured now; if the visible list has shrunk by the time the lookup
        // runs, getOrNull yields null and the holder is not bound.
        holder.bindJob = holder.parentView.findLifecycleScope()?.launch(Dispatchers.Default + coroutineExceptionHandler()) {
            val category = findVisibleCategory(position) ?: return@launch
            withContext(Dispatchers.Main) {
                holder.bind(category)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CategoryViewHolder =
        CategoryViewHolder(
            ItemCategoryBinding.inflate(LayoutInflater.from(parent.context), parent, false),
            parent
        )

    override fun onBindViewHolder(holder: CategoryViewHolder, position: Int) {
        bindCategory(holder, position)
    }

    fun submitCategories(list: List<ThirdGameOutput.GameCategory>, hasFavorite: Boolean) {
        selectedCategory = null
        favoriteIndex = -1
        // Only the first FAVORITE entry is tracked; later ones stay as ordinary entries.
        for ((index, gameCategory) in list.withIndex()) {
            if (gameCategory.toCategory() == HomeFirstLevelMenuCategory.GameMenu.FAVORITE) {
                selectedCategory = gameCategory
                favoriteIndex = index
                break
            }
        }
        categories.clear()
        categories.addAll(list)
        // With FAVORITE present but no favorites, the entry is removed without an item
        // notification, since notifyDataSetChanged follows anyway.
        if (!hasFavorite && favoriteIndex != -1)
            updateFavorite(hasFavorite = false, shouldNoticeItemChanged = false)
        else
            updateItemCount()
        notifyDataSetChanged()
    }

    fun updateFavorite(hasFavorite: Boolean, shouldNoticeItemChanged: Boolean = true) {
        // Does nothing when no FAVORITE entry was found or the list is empty.
        if (favoriteIndex == -1 || categories.isEmpty())
            return
        if (hasFavorite) {
            // Reinserts at the entry's index in the full list, then finds its visible position for
            // the insert notification.
            selectedCategory?.let { categories.add(favoriteIndex, it) }
            updateItemCount()
            val position = visibleCategories().indexOfFirst { it == selectedCategory }
            if (shouldNoticeItemChanged && position != -1)
                notifyItemInserted(position)
        } else {
            // The visible position is read before removal, since afterwards indexOfFirst would
            // return -1 and no removal would be notified.
            val position = visibleCategories().indexOfFirst { it == selectedCategory }
            selectedCategory?.let { categories.remove(it) }
            updateItemCount()
            if (shouldNoticeItemChanged && position != -1)
                notifyItemRemoved(position)
        }

    }

}
