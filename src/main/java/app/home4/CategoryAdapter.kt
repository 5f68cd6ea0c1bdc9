package app.home4

import android.graphics.drawable.Drawable
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.appearance.ThemeManager
import app.databinding.CategoryItemBinding
import android.graphics.drawable.StateListDrawable
import ext.loadDrawable
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.sytavik.wbpalmstar.uex11818.base.data.manager.OnlineResourceManager
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.ThirdGameOutput
import org.sytavik.wbpalmstar.uex11818.base.ui.normal.home.catePage.entity.HomeFirstLevelMenuCategory

class CategoryAdapter {
    inner class CategoryViewHolder(
        private val binding: CategoryItemBinding,
        private val parent: View
    ) : RecyclerView.ViewHolder(parent) {
        suspend fun bindContent(binding: CategoryItemBinding, position: Int) {
            // With no open entry, the title is null and the red dot stays hidden.
            val title = findNextOpen(position)?.typeName
            val redDot = findNextOpen(position)?.isRedDot ?: false
            // The view writes happen on Main, after the lookups.
            withContext(Dispatchers.Main) {
                binding.title.text = title
                binding.ivRedDot.visibility = if (redDot) View.VISIBLE else View.GONE
            }
        }

        // Falls back to the themed online icons when no drawable is given
        suspend fun loadIcon(
            category: ThirdGameOutput.GameCategory,
            defaultIcon: Drawable?,
            selectedIcon: Drawable?,
            binding: CategoryItemBinding
        ) {
            // The name comes from the lowercased enum name, e.g. FOO gives
            // "ic_category_foo_default"; a null category interpolates as "null".
            val defaultDrawable = defaultIcon ?: parent.context.loadDrawable(
                OnlineResourceManager.onlineRes(
                    style = ThemeManager.appearanceStyle(),
                    module = "menu/index",
                    name = "ic_category_${category.toCategory()?.name?.lowercase()}_default"
                )
            )

            val selectedDrawable = selectedIcon ?: parent.context.loadDrawable(
                OnlineResourceManager.onlineRes(
                    style = ThemeManager.appearanceStyle(),
                    module = "menu/index",
                    name = "ic_category_${category.toCategory()?.name?.lowercase()}_selected"
                )
            )

            withContext(Dispatchers.Main) {
                val drawable = StateListDrawable().apply {
                    // The negated attribute matches views that are not selected, so each state
                    // gets its own icon.
                    addState(intArrayOf(-android.R.attr.state_selected), defaultDrawable)
                    addState(intArrayOf(android.R.attr.state_selected), selectedDrawable)
                }
                binding.icon.setImageDrawable(drawable)
            }
        }

        suspend fun onItemClicked(view: View) {
            // Nothing happens when no open category resolves at this position, not even the click
            // callback.
            val category = findNextOpen(bindingAdapterPosition)?.toCategory() ?: return
            // VERSION, PROMOTION and AGENT never change the selection; they only reach onItemClick
            // below.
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
            // Runs for every resolved category, whether or not the selection changed.
            withContext(Dispatchers.Main) {
                onItemClick(category)
            }
        }
    }
}
