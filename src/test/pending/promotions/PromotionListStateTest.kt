package promotions

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelProvider
import app.account.AppViewModelFactory
import app.promotion.PromotionState
import app.promotion.PromotionViewModel
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.backend.PromoRoutes
import testsupport.AccountSupport
import testsupport.App
import testsupport.AppRule

/** The promotion list's state: the backend's categories that list a general promotion, sorted, and the filter by category. */
@RunWith(RobolectricTestRunner::class)
class PromotionListStateTest {

    @get:Rule
    val app = AppRule()

    @Test
    fun loadsSortedCategoriesOfGeneralPromotionsAndFilters() {
        AccountSupport.register(app.backend)
        AccountSupport.logIn(app.backend)
        val catalogue = PromoRoutes.promotions(app.backend)
        catalogue.categories += PromoRoutes.Category(3, "Sports", 0.5)      // no general promotion lists it
        catalogue.categories += PromoRoutes.Category(4, "Closed", 0.1, status = 0)
        catalogue.activities += PromoRoutes.Activity(14, "Closed deal", "1", "4")

        val vm = ViewModelProvider(ViewModelStore(), AppViewModelFactory.getInstance())[PromotionViewModel::class.java]
        App.waitUntil("promotions loaded") { vm.promotionState.value is PromotionState.Loaded }

        val state = vm.promotionState.value as PromotionState.Loaded
        assertEquals(listOf("Deposit", "Casino"), state.list.map { it.typeName })
        assertEquals(listOf("Daily rebate"), vm.filterGeneralPromotions("2").map { it.activityName })
        assertEquals(3, vm.filterGeneralPromotions(null).size)
    }
}
