package org.sytavik.wbpalmstar.uex11818.base.model.data.common

/**
 * An entry in a home game category's list: a lobby (firm), a lottery category or a game.
 */
interface IGameCate

/**
 * The list of a category whose entries are shown as one flat page of games (HOT, MINI, FAVORITE)
 * rather than as lobbies.
 */
class EmptyGameCateList(games: Collection<IGameCate> = emptyList()) : ArrayList<IGameCate>(games)
