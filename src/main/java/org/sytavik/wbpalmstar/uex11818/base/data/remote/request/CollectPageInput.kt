package org.sytavik.wbpalmstar.uex11818.base.data.remote.request

/** A page of the collected bonuses. */
data class CollectPageInput(
    val page: Int = 1,
    val pageSize: Int = 10
)
