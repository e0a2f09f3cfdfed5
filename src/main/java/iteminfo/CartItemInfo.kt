/*
 * Carries a product card's starting state between Android components as a Parcelable, so
 * writeToParcel and createFromParcel must keep the same field order.
 */
package iteminfo

import android.os.Parcel
import android.os.Parcelable
import modifiers.CartModifier

/**
 * What a product card opens with: the product, the modifiers chosen for it, whether it can be
 * changed, and the ingredients left out of it (added).
 */
data class CartItemInfo(
    val dishId: Int,
    val modifiers: List<CartModifier> = emptyList(),
    val isAvailable: Boolean = true,
    val added: List<Int> = emptyList(),
    val replacement: Boolean = false
) : Parcelable {

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(dishId)
        // Modifiers are written as ids alone and rebuilt on reading as CartModifier(id).
        dest.writeIntArray(modifiers.map { it.id }.toIntArray())
        dest.writeInt(if (isAvailable) 1 else 0)
        dest.writeIntArray(added.toIntArray())
        dest.writeInt(if (replacement) 1 else 0)
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<CartItemInfo> {
        /**
         * Reads fields in the order they were written: dishId, modifier ids, availability, added,
         * replacement. For example, dish 7 with modifier 3, available, added 12 and no replacement
         * is read back from 7, [3], 1, [12], 0.
         */
        override fun createFromParcel(parcel: Parcel) = CartItemInfo(
            parcel.readInt(), parcel.createIntArray()!!.map { CartModifier(it) }, parcel.readInt() == 1, parcel.createIntArray()!!.toList(), parcel.readInt() == 1
        )

        override fun newArray(size: Int) = arrayOfNulls<CartItemInfo>(size)
    }
}
