package model

/**
 * What a banner response carries: the banners.
 */
class ApiResponse(val banners: List<String>)
