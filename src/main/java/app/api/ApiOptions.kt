package app.api

/**
 * Options of an API's calls; the SDK's calls take the defaults.
 */
class ApiOptions
