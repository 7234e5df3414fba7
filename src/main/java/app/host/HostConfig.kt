/*
 * Pairs each server's base URL with its ApiConfig; ServiceRegistry caches services by baseUrl, so
 * after a change the next lookup builds a new service.
 */
package app.host

import app.network.ApiConfig
import app.network.GsonApiConfig
import app.network.NngApiConfig

/**
 * A server the SDK talks to. [baseUrl] is a setting that the host app can change.
 */
enum class HostConfig(var baseUrl: String, private val apiConfig: ApiConfig) {
    /** The photo and feed API. */
    NNG("https://nng.invalid/", NngApiConfig),

    /** The Jackpot log API. */
    JACKPOT("https://jackpot.invalid/", GsonApiConfig);

    fun apiConfig(): ApiConfig = apiConfig
}
