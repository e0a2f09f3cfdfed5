/*
 * Holds the customer's profile and adds computed views over it: cardNumber read from the bonus
 * card, and BonusProgram's values under other names. Only Card.isSelected is mutable, so the
 * default card can be flipped in place while everything else stays fixed. All fields have
 * defaults, so an empty profile builds with no data.
 */
package model

import java.util.Date

/**
 * The signed-in customer, as user/profile gives it: contacts, the bonus card and its level, the
 * saved bank cards, the mailing settings.
 */
data class UserInfo(
    val name: String? = null,
    val phone: String? = null,
    val email: String? = null,
    /** 1 male, 2 female; null or 0 when not told. */
    val gender: Int? = null,
    val birthday: Date? = null,
    /** The bonus card, null while the user has none. */
    val bonusProgram: BonusProgram? = null,
    val compensations: List<Compensation>? = null,
    val cards: List<Card> = emptyList(),
    val id: Int? = null,
    val personalPromocodes: List<PersonalPromocode> = emptyList(),
    val bonuses: Int = 0,
    /** Whether the user takes the news by e-mail and the order notifications by SMS. */
    val newsletter: Boolean? = null,
    val smsNotifications: Boolean? = null,
    /** The birthday may be set once; the backend may ask for it. */
    val isBirthdayEditable: Boolean = true,
    val isBirthdayRequired: Boolean = false
) {
    /** The bonus card's number, null without a card. */
    val cardNumber: String? get() = bonusProgram?.number

    /** A saved bank card. */
    data class Card(
        val id: Int = 0,
        val name: String = "",
        val type: CardType = CardType.UNKNOWN,
        /** The default card: the backend marks it, the saved cards screen changes it. */
        var isSelected: Boolean = false
    )

    /**
     * UNKNOWN is the default type of a Card.
     */
    enum class CardType { VISA, MASTERCARD, MIR, UNKNOWN }

    /**
     * The user's bonus card: its balance (as the backend writes it), the level reached by the
     * purchases and what is left to the next one.
     */
    data class BonusProgram(
        val number: String? = null,
        val balance: String? = null,
        val bonusPercent: Float = 0f,
        val levelId: Int? = null,
        val levelName: String? = null,
        val purchaseSum: Float = 0f,
        val sumToNextLevel: Float = 0f,
        val codeUrl: String? = null
    ) {
        /**
         * balance is kept as text; points parses it and gives null for null or non-numeric text,
         * so "150.5" gives 150.5 and "abc" gives null.
         */
        val points: Float? get() = balance?.toFloatOrNull()
        /**
         * These getters rename fields and store nothing: statusName is levelName, statusId is
         * levelId, currentSum is purchaseSum, status is bonusPercent and tillNextStatus is
         * sumToNextLevel.
         */
        val statusName: String? get() = levelName
        val statusId: Int? get() = levelId
        val currentSum: Float get() = purchaseSum
        val status: Float get() = bonusPercent
        val tillNextStatus: Float get() = sumToNextLevel
    }
}
