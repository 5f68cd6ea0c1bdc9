/*
 * Holds a theme's optional styling for the home game lists, nested as plain mutable holders. Every
 * field starts as null, so anything the theme leaves out stays unset.
 */
package org.sytavik.wbpalmstar.uex11818.base.model.data.common

/** The home game lists' look, as a theme may set it (GameMenuConfig.uiConfig). */
class UiConfigData(
    var mainColor: String? = null,
    var listBackground: ListBackground? = null,
    var games: Games? = null,
) {
    class ListBackground(var monoColor: String? = null)

    class Games(
        var dz: GameList? = null,
        var live: GameList? = null,
        var sp: GameList? = null,
        var esport: GameList? = null,
        var by: GameList? = null,
        var qp: GameList? = null,
        var dj: GameList? = null,
    )

    /**
     * The settings of one list: numbersOfScreen and the rebate label's alignment and title colour,
     * each null unless the theme sets it.
     */
    class GameList(var numbersOfScreen: Int? = null, var rebate: Rebate? = null)

    class Rebate(var alignment: String? = null, var titleColor: String? = null)
}
