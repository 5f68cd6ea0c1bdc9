/*
 * Emits a bare Any object on UserMessageService's jackpot notification flow as a signal that
 * carries no data.
 */
package org.sytavik.wbpalmstar.uex11818.base.data.service

import kotlinx.coroutines.CoroutineScope

internal class UserMessageServiceOnJackpotNotify21 {

    suspend operator fun invoke(scope: CoroutineScope) {
        UserMessageService._jackpotNotifyFlow.emit(Any())
    }
}
