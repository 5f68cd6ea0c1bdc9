/*
 * Keeps fragments and their tab titles in two parallel lists for a ViewPager; addFragment fills
 * both lists and clear empties both. Identity-based item ids and POSITION_NONE make every
 * notifyDataSetChanged rebuild all pages, so a swapped fragment list is shown instead of cached
 * pages.
 */
package app.dalnora

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

class TabPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {

    private val fragments = arrayListOf<Fragment>()
    private val titles = arrayListOf<String>()

    /**
     * Page count at the last notifyDataSetChanged; clear resets it to 0.
     */
    var lastCount = 0

    override fun getItem(position: Int): Fragment {
        return fragments[position]
    }

    override fun getCount(): Int {
        return fragments.size
    }

    fun addFragment(fragment: Fragment, title: String) {
        fragments.add(fragment)
        titles.add(title)
    }

    override fun getPageTitle(position: Int): CharSequence {
        return titles[position]
    }

    override fun getItemId(position: Int): Long {
        return System.identityHashCode(fragments[position]).toLong()
    }

    override fun getItemPosition(obj: Any): Int {
        return POSITION_NONE
    }

    fun clear() {
        fragments.clear()
        titles.clear()
        lastCount = 0
    }

    override fun notifyDataSetChanged() {
        lastCount = count
        super.notifyDataSetChanged()
    }

}
