/*
 * Collects tip data for an order and sends the tip, either by giving the view a Google Pay payment
 * request or through the send-tips use case. setTipsData must run first, because later calls read
 * orderId and tipsList with !!. setTipsAmount and the selection methods then fill the state that
 * sendTips reads. After a send, an empty redirect URL leads to onCardSelected, and any other URL
 * is opened by the view.
 */
package ru.obterel.android.presenter

import ch.PaymentMapper
import gh.GooglePayRequest
import kg.SendTipsUseCase
import kh.TipsView
import moxy.InjectViewState
import model.PaymentType
import model.TipItem
import callback.Callback
import tips.TipsResult
import ru.obterel.android.model.PaymentTypeModel

@InjectViewState
class TipsPresenter(
        private val mapper: PaymentMapper,
        private val sendTipsUseCase: SendTipsUseCase)
    : BasePresenter<TipsView>() {

    private var orderId: Int? = null
    private var amount: Int? = null
    private var selectedTip: TipItem? = null
    private var tipsList: List<TipItem>? = null
    private var googlePayAvailable: Boolean = false

    /**
     * orderId must have been set to a non-null value through setTipsData.
     */
    fun showTipsReceipt() {
        viewState.onCardSelected(orderId!!)
    }

    fun sendTips(comment: String?, paymentMethod: PaymentType?) {
        // An amount that is unset or 0 makes the whole send a no-op.
        if (amount != null && amount != 0) {
            viewState.showProgress(true)

            // при выбранном Google Pay сначала пробуем открыть оплату через него
            if (comment.isNullOrEmpty() && selectedTip?.type == TipItem.Type.GPAY && googlePayAvailable) {
                val googlePayAccount = selectedTip?.merchantId
                if (!googlePayAccount.isNullOrEmpty()) {
                    val googlePayGateway = selectedTip?.gateway

                    if (!googlePayGateway.isNullOrEmpty()) {
                        val paymentDataRequestJson = GooglePayRequest.createPaymentDataRequest(
                                amount.toString(),
                                googlePayGateway,
                                googlePayAccount)

                        // On this path no use case runs and progress is turned off at once, since
                        // the view takes over the payment.
                        if (paymentDataRequestJson != null) {
                            viewState.loadPaymentData(paymentDataRequestJson.toString())
                            viewState.showProgress(false)
                            return
                        }
                    }
                }
            }
            sendTipsUseCase.execute(object : Callback<TipsResult>() {
                override fun onSuccess(result: TipsResult) {
                    viewState.showProgress(false)
                    val paymentRedirect = result.redirectUrl
                    // With no redirect URL there is no further payment step, so the flow goes on
                    // as if a card had been chosen.
                    if (paymentRedirect.isNullOrEmpty()) {
                        viewState.onCardSelected(orderId!!)
                    } else {
                        viewState.openUrl(paymentRedirect)
                    }
                }

                override fun onError(e: Throwable) {
                    viewState.showProgress(false)
                    viewState.showError(e)
                }
            }, SendTipsUseCase.Params(orderId!!, amount!!, comment, paymentMethod))
        }
    }

    fun setTipsAmount(amount: Int) {
        this.amount = amount
    }

    fun setTipsData(orderId: Int?, tips: List<PaymentTypeModel>?) {
        this.orderId = orderId
        // A null tips list is mapped as an empty list, so tipsList is non-null after this call.
        tipsList = mapper.map(tips.orEmpty())
    }

    fun selectTipType(type: String) {
        // Picks the first item whose type, turned into a string, equals the argument. If nothing
        // matches, the previous selection stays.
        for (tipItem in tipsList!!) {
            if (tipItem.type.toString() == type) {
                selectedTip = tipItem
                break
            }
        }
    }

    fun setGooglePayAvailable(paymentAvailable: Boolean) {
        googlePayAvailable = paymentAvailable
        // A default is picked only when nothing is selected yet. With Google Pay available it is
        // the first GPAY item, or null if there is none; otherwise it is the first item in the
        // list.
        if (selectedTip == null) {
            selectedTip = if (googlePayAvailable)
                tipsList?.firstOrNull { it.type == TipItem.Type.GPAY }
            else
                tipsList?.firstOrNull()
        }
        viewState.showPaymentTypes(tipsList!!, selectedTip)
    }
}
