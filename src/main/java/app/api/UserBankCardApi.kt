/*
 * Declares the bank-card calls: add, set default, delete, list the current user's cards and reveal
 * an account. Only addBankCard takes Any values and so needs @JvmSuppressWildcards. The string
 * maps need none because String is final.
 */
package app.api

import org.sytavik.wbpalmstar.uex11818.base.data.remote.request.UpdateCardDefault
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.AddUserBankCardOutput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.UserUwListOutput
import org.sytavik.wbpalmstar.uex11818.base.model.data.BaseResponseData
import org.sytavik.wbpalmstar.uex11818.base.model.data.response.RevealAccountOutput
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST

/**
 * Every method returns its output type directly, so a non-2xx status reaches callers as an
 * exception rather than a status code.
 */
interface UserBankCardApi {

    /**
     * 添加银行卡
     */
    @POST("/api/front/user/bank/add")
    suspend fun addBankCard(@Body addBankCardRequest: Map<String, @JvmSuppressWildcards Any>): AddUserBankCardOutput

    /**
     * 修改默认银行卡
     * */
    @POST("/api/front/user/bank/updateDefaultStatus")
    suspend fun updateCardDefault(@Body updateCardDefault: UpdateCardDefault): BaseResponseData

    /**
     * 删除银行卡接口
     */
    @POST("/api/front/user/bank/delete")
    suspend fun deleteBankCard(@Body deleteBankCard: Map<String,String>): BaseResponseData

    /**
     * 获取当前用户绑定的银行卡列表
     * */
    @GET("/api/front/user/bank/myList")
    suspend fun getMyBankList(): UserUwListOutput

    /**
     * Posts a string-map body to the reveal endpoint and decodes the reply into
     * RevealAccountOutput.
     */
    @POST("/api/front/user/bank/revealUwAccount")
    suspend fun revealUwAccount(@Body revealUwAccount: Map<String,String>): RevealAccountOutput
}
