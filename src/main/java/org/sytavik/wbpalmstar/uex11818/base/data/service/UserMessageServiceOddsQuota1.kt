package org.sytavik.wbpalmstar.uex11818.base.data.service

import kotlinx.coroutines.flow.FlowCollector

/**
 * Acts as a flow error handler that neither emits nor rethrows.
 */
internal class UserMessageServiceOddsQuota1 {

    // Errors while loading odds and quota are ignored
    suspend operator fun invoke(collector: FlowCollector<*>, e: Throwable) {
    }
}
