/*
 * Lets the user pick a bank from the loaded members, searchable by name, and on selection asks the
 * view to open the payment app with a link carrying that bank's scheme. setPaymentData supplies
 * the links and an optional package; if that package is set when banks arrive, the matching bank
 * is selected without a tap.
 */
package ru.obterel.android.presenter

import android.util.Log
import kh.SbpPaymentView
import moxy.InjectViewState
import callback.Callback
import ru.obterel.android.data.cache.AppCache
import xf.SbpMembersResponse.Member as SbpMember
import ve.SbpPaymentRequest
import lg.GetSbpMembersUseCase

@InjectViewState
class SbpPaymentPresenter(
    private val appCache: AppCache,
    private val sbpMembersUseCase: GetSbpMembersUseCase
) : BasePresenter<SbpPaymentView>() {

    companion object

    private var selectedBank: SbpMember? = null
    private val banks = arrayListOf<SbpMember>()
    private var url: String = ""
    private var qrUrl: String = ""
    private var bankPackageName: String = ""

    private fun loadBanks() {
        sbpMembersUseCase.execute(object : Callback<List<SbpMember>>() {
            override fun onSuccess(result: List<SbpMember>) {
                showBanks(result)
            }

            override fun onError(e: Throwable) {
                Log.e("TAGGER", e.stackTraceToString())
                viewState.showError(e)
            }
        }, null)
    }

    fun openBank() {
        // Nothing is stored without a selection; a missing package name is stored as empty.
        val bank = selectedBank ?: return
        appCache.setSbpPaymentRequest(
            SbpPaymentRequest(
                bankName = bank.name,
                bankPackageName = bank.packageName ?: ""
            )
        )
    }

    fun selectBank(item: SbpMember) {
        selectedBank = item
        // Cuts off everything from the first ? and replaces every https left with the bank's
        // scheme, so https, a path and ?id=1 become the scheme and the same path.
        val newQrUrl = qrUrl.split("?")[0].replace("https", item.scheme)
        viewState.openPaymentApp(url, qrUrl, "", newQrUrl)
    }

    fun setPaymentData(url: String, qrUrl: String, bankPackageName: String) {
        this.url = url
        this.qrUrl = qrUrl
        this.bankPackageName = bankPackageName
        viewState.setLoading(true)
    }

    fun filterBanks(text: String?) {
        val query = text?.trim()
        // A null or blank query shows all banks; otherwise each lowercased name must contain the
        // trimmed query as typed.
        if (query.isNullOrEmpty()) {
            viewState.showBanks(banks)
        } else {
            viewState.showBanks(banks.filter { it.name.lowercase().contains(query) })
        }
    }

    fun showBanks(banks: List<SbpMember>) {
        // Appends to the list filterBanks searches, and ends the loading set by setPaymentData.
        this.banks.addAll(banks)
        viewState.showBanks(banks)
        viewState.setLoading(false)

        if (bankPackageName.isNotEmpty()) {
            // If no bank has that package, nothing is selected.
            selectBank(banks.firstOrNull { it.packageName == bankPackageName } ?: return)
        }
    }

    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        loadBanks()
    }

}
