/*
 * Collects card details for a payment and turns them into a payment request that is shown on the
 * view. The view pushes each field through the setters, then calls pay, which validates the fields
 * in a fixed order, encrypts them into a cryptogram with the public key and passes the mapped
 * request to onCardSelected. When the first view attaches, the last obtained cart is loaded so its
 * total price can be shown. setPublicKey has to run before pay on the new-card path, since
 * publicKey is lateinit.
 */
package ru.obterel.android.presenter

import mapper.UserMapper
import eh.ValidationState
import fg.GetLastObtainedCartUseCase
import kh.ChooseCardView
import model.Cart
import og.PaymentRequest
import callback.Callback
import moxy.InjectViewState
import moxy.MvpPresenter
import ru.cloudpayments.sdk.card.Card

@InjectViewState
class ChooseCardPresenter(
    private val userMapper: UserMapper,
    private val getLastObtainedCartUseCase: GetLastObtainedCartUseCase
) : MvpPresenter<ChooseCardView>() {

    /**
     * Passed into the payment request as its save flag; it stays true unless the view turns it
     * off.
     */
    private var saveCard = true

    private var cardNumber = ""
    private var holderName = ""
    private var expDate = ""
    private var cvv = ""
    private var savedCardId: Int? = null

    private lateinit var publicKey: String

    fun setPublicKey(publicKey: String) {
        this.publicKey = publicKey
    }

    fun setSaveCard(value: Boolean) {
        saveCard = value
    }

    fun setCardNumber(value: String) {
        cardNumber = value
    }

    fun setHolderName(value: String) {
        holderName = value
    }

    fun setExpDate(value: String) {
        expDate = value
    }

    fun setCvv(value: String) {
        cvv = value
    }

    /**
     * Combines number, date and CVV with publicKey through the SDK's Card helper; the result is
     * nullable.
     */
    private fun encryptCardData(cardNumber: String, cardDate: String, cvv: String): String? {
        return Card.cardCryptogram(cardNumber, cardDate, cvv, publicKey)
    }

    /**
     * Checks stop at the first failure, so the view shows one error at a time. For example, a
     * valid number with an empty holder name reports HolderName and never looks at the date. The
     * CVV is checked only for being empty.
     */
    private fun validateInput(): Boolean {
        if (cardNumber.isEmpty()) {
            viewState.showFieldError(ValidationState.CardNumber(isEmpty = true))
            return false
        }

        if (!Card.isValidNumber(cardNumber)) {
            viewState.showFieldError(ValidationState.CardNumber(isEmpty = false))
            return false
        }

        if (holderName.isEmpty()) {
            viewState.showFieldError(ValidationState.HolderName())
            return false
        }

        if (expDate.isEmpty()) {
            viewState.showFieldError(ValidationState.ExpDate(isEmpty = true))
            return false
        }

        if (!Card.isValidExpDate(expDate)) {
            viewState.showFieldError(ValidationState.ExpDate(isEmpty = false))
            return false
        }

        if (cvv.isEmpty()) {
            viewState.showFieldError(ValidationState.Cvv())
            return false
        }

        return true
    }

    private fun showPaymentRequest(request: PaymentRequest) {
        viewState.onCardSelected(userMapper.mapPaymentRequest(request))
    }

    fun pay() {
        // With no saved card id, the typed card is validated and encrypted; otherwise the request
        // carries only the id.
        if (savedCardId == null) {
            if (validateInput()) {
                val cryptogram = encryptCardData(cardNumber, expDate, cvv)!!
                showPaymentRequest(PaymentRequest(holderName, cryptogram, saveCard))
            }
        } else {
            showPaymentRequest(PaymentRequest(savedCardId!!))
        }
    }


    /**
     * Passes null as the use case parameter, and a failure shows a generic error instead of the
     * total.
     */
    private fun loadLastCart() {
        getLastObtainedCartUseCase.execute(object : Callback<Cart>() {
            override fun onSuccess(result: Cart) {
                viewState.showTotalAmount(result.totalPrice)
            }

            override fun onError(e: Throwable) {
                viewState.showError()
            }

        }, null)
    }


    override fun onFirstViewAttach() {
        super.onFirstViewAttach()

        loadLastCart()
    }

}
