/*
 * Retrofit interface for the feed API; clientId is filled into the path on each call, and one
 * entity type serves as both request and response body.
 */
package app.api

import app.entity.ErrorHandler
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Path

interface FeedService {
    /** Posts a feed; the answer is the posted feed with its id. */
    @POST("v1/{clientId}/feeds")
    fun post(@Path("clientId") clientId: String, @Body feed: ErrorHandler): Call<ErrorHandler>
}
