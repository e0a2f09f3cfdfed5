package args

import android.os.Bundle
import modifiers.CartModifier
import ru.obterel.android.view.dialog.CartItemDialog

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
    CartItemDialog.newArguments(
        info.itemId,
        info.mods?.map { it.id }?.toIntArray(),
        info.cartItemId,
        info.isMutableItem,
        fromScreen,
        info.isRecommendedProduct
    )
