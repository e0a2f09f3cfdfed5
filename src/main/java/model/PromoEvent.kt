/*
 * Carries a promo event between Android components by packing the whole object into one JSON
 * string with Gson and unpacking it the same way. Nested Info and GiftInfo, with their item lists,
 * travel inside that string, so none of them needs Parcelable itself. The enum status is written
 * by its constant name, so renaming a PromoEventStatus entry changes what is read back.
 */
package model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.Gson

/**
 * A promo event of the cart: a discount, gifts to choose or discounted dishes (info.type), with
 * its state for this cart. giftInfo holds the gifts: count is how many the customer chooses in all,
 * each item's count how many of it are chosen, up to its max.
 */
data class PromoEvent(
    val id: Int = 0,
    val code: String = "",
    val title: String? = null,
    val description: String? = null,
    val status: PromoEventStatus? = null,
    val errorText: String? = null,
    val info: Info? = null,
    val giftInfo: GiftInfo? = null
) : Parcelable {

    data class Info(
        val type: String? = null,
        val text: String? = null,
        val items: List<Item>? = null
    )

    data class GiftInfo(
        val count: Int = 0,
        val items: List<Item>? = null
    )

    /** A gift or a dish of the event. */
    data class Item(
        val id: Int = 0,
        val text: String? = null,
        val imageUrl: String? = null,
        val price: Double? = null,
        val count: Int = 0,
        val max: Int = 1
    )

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // The whole event goes as one string; createFromParcel must read exactly one string back.
        dest.writeString(Gson().toJson(this))
    }

    /**
     * Naming the companion CREATOR gives the class the static CREATOR field that Parcelable needs
     * to find the creator.
     */
    companion object CREATOR : Parcelable.Creator<PromoEvent> {
        override fun createFromParcel(source: Parcel): PromoEvent = Gson().fromJson(source.readString(), PromoEvent::class.java)

        override fun newArray(size: Int): Array<PromoEvent?> = arrayOfNulls(size)
    }
}

/** Where a promo event stands for the cart: applied, available but off, or not applicable. */
enum class PromoEventStatus { Active, Inactive, Error }
