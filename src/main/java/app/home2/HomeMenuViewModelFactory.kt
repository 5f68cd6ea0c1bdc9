/*
 * Supplies a HomeViewModel from the hosting activity's ViewModelProvider, so fragments in one
 * activity share one instance.
 */
package app.home2

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

import app.account.HomeViewModel

class HomeMenuViewModelFactory(
    private val fragment: Fragment,
    private val factory: ViewModelProvider.Factory
) : (Fragment) -> HomeViewModel {
    /**
     * `it` is unused, and requireActivity throws when the fragment is unattached.
     */
    override fun invoke(it: Fragment): HomeViewModel {
        // 关键点：使用 requireActivity() 获取归属于 Activity 的 Provider
        return ViewModelProvider(fragment.requireActivity(), factory)
            .get(HomeViewModel::class.java)
    }
}
