/*
 * Holds one choice of a combo group. It is written to a Parcel by hand, and its selection can
 * change after creation.
 */
package catalog

import android.os.Parcel
import android.os.Parcelable

/**
 * An item a combo group offers: id is the modifier's, parentId its group's.
 */
data class ComboModifier(
    val id: Int,
    val parentId: Int,
    val title: String,
    val description: String = "",
    val imageUrl: String? = null,
    val price: Double = 0.0,
    var selected: Boolean = false
) : Parcelable {

    /**
     * Aliases for callers that expect these names; each reads the field above.
     */
    val modifierId: Int get() = id

    val isSelected: Boolean get() = selected

    /**
     * The write order must match the constructor order used in createFromParcel.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(id)
        dest.writeInt(parentId)
        dest.writeString(title)
        dest.writeString(description)
        dest.writeString(imageUrl)
        dest.writeDouble(price)
        // The Boolean is stored as an int, 1 or 0, and read back as == 1.
        dest.writeInt(if (selected) 1 else 0)
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<ComboModifier> {
        /**
         * Null strings read back as "" for title and description; imageUrl stays null.
         */
        override fun createFromParcel(parcel: Parcel) = ComboModifier(
            parcel.readInt(), parcel.readInt(), parcel.readString().orEmpty(), parcel.readString().orEmpty(), parcel.readString(), parcel.readDouble(), parcel.readInt() == 1
        )

        override fun newArray(size: Int) = arrayOfNulls<ComboModifier>(size)
    }
}
