package co.ixleza.sdk

/**
 * The kind of screen a page view reports.
 */
enum class ScreenType { HOME, PRODUCT, CATEGORY, SEARCH, CART, ARTICLE, GALLERY, CHECKOUT }
