/*
 * Keys of CredentialProvider's map; each selects one client id and secret.
 */
package app.credentials

enum class ServiceType {
    CAFE, NNG
}
