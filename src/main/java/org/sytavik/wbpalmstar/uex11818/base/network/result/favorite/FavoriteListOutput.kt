/*
 * Carries the favourites reply: t holds the user's favourites, grouped by kind in FavoriteOutput.
 */
package org.sytavik.wbpalmstar.uex11818.base.network.result.favorite

import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.BaseOutput

/** The user's favourites ("t"). */
class FavoriteListOutput : BaseOutput() {
    var t: FavoriteOutput? = null
}
