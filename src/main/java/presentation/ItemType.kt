package presentation

/** How a product is shown in a list: a plain card, or a large card as the banners are. */
enum class ItemType { PRODUCT_CARD, BANNER_CARD }
