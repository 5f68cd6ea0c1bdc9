/*
 * Suspending call that asks the app component's balance API to refresh the balance.
 */
package lanbezo.zywx.wbpalmstar.uex11818.ui.normal.mine.conversion_quota

import bt.AppComponent
import org.sytavik.wbpalmstar.uex11818.base.data.remote.base.ApiOutput

internal suspend fun refreshBalanceRequest(): ApiOutput<*> {
    return AppComponent.instance.component.getBalanceApi().refreshBalance()
}
