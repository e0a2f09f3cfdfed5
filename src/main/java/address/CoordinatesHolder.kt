/*
 * Carries a latitude and a longitude through a Parcel, written and read as two doubles in the same
 * order.
 */
package address

import android.os.Parcel
import android.os.Parcelable
import location.Location

/**
 * A point handed from one screen to another in a Bundle.
 */
data class CoordinatesHolder(
    val latitude: Double,
    val longitude: Double
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeDouble(latitude)
        parcel.writeDouble(longitude)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<CoordinatesHolder> {
        /**
         * Reads latitude before longitude, the order writeToParcel wrote them in; changing the
         * order on only one side would swap the coordinates.
         */
        override fun createFromParcel(parcel: Parcel) = CoordinatesHolder(parcel.readDouble(), parcel.readDouble())
        override fun newArray(size: Int): Array<CoordinatesHolder?> = arrayOfNulls(size)
    }
}

fun Location.toCoordinatesHolder(): CoordinatesHolder = CoordinatesHolder(latitude, longitude)
