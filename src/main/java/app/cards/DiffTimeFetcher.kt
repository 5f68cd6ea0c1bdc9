/*
 * Corrects the device clock by the stored user time offset and passes the result to
 * TimeTextSetter, which writes it into the cards fragment.
 */
package app.cards

import fx.IoDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.sytavik.wbpalmstar.uex11818.base.data.manager.UserDataManager

class DiffTimeFetcher(private val cards: CardsFragment) {
    suspend fun fetch() {
        // The milliseconds in UserDataManager.diffTime are subtracted from the device clock.
        val time = System.currentTimeMillis() - UserDataManager.diffTime
        withContext(Dispatchers.Main + IoDispatcher) {
            TimeTextSetter(cards, time).set()
        }
    }
}
