package app.home5

import android.view.View
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import org.sytavik.wbpalmstar.uex11818.base.ui.normal.home.PeopleCounterView
import org.sytavik.wbpalmstar.uex11818.base.ui.normal.home.catePage.entity.HomeFirstLevelMenuCategory
import app.account.HomeViewModel
import app.account.HomeViewModel3
import app.account.RechargeViewModel

/**
 * Shares its view models with the hosting activity through the producer classes below, which call
 * requireActivity() and so throw if the fragment is not attached.
 */
class MainHomeFragment : HomeFragment() {

    class VisibilityListener(private val imageView: ImageView) : PeopleCounterView.VisibilityCallback {
        override fun onVisibilityChanged(visible: Boolean) {
            imageView.visibility = if (visible) View.VISIBLE else View.GONE
        }
    }

    class ActivityViewModelFactory(private val fragment: Fragment) : (Fragment) -> RechargeViewModel {
        override fun invoke(it: Fragment): RechargeViewModel {
            return ViewModelProvider(fragment.requireActivity())[RechargeViewModel::class.java]
        }
    }

    class ActivityFactoryViewModelFactory(private val fragment: Fragment, private val factory: ViewModelProvider.Factory) : (Fragment) -> HomeViewModel {
        override fun invoke(it: Fragment): HomeViewModel {
            return ViewModelProvider(fragment.requireActivity(), factory)[HomeViewModel::class.java]
        }
    }

    class ActivityFactoryViewModelFactory2(private val fragment: Fragment, private val factory: ViewModelProvider.Factory) : (Fragment) -> HomeViewModel3 {
        override fun invoke(it: Fragment): HomeViewModel3 {
            return ViewModelProvider(fragment.requireActivity(), factory).get(HomeViewModel3::class.java)
        }
    }

    class MenuLoadCoroutine(private val owner: MainHomeFragment) {
        suspend fun run(scope: CoroutineScope) {
            // Poll until the game categories are available
            while (owner.homeMenuViewModel3.refreshing.value.let { it?.isNotEmpty() != true }) {
                delay(50)
            }

            val menus = owner.homeMenuViewModel3.refreshing.value
            val current = owner.homeMenuViewModel3.currentCategory

            // HOT and HOME always show the extra menu. A category found in the loaded list hides
            // it. Any other category shows it, except MORE.
            val showMoreMenu = when (current) {
                is HomeFirstLevelMenuCategory.GameMenu.HOT, is HomeFirstLevelMenuCategory.Main.HOME -> true
                else -> {
                    if (menus?.find { it.toCategory() == current } != null)
                        false
                    else
                        current !is HomeFirstLevelMenuCategory.Other.MORE
                }
            }

            // The update below touches views, so it has to run on the main thread.
            withContext(Dispatchers.Main) {
                MenuStateCoroutine(owner, showMoreMenu).update()
            }
        }

        class MenuStateCoroutine(private val owner: MainHomeFragment, private val showMore: Boolean) {
            fun update() {
                // The buttons show only with more than 2 images, and expanding needs more than 4.
                // For example, 3 images shows the buttons but does not allow expanding.
                owner.updateMoreButtons(
                    show = (showMore && owner.recommendImages.isNotEmpty() && owner.recommendImages.size > 2),
                    enableExpand = owner.recommendImages.size > 4
                )
                owner.setLoggedInState(show = showMore)
                owner.onLoadMore()
            }
        }
    }
}
