/*
 * Provides a base RecyclerView holder for game rows. Subclasses override the empty bindGame,
 * getContentView and bindPosition hooks as needed. The holder gets a coroutine scope from the
 * parent layout each time lifecycleScope is read.
 */
package app.home.game

import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.recyclerview.widget.RecyclerView
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.vietnam.BaseGame
import org.sytavik.wbpalmstar.uex11818.base.ui.normal.home.catePage.entity.HomeFirstLevelMenuCategory
import util.getLifecycleScope

abstract class BaseGameViewHolder(
    view: View,
    val parent: ViewGroup // 父布局，用于获取协程作用域
) : RecyclerView.ViewHolder(view) {
    /**
     *  绑定游戏
     */
    open fun bindGame(item: BaseGame) {
    }

    open fun getContentView(): View? {
        return null
    }

    open fun bindPosition(position: Int) {
    }

    /**
     * 检查当前菜单分类是否属于直播或收藏游戏
     */
    fun HomeFirstLevelMenuCategory.isLiveOrFavoriteCategory(): Boolean {
        // HOT counts only while ON_LIVE reports its live gaming table enabled. FAVORITE and CP
        // match unconditionally, and any other category gives false.
        return (this == HomeFirstLevelMenuCategory.GameMenu.HOT 
                && HomeFirstLevelMenuCategory.GameMenu.ON_LIVE.isLiveGamingTableEnable())
                || this == HomeFirstLevelMenuCategory.GameMenu.FAVORITE
                || this == HomeFirstLevelMenuCategory.GameMenu.CP
    }

    //********************** 通用字段 *******************************************

    val lifecycleScope: LifecycleCoroutineScope get() = parent.getLifecycleScope()
}
