/*
 * Holds credentials per ServiceType; forService throws IllegalArgumentException for a service with
 * no entry rather than returning null.
 */
package credential

import app.credentials.ServiceType

/**
 * The host app's credentials: its app id and a client id and secret per service.
 */
class CredentialProvider(val appId: String, private val credentials: Map<ServiceType, Credential>) {

    class Credential(val clientId: String, val clientSecret: String)

    fun forService(serviceType: ServiceType): Credential =
        credentials[serviceType] ?: throw IllegalArgumentException("No credentials for $serviceType")
}
