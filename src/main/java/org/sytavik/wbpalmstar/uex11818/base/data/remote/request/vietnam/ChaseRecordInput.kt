package org.sytavik.wbpalmstar.uex11818.base.data.remote.request.vietnam

/** A page of the user's chase orders. */
class ChaseRecordInput(
    val page: Int = 1,
    val rows: Int = 30,
)
