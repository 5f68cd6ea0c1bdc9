/*
 * Unlike the sibling providers, scopes the MoneyViewModel to the held fragment itself, so it is
 * cleared along with that fragment; the invoke argument is unused.
 */
package app.mine

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import app.account.MoneyViewModel

class VipInfoViewModelProvider(
    private val fragment: Fragment,
    private val factory: ViewModelProvider.Factory,
) : (Fragment) -> MoneyViewModel {

    override fun invoke(it: Fragment): MoneyViewModel {
        return ViewModelProvider(fragment, factory)[MoneyViewModel::class.java]
    }
}
