/*
 * A vertical list layout manager that refuses vertical scrolling whenever the bound layout's
 * toggle view is selected.
 */
package lanbezo.zywx.wbpalmstar.uex11818.ui.normal.game.third_game.router

import androidx.recyclerview.widget.LinearLayoutManager

import com.fuzh.vnsx3.vnsxv3.databinding.ScrollableGameListBinding

class ThirdGameRouterListFragmentScrollableLayoutManager(private val binding: ScrollableGameListBinding) :
    LinearLayoutManager(null) {
    override fun canScrollVertically(): Boolean {
        return super.canScrollVertically() && !binding.toggleView.isSelected
    }
}
