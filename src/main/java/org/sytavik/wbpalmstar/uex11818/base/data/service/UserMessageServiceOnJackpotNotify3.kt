/*
 * Publishes the jackpot winner map from a timeline output to UserMessageService's jackpot winner
 * flow; when the output has no data, null is emitted instead.
 */
package org.sytavik.wbpalmstar.uex11818.base.data.service

import kotlinx.coroutines.CoroutineScope
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.TimelineOutput

internal class UserMessageServiceOnJackpotNotify3(
    private val timelineOutput: TimelineOutput,
) {

    suspend operator fun invoke(scope: CoroutineScope) {
        UserMessageService._jackpotWinnerFlow.emit(timelineOutput.data?.jackpotWinnerVOsMap)
    }
}
