/*
 * Each constant maps to a HostConfig, whose baseUrl and ApiConfig ServiceRegistry uses.
 */
package app.servicekey

import app.host.HostConfig

/**
 * The keys that ServiceRegistry keeps services under, each naming its host.
 */
enum class JackpotSendServiceKey(val host: HostConfig) {
    UPLOAD_SERVICE_KEY(HostConfig.NNG),
    JACKPOT(HostConfig.JACKPOT)
}
