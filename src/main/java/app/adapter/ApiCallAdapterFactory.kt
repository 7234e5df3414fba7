/*
 * Registers with Retrofit but returns null from get for every return type and annotation, so each
 * lookup passes on to the factories registered after it.
 */
package app.adapter

import app.api.ApiOptions
import retrofit2.CallAdapter
import retrofit2.Retrofit
import java.lang.reflect.Type

/**
 * The SDK's services return plain Calls, so this adapts none of them and Retrofit's own Call
 * adapter serves.
 */
class ApiCallAdapterFactory(private val apiOptions: ApiOptions) : CallAdapter.Factory() {
    override fun get(returnType: Type, annotations: Array<Annotation>, retrofit: Retrofit): CallAdapter<*, *>? = null
}
