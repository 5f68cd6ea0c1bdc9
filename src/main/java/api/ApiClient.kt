package api

import app.api.BetApi
import app.network.ServiceCreator

/** The Retrofit services code outside the view models reaches directly. */
object ApiClient {
    fun betApi(): BetApi = ServiceCreator.create(BetApi::class.java)
}
