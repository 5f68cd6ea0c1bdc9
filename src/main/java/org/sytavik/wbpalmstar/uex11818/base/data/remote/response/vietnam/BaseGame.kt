/*
 * Base for game records that convert into a favorite-behavior request; equality and hashing cover
 * type, gameId, likeCount, favoriteTime and a per-instance contentId drawn from the shared
 * contentIdCreator counter.
 */
package org.sytavik.wbpalmstar.uex11818.base.data.remote.response.vietnam
import org.sytavik.wbpalmstar.uex11818.base.network.request.favorite.FavoriteBehaviorRequest
import org.sytavik.wbpalmstar.uex11818.base.model.data.common.IGameCate

abstract class BaseGame : IGameCate {
    // Unique per instance, taken lazily from a shared counter
    @delegate:Transient
    val contentId: Long by lazy { contentIdCreator.incrementAndGet() }
    var type: Int? = null
    var gameId: Long? = null
    var likeCount: Int? = null
    var favoriteTime: String? = null
    abstract fun toFavoriteBehaviorRequest(): FavoriteBehaviorRequest

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is BaseGame) return false

        if (type != other.type) return false
        if (gameId != other.gameId) return false
        if (likeCount != other.likeCount) return false
        if (favoriteTime != other.favoriteTime) return false
        // Reading contentId here and in hashCode draws it from the counter on first access, for
        // either object.
        return contentId == other.contentId
    }

    /**
     * Folds fields in the same order as equals with multiplier 31; each null field contributes 0.
     */
    override fun hashCode(): Int {
        var result = type ?: 0
        result = 31 * result + (gameId?.hashCode() ?: 0)
        result = 31 * result + (likeCount ?: 0)
        result = 31 * result + (favoriteTime?.hashCode() ?: 0)
        result = 31 * result + contentId.hashCode()
        return result
    }


}
