/*
 * Declares the Retrofit POST of a batch of Jackpot logs; encoded = true splices basePath in
 * unescaped, so "/stage" keeps its slash.
 */
package api

import model.JackpotLogSender
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Path

interface JackpotSendService {
    /** Sends collected logs under the API mode's base path ("", "/stage" or "/test"). */
    @POST("{basePath}/logs")
    fun send(@Path(value = "basePath", encoded = true) basePath: String, @Body body: JackpotLogSender): Call<ResponseBody>
}
