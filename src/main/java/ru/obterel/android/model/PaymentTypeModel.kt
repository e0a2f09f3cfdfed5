/*
 * Carries a payment type between screens as a Parcelable, with parceling written by hand instead
 * of generated.
 */
package ru.obterel.android.model

import android.os.Parcel
import android.os.Parcelable

/**
 * A way to pay, as screens pass it to one another: its type ("card", "google_pay"), title, and for
 * Google Pay the merchant and gateway.
 */
data class PaymentTypeModel(
    val type: String,
    val title: String,
    val merchantId: String? = null,
    val gateway: String? = null
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The write order must match the read order in createFromParcel: type, title, merchantId,
        // gateway.
        parcel.writeString(type)
        parcel.writeString(title)
        parcel.writeString(merchantId)
        parcel.writeString(gateway)
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<PaymentTypeModel> {
        override fun createFromParcel(parcel: Parcel) =
            PaymentTypeModel(parcel.readString()!!, parcel.readString()!!, parcel.readString(), parcel.readString())

        override fun newArray(size: Int) = arrayOfNulls<PaymentTypeModel>(size)
    }
}
