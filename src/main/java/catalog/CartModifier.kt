/*
 * Makes a chosen modifier parcelable by hand: three ints written and read in one fixed order.
 */
package catalog

import android.os.Parcel
import android.os.Parcelable

/** A modifier chosen for a cart item: its id, how many, and its group. */
data class CartModifier(val id: Int, val quantity: Int, val group: Int) : Parcelable {

    /**
     * The order id, quantity, group must match the reads in createFromParcel; swapping either side
     * mixes up the fields.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeInt(quantity)
        parcel.writeInt(group)
    }

    override fun describeContents() = 0

    /**
     * Naming the companion CREATOR gives the class the static CREATOR field that Parcelable looks
     * for.
     */
    companion object CREATOR : Parcelable.Creator<CartModifier> {
        override fun createFromParcel(parcel: Parcel) = CartModifier(parcel.readInt(), parcel.readInt(), parcel.readInt())

        override fun newArray(size: Int) = arrayOfNulls<CartModifier>(size)
    }
}
