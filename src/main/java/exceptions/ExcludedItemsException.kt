package exceptions

import model.ExcludedItem

/** Some products of the order can't go into the cart now. */
class ExcludedItemsException(val items: List<ExcludedItem>) : Exception("Some products are not available")
