/*
 * Hosts a category list beside a swipeable detail pager and keeps the two in step when the base
 * class reports page changes and data loads. The base class drives it through these overrides:
 * page selection scrolls the list, switching pages moves the pager after a short delay, and the
 * page count reads and writes the pager's offscreen page limit.
 */
package app.home4

import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import app.home5.HomeCategoryFragment
import fx.IoDispatcher
import delegate.ViewBindingProperty2
import delegate.getValue
import hx.BindingMode
import hx.FragmentBindingFactory
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import com.fuzh.vnsx3.vnsxv3.databinding.HomeCategoryContainerBinding

class CategoryContainerFragment : HomeCategoryFragment<HomeCategoryContainerBinding>() {

    override fun HomeCategoryContainerBinding.setupView() {
        // 分类 RecyclerView
        rvCategory.setupRecyclerView()
        // 详情 ViewPager
        vpHomeDetail.setupViewPager()
        // 允许用户滑动
        vpHomeDetail.isUserInputEnabled = true
    }

    override fun getPageCount(): Int {
        // The page count is the pager's offscreen page limit, the same value that setPageCount
        // writes.
        return binding.vpHomeDetail.offscreenPageLimit
    }

    override fun getHomeIndex(): Int {
        return binding.vpHomeDetail.currentItem
    }

    override fun onPageSelected(position: Int, fromPage: Boolean) {
        // 移动到指定位置
        binding.rvCategory.apply {
            // Posting waits until the list's pending layout has run before it scrolls to the
            // selected category.
            post {
                smoothScrollToPosition(position)
            }
        }
    }

    override fun setPageCount(count: Int) {
        binding.vpHomeDetail.offscreenPageLimit = count
    }

    override fun switchPage(targetIndex: Int) {
        lifecycleScope.launch(Dispatchers.Main + IoDispatcher) {
            // The pager moves only after a 100 ms pause, and it does so inside the fragment's
            // lifecycle scope, so the move is dropped if that scope ends first.
            delay(100)
            binding.vpHomeDetail.setCurrentItem(targetIndex)
        }
    }

    override fun onDataLoaded() {
        (binding.vpHomeDetail.getChildAt(0) as? RecyclerView)?.stopScroll()
    }

    override val binding: HomeCategoryContainerBinding by ViewBindingProperty2 {
        FragmentBindingFactory.create(
            this,
            HomeCategoryContainerBinding::class.java,
            null,
            false,
            BindingMode.INFLATE
        )
    }

}
