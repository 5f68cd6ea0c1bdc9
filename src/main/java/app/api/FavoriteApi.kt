/*
 * Declares save, remove and list calls for favourites. Save and remove post the same
 * FavoriteBehaviorRequest body to different paths. All three return Response, so callers must
 * check isSuccessful and handle a null body themselves.
 */
package app.api

import org.sytavik.wbpalmstar.uex11818.base.model.data.BaseResponseData
import org.sytavik.wbpalmstar.uex11818.base.network.request.favorite.FavoriteBehaviorRequest
import org.sytavik.wbpalmstar.uex11818.base.network.result.favorite.FavoriteListOutput
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST

interface FavoriteApi {
    /**
     * 添加收藏
     * */
    @POST("/api/front/myFavorite/save")
    suspend fun saveFavorite(@Body request: FavoriteBehaviorRequest):Response<BaseResponseData>

    /**
     * 删除收藏
     * */
    @POST("/api/front/myFavorite/remove")
    suspend fun removeFavorite(@Body request: FavoriteBehaviorRequest):Response<BaseResponseData>

    /**
     * 获取收藏列表
     * */
    @GET("/api/front/myFavorite/list")
    suspend fun getFavoriteList():Response<FavoriteListOutput>
}
