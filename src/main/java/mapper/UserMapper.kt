/*
 * Converts saved cards and card payment requests between the payment classes.
 */
package mapper

import javax.inject.Inject
import model.CardData
import model.UserInfo
import paymentmethod.BankCard

/** Turns the user's saved cards into the payment's terms. */
class UserMapper @Inject constructor() {
    /**
     * Null in gives null out, and only a card typed NEW_SAVED is flagged true in CardData's third
     * argument.
     */
    fun toCardData(card: BankCard?): CardData? = card?.let { CardData(it.id, it.cryptogram, it.type == "NEW_SAVED") }

    /** The card screen's payment as the checkout takes it: a new card (id 0) carries its cryptogram. */
    fun mapPaymentRequest(request: og.PaymentRequest): zg.PaymentCard =
        zg.PaymentCard(request.cardId ?: 0, request.holderName.orEmpty(), if (request.saveCard) "NEW_SAVED" else "NEW", request.cryptogram)

    /**
     * Stores the card type as its enum name, the string form in which toCardData looks for
     * NEW_SAVED.
     */
    fun toBankCard(card: UserInfo.Card): BankCard = BankCard(card.id, card.name, card.type.name)
}
