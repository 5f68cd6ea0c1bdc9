package org.sytavik.wbpalmstar.uex11818.base.model.data.response

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * One free spin ("GarreLin") of the user: its activity, the game firm it plays on, its status code
 * ([GarreLinStatus]), the games it may be used on ([config]) and the games it was used on.
 */
@Parcelize
data class GarreLinData(
    val id: String? = null,
    val name: String? = null,
    val firmCode: String? = null,
    val firmName: String? = null,
    val status: Int? = null,
    val spinCount: Int? = null,
    val betAmount: String? = null,
    val expireTime: String? = null,
    val usedGameIdList: List<String>? = null,
    val config: Config? = null,
) : Parcelable {

    /** The games the spin may be used on. */
    @Parcelize
    data class Config(val gameIdList: List<String>? = null) : Parcelable
}
