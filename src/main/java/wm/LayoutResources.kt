package wm

import com.fuzh.vnsx3.vnsxv3.R

/**
 * Layout resource id of a ranking game row.
 */
object LayoutResources {
    const val itemRankLikeGame = R.layout.item_rank_like_game
}
