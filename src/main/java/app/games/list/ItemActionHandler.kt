/*
 * Routes an item event to a forwarder chosen by the holder's type. ItemIndexForwarder runs first
 * for every holder. The holder's concrete type then picks one forwarder, which is given the holder
 * and usually the adapter item at position. Every forwarder call is wrapped in
 * withContext(Dispatchers.Main), while adapter lookups and footer checks happen in the caller's
 * context. Holders that match no branch get only the index forwarding.
 */
package app.games.list

import app.games.list.GameCategoryAdapter.CategoryGameViewHolder
import app.games.list.GameCategoryAdapter.CategoryHeaderHolder
import app.games.list.GameCategoryAdapter.CategoryViewHolder
import app.games.list.GameCategoryAdapter.CategoryViewHolder2
import app.games.list.GameCategoryAdapter.GameCardViewHolder
import app.home.game.BaseGameViewHolder
import app.home.game.ThirdGameAdapter.ThirdGameViewHolder
import app.home.gamecate.GameItemViewHolder
import app.home.gamecate.GameItemViewHolder2
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.ThirdGameOutput

/**
 * 列表项事件的分派器。
 *
 * 先在 [Dispatchers.Main] 上处理位置信息，再根据 [holder] 的具体类型取出对应的游戏，
 * 并通过 [withContext] 在主线程执行相应的处理。
 */
class ItemActionHandler(
    private val holder: BaseGameViewHolder,
    private val adapter: GameCategoryAdapter,
    private val position: Int,
) {
    suspend operator fun invoke() {
        withContext(Dispatchers.Main) { ItemIndexForwarder(holder, position)() }

        // The first matching branch wins, so branch order matters if any of these holder types
        // extend one another.
        when (holder) {
            is GameItemViewHolder -> {
                val item = adapter.getItem(position)
                withContext(Dispatchers.Main) { SecondaryMenuForwarder(holder, item)() }
            }
            is CategoryHeaderHolder -> {
                val item = adapter.getItem(position)
                when {
                    // The footer check comes before the type check. For example, with itemCount 10
                    // and showFooter true, position 9 goes to MenuRefreshForwarder whatever its
                    // item is, while position 8 holding a GameFirm goes to MenuItemForwarder.
                    adapter.run { position == itemCount - 1 && showFooter } ->
                        withContext(Dispatchers.Main) { MenuRefreshForwarder(holder)() }
                    // Items that are neither GameFirm nor ThirdDict fall through this when, so
                    // nothing beyond the index forwarding happens for them.
                    item is ThirdGameOutput.GameFirm || item is ThirdGameOutput.ThirdDict ->
                        withContext(Dispatchers.Main) { MenuItemForwarder(holder, item)() }
                }
            }
            is CategoryGameViewHolder -> {
                val item = adapter.getItem(position)
                withContext(Dispatchers.Main) { MenuGroupForwarder(holder, item)() }
            }
            is GameCardViewHolder -> {
                val item = adapter.getItem(position)
                withContext(Dispatchers.Main) { MenuHeaderForwarder(holder, item)() }
            }
            is ThirdGameViewHolder -> {
                val item = adapter.getItem(position)
                withContext(Dispatchers.Main) { MenuTabForwarder(holder, item)() }
            }
            is GameItemViewHolder2 -> {
                val item = adapter.getItem(position)
                withContext(Dispatchers.Main) { MenuBannerForwarder(holder, item)() }
            }
            is CategoryViewHolder -> {
                val item = adapter.getItem(position)
                when {
                    // The same footer-first rule as the header branch applies here, with
                    // MenuResetForwarder for the last row and MenuSelectForwarder for firm or dict
                    // items.
                    adapter.run { position == itemCount - 1 && showFooter } ->
                        withContext(Dispatchers.Main) { MenuResetForwarder(holder)() }
                    item is ThirdGameOutput.GameFirm || item is ThirdGameOutput.ThirdDict ->
                        withContext(Dispatchers.Main) { MenuSelectForwarder(holder, item)() }
                }
            }
            is CategoryViewHolder2 -> {
                val item = adapter.getItem(position)
                withContext(Dispatchers.Main) { FirstLevelSelectForwarder(holder, item)() }
            }
            else -> {}
        }
    }
}
