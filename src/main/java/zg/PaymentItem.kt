/*
 * Each row kind fixes its payment kind: saved and new cards are ONLINE, saved and new SBP rows are
 * SBP, and only Simple takes its kind from the caller.
 */
package zg

import androidx.annotation.DrawableRes
import model.PaymentType

/**
 * A row of the payment choice list.
 */
sealed class PaymentItem {
    /**
     * A var, so the list can mark rows selected or unselected in place.
     */
    abstract var isSelected: Boolean
    abstract val type: PaymentType.Kind

    /**
     * The icon is optional and defaults to null for a row without a drawable.
     */
    data class Simple(
        @DrawableRes val icon: Int? = null,
        val title: String,
        override var isSelected: Boolean,
        override val type: PaymentType.Kind
    ) : PaymentItem()

    data class SavedCard(
        override var isSelected: Boolean,
        val cardImage: String,
        val cardNumber: String,
        val cardId: Int
    ) : PaymentItem() {
        override val type get() = PaymentType.Kind.ONLINE
    }

    data class NewCard(
        val title: String,
        override var isSelected: Boolean,
        val cardsExist: Boolean
    ) : PaymentItem() {
        override val type get() = PaymentType.Kind.ONLINE
    }

    data class SavedSbp(
        val sbpImage: String?,
        override var isSelected: Boolean
    ) : PaymentItem() {
        override val type get() = PaymentType.Kind.SBP
    }

    data class Sbp(
        val title: String,
        override var isSelected: Boolean,
        val hasSavedSbp: Boolean
    ) : PaymentItem() {
        override val type get() = PaymentType.Kind.SBP
    }
}
