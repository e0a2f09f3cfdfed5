package args

import android.os.Bundle
import iteminfo.CartItemInfo
import modifiers.CartModifier
import ru.obterel.android.feature.catalog.screens.item.CartItemDialog

/** What the product card opens at: the product, a cart line's modifiers, and how it was reached. */
data class CartItemArgs(
    val itemId: Int,
    val mods: List<CartModifier>?,
    val isMutableItem: Boolean,
    val cartItemId: Int?,
    val isRecommendedProduct: Boolean = false
)

/** The product card's arguments for info, opened from fromScreen. */
fun CartItemDialog.Companion.createArguments(info: CartItemArgs, fromScreen: String): Bundle =
    CartItemDialog.createArguments(CartItemInfo(info.itemId, info.mods.orEmpty(), info.isMutableItem), fromScreen)
