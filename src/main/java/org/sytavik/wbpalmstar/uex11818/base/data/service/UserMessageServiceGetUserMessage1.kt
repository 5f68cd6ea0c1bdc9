/*
 * Converts a thrown error into an error output and hands it to
 * UserMessageService.onGetUserMessageError.
 */
package org.sytavik.wbpalmstar.uex11818.base.data.service

import kotlinx.coroutines.flow.FlowCollector
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.toErrorOutput

internal class UserMessageServiceGetUserMessage1 {

    suspend operator fun invoke(collector: FlowCollector<*>, e: Throwable) {
        UserMessageService.onGetUserMessageError(e.toErrorOutput())
    }
}
