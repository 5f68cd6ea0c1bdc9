/*
 * Holds a category name and its list of games.
 */
package org.sytavik.wbpalmstar.uex11818.base.data.remote.response
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class GameAddition(
    val cateName: String? = null,
    val gameList: List<Game>
)
