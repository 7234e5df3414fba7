/*
 * Retrofit interface for photo uploads; @Multipart sends multipart/form-data, and the caller
 * builds the whole MultipartBody.Part, name included, since Retrofit accepts such a part only with
 * an unnamed @Part.
 */
package app.api

import app.entity.PhotoContent
import okhttp3.MultipartBody
import retrofit2.Call
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path

interface PhotoService {
    /** Uploads one photo as the multipart "file" part; the answer carries its id and URL. */
    @Multipart
    @POST("v1/{clientId}/photos")
    fun upload(@Path("clientId") clientId: String, @Part file: MultipartBody.Part): Call<PhotoContent>
}
