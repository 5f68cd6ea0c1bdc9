/*
 * Works out grid sizes for one category card from the adapter's item count and the holder's width,
 * then applies them to the binding on the main thread. The count picks a single or paired layout
 * and a span count. The span count and the companion constants give the cell width, which in turn
 * bounds the card and icon widths.
 */
package app.games.list

import kotlin.math.roundToInt
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.sytavik.wbpalmstar.uex11818.base.ui.normal.home.catePage.entity.HomeFirstLevelMenuCategory
import app.appearance.AppConfig
import com.fuzh.vnsx3.vnsxv3.databinding.CategoryGameBinding

class MenuLayoutContinuation(
    private val index: Int,
    private val adapter: GameCategoryAdapter,
    private val holder: GameCategoryAdapter.CategoryGameViewHolder,
    private val binding: CategoryGameBinding
) {
    suspend operator fun invoke() {
        val columns = adapter.itemCount
        // The layout is single when the first row has an odd count under 8, or when there are two
        // items or fewer; for example, index 0 with 5 items is single.
        val isSingles = (index == 0 && columns % 2 != 0 && columns < 8) || columns <= 2
        // There are two spans for two items or fewer, four above eight, and half the count rounded
        // otherwise, so 5 items gives 3.
        val spanNum = if (columns > 8) 4 else if (columns > 2) (columns / 2.0).roundToInt() else 2
        val itemWidth = holder.getItemWidth()
        val companion = GameCategoryAdapter.Companion
        var totalWidth = (itemWidth - spanNum * companion.columnCount) / spanNum.toFloat()
        val width =
            if (AppConfig.isHotCategoryWidened() && adapter.category == HomeFirstLevelMenuCategory.GameMenu.HOT) totalWidth + companion.iconSize2 / spanNum.toFloat() else totalWidth
        val cardWidth: Float
        if (isSingles) {
            // A single card takes the full maxItemWidth once width passes titleTextSize, and
            // otherwise scales down in proportion.
            if (width > companion.titleTextSize) {
                cardWidth = companion.maxItemWidth
            } else {
                cardWidth = width * companion.maxItemWidth / companion.titleTextSize
            }
        } else if (width < companion.itemWidthLimit) {
            cardWidth = width - companion.columnCount
        } else {
            cardWidth = companion.itemWidthLimit
        }
        val iconWidth: Float
        var inputIconWidth: Float
        if (isSingles) {
            // The icon grows with the card but is capped, and otherwise it keeps
            // iconContainerSize.
            if (cardWidth > companion.itemWidthLimit) {
                iconWidth = cardWidth * companion.iconContainerSize / companion.itemWidthLimit
                inputIconWidth = if (iconWidth > companion.ITEM_HEIGHT2) companion.ITEM_HEIGHT2 else iconWidth
            } else {
                inputIconWidth = companion.iconContainerSize
            }
        } else if (width > companion.cardWidth) {
            iconWidth = width * companion.iconContainerSize / companion.cardWidth
            inputIconWidth = if (iconWidth > companion.menuItemWidth) companion.menuItemWidth else iconWidth
        } else {
            inputIconWidth = companion.iconContainerSize
        }
        // Apply the computed sizes to the views on the main thread.
        withContext(Dispatchers.Main) {
            ApplyItemLayoutContinuation(binding, width, cardWidth, inputIconWidth, isSingles)()
        }
    }
}
