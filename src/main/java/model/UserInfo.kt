package model

/**
 * The signed-in customer, as user/profile gives it.
 */
data class UserInfo(
    val id: Int? = null,
    val name: String? = null,
    val phone: String? = null,
    val email: String? = null,
    val birthday: String? = null,
    val gender: String? = null,
    val cards: List<Card> = emptyList(),
    val personalPromocodes: List<PersonalPromocode> = emptyList(),
    val compensations: List<Compensation>? = null,
    val bonuses: Int = 0
) {
    /** A saved bank card. */
    data class Card(
        val id: Int = 0,
        val name: String = "",
        val type: CardType = CardType.UNKNOWN
    )

    enum class CardType { VISA, MASTERCARD, MIR, UNKNOWN }
}
