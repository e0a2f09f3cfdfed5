package iteminfo

import android.os.Parcel
import android.os.Parcelable
import catalog.CartModifier

/**
 * What the product card opens with: the dish, its chosen modifiers, whether it can be added, what
 * was added with it, and whether it replaces a cart line.
 */
data class CartItemInfo(
    val dishId: Int,
    val modifiers: List<CartModifier>?,
    val isAvailable: Boolean,
    val added: List<String>?,
    val replacement: Boolean
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(dishId)
        parcel.writeTypedList(modifiers)
        parcel.writeInt(if (isAvailable) 1 else 0)
        parcel.writeStringList(added)
        parcel.writeInt(if (replacement) 1 else 0)
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<CartItemInfo> {
        override fun createFromParcel(parcel: Parcel) = CartItemInfo(
            parcel.readInt(),
            parcel.createTypedArrayList(CartModifier.CREATOR),
            parcel.readInt() == 1,
            parcel.createStringArrayList(),
            parcel.readInt() == 1
        )

        override fun newArray(size: Int) = arrayOfNulls<CartItemInfo>(size)
    }
}
