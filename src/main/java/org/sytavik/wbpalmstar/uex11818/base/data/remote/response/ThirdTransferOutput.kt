package org.sytavik.wbpalmstar.uex11818.base.data.remote.response

import com.squareup.moshi.JsonClass

/** The answer to a transfer between the wallet and a third-party game. */
@JsonClass(generateAdapter = true)
class ThirdTransferOutput : BaseOutput()
