/*
 * Describes a restaurant and makes it Parcelable by hand, so it can be passed between Android
 * components. writeToParcel and createFromParcel must keep the same order: id, name, address,
 * latitude, longitude, workTime, phone, imageUrl, then one four-flag boolean array. Only these
 * values travel through a parcel, so workingHours, isDeliveryAvailable and sortOrder come back
 * with their defaults.
 */
package model

import android.os.Parcel
import android.os.Parcelable

/**
 * A restaurant of the shop, where orders can be picked up: as the backend sends it and as the
 * restaurant screens show it. isSelected marks the card expanded in the list.
 */
data class Department(
    val id: Int = 0,
    val name: String? = null,
    val address: String = "",
    val latitude: Double = 0.0,
    val longitude: Double = 0.0,
    val workTime: List<String> = emptyList(),
    val contacts: Contacts = Contacts(),
    val imageUrl: String = "",
    val isActive: Boolean = true,
    val isClosed: Boolean = false,
    val isBusy: Boolean = false,
    val isDeliveryAvailable: Boolean = true,
    val sortOrder: Int = 0,
    val workingHours: List<WorkingHours> = emptyList()
) : Parcelable {

    @Transient
    var isSelected: Boolean = false

    data class Contacts(val phone: String? = null)

    /** Opening hours of one day of the week (1 = Monday ... 7 = Sunday), "HH:mm". */
    data class WorkingHours(
        val dayOfWeek: Int = 0,
        val opensAt: String? = null,
        val closesAt: String? = null
    ) : java.io.Serializable

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(name)
        parcel.writeString(address)
        parcel.writeDouble(latitude)
        parcel.writeDouble(longitude)
        parcel.writeStringList(workTime)
        parcel.writeString(contacts.phone)
        parcel.writeString(imageUrl)
        // The four flags go as a single array; their order here must match the indexes
        // createFromParcel reads back.
        parcel.writeBooleanArray(booleanArrayOf(isActive, isClosed, isBusy, isSelected))
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<Department> {
            override fun createFromParcel(parcel: Parcel): Department {
                val department = Department(
                    id = parcel.readInt(),
                    name = parcel.readString(),
                    address = parcel.readString().orEmpty(),
                    latitude = parcel.readDouble(),
                    longitude = parcel.readDouble(),
                    workTime = parcel.createStringArrayList().orEmpty(),
                    contacts = Contacts(parcel.readString()),
                    imageUrl = parcel.readString().orEmpty()
                )
                // Size 4 matches the array that was written; readBooleanArray fills the given
                // array and needs its length to equal the written one.
                val flags = BooleanArray(4).also { parcel.readBooleanArray(it) }
                // copy drops isSelected because it is not a constructor field, so it is set again
                // on the copy afterwards.
                return department.copy(isActive = flags[0], isClosed = flags[1], isBusy = flags[2])
                    .apply { isSelected = flags[3] }
            }

            override fun newArray(size: Int): Array<Department?> = arrayOfNulls(size)
        }
    }
}
