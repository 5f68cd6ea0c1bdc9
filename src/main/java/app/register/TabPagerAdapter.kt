/*
 * Feeds two pages to a ViewPager2: page 0 is built from the class AppConfig.historyFragmentClass
 * returns and page 1 from registerFragmentClass. Each page gets the adapter's isConfirm as
 * confirm.
 */
package app.register

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import app.appearance.AppConfig

class TabPagerAdapter(parent: Fragment, private val isConfirm: Boolean) : FragmentStateAdapter(parent) {
    override fun createFragment(position: Int): Fragment {
        val fragment = when (position) {
            0 -> {
                // Reflection needs a public no-argument constructor; without one, getConstructor
                // throws NoSuchMethodException.
                AppConfig.historyFragmentClass().getConstructor().newInstance().apply {
                    confirm = isConfirm
                }
            }

            1 -> {
                AppConfig.registerFragmentClass().getConstructor().newInstance().apply {
                    confirm = isConfirm
                }
            }

            else -> {
                // Only reached for positions beyond the two counted by getItemCount.
                Fragment()
            }
        }

        return fragment
    }

    override fun getItemCount(): Int {
        return 2
    }

}
