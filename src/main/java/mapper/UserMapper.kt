package mapper

import javax.inject.Inject
import model.CardData
import model.UserInfo
import paymentmethod.BankCard

/** Turns the user's saved cards into the payment's terms. */
class UserMapper @Inject constructor() {
    fun toCardData(card: BankCard?): CardData? = card?.let { CardData(it.id) }

    fun toBankCard(card: UserInfo.Card): BankCard = BankCard(card.id, card.name, card.type.name)
}
