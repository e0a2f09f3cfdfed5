/*
 * Describes one entry of the address screens' lists, whatever its kind. The constructor fields
 * give its identity and place, and the mutable fields are filled in later by the list code. The
 * object is parcelled by writing itself as one Serializable, so every field type must be
 * serializable as well.
 */
package address

import android.os.Parcel
import android.os.Parcelable
import java.io.Serializable
import model.Department
import model.DeliveryInfo
import model.AddressPoint

/**
 * A place an order can go to or be picked up from, as the address screens list it: a point on the
 * map, a saved address, an address suggestion or a restaurant. Coordinates are NaN until known.
 */
data class DeliveryAddress(
    val id: Int = 0,
    val type: Type = Type.MAP,
    val cityId: Int = -1,
    val city: String? = null,
    val street: String? = null,
    val house: String? = null,
    val latitude: Double = Double.NaN,
    val longitude: Double = Double.NaN,
    val departmentId: Int? = null,
    val sortOrder: Int = 0,
    val isPickupPoint: Boolean = false,
    val workingHours: List<Department.WorkingHours>? = null,
    val addressPoint: AddressPoint? = null
) : Parcelable, Serializable {

    /**
     * These mutable fields sit outside the constructor, so equals and hashCode ignore them, and
     * copy does not carry them over.
     */
    var selected: Boolean = false
    /** Metres from the point the list was built for; -1 when unknown. */
    var distance: Int = -1
    var address: String? = null
    var title: String? = null
    var deliveryInfo: DeliveryInfo? = null

    val lat: Double get() = latitude
    val lng: Double get() = longitude

    /** What a text search over the list matches against. */
    val searchText: String
        get() = listOfNotNull(title, street, house, address).joinToString(" ")

    /**
     * NaN is the default for unknown coordinates, and NaN never equals itself, so isNaN is the
     * only reliable check.
     */
    fun hasCoordinates(): Boolean = !latitude.isNaN() && !longitude.isNaN()

    /** True when the geocoded address behind this one has its coordinates. */
    fun isResolved(): Boolean = addressPoint?.hasCoordinates() == true

    enum class Type { MAP, ADDRESS, SUGGESTION, DEPARTMENT }

    /**
     * The parcel holds a single serialized object, which createFromParcel casts back.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) = parcel.writeSerializable(this)

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<DeliveryAddress> {
        override fun createFromParcel(parcel: Parcel) = parcel.readSerializable() as DeliveryAddress
        override fun newArray(size: Int): Array<DeliveryAddress?> = arrayOfNulls(size)
    }
}
