package org.sytavik.wbpalmstar.uex11818.base.data.remote.request

/** A request body of the API; the screen that sends it fills the fields it needs. */
class UserNoticeBatchInput(val ids: List<String> = emptyList())
