/*
 * Manages the saved-cards screen as a batch of pending edits: cards can be queued for deletion and
 * one card chosen as selected, but nothing is sent until deleteSelected. That call runs a fixed
 * chain: update the selected card, then delete the queued cards, then refetch the user remotely
 * and close the screen. Any error stops the chain, reports the error and clears loading.
 */
package ru.obterel.android.presenter

import dg.UpdateCardUseCase
import kh.SavedCardsView
import moxy.InjectViewState
import moxy.MvpPresenter
import ng.DeleteCardUseCase
import ng.GetLocalUserUseCase
import usecase.GetUserFromRemoteUseCase
import model.UserInfo
import callback.Callback
import javax.inject.Inject

@InjectViewState
class SavedCardsPresenter @Inject constructor(
    private val getLocalUserUseCase: GetLocalUserUseCase,
    private val deleteCardUseCase: DeleteCardUseCase,
    private val updateCardUseCase: UpdateCardUseCase,
    private val getUserFromRemoteUseCase: GetUserFromRemoteUseCase
) : MvpPresenter<SavedCardsView>() {

    companion object {
        private val TAG = "mTAG " + SavedCardsPresenter::class.java.simpleName
    }

    /**
     * Set by selectCard; when non-null, deleteSelected sends an update before deleting.
     */
    private var selectedCard: UserInfo.Card? = null
    private var cards: MutableList<UserInfo.Card> = mutableListOf()
    private val cardsToDelete = ArrayList<UserInfo.Card>()

    private fun deleteCards() {
        if (cardsToDelete.isNotEmpty()) {
            deleteCardUseCase.execute(object : Callback<Boolean>() {
                // Any reply, true or false, moves on to refreshUser.
                override fun onSuccess(result: Boolean) {
                    refreshUser()
                }

                override fun onError(e: Throwable) {
                    viewState.setLoading(false)
                    viewState.handleError(e)
                }
            }, DeleteCardUseCase.Params(cardsToDelete.map { it.id }))
        } else {
            // With nothing queued, the chain goes straight to the refresh.
            refreshUser()
        }
    }

    private fun loadCards() {
        viewState.setLoading(true)
        getLocalUserUseCase.execute(object : Callback<UserInfo>() {
            override fun onSuccess(result: UserInfo) {
                // The list is a new copy, but the Card objects in it are those from result.
                cards = result.cards.toMutableList()
                viewState.showCards(result.cards)
                viewState.setLoading(false)
            }

            override fun onError(e: Throwable) {
                viewState.handleError(e)
                viewState.setLoading(false)
            }
        }, null)
    }

    private fun refreshUser() {
        getUserFromRemoteUseCase.execute(object : Callback<UserInfo>() {
            override fun onSuccess(result: UserInfo) {
                viewState.setLoading(false)
                viewState.closeScreen()
            }

            override fun onError(e: Throwable) {
                viewState.handleError(e)
                viewState.setLoading(false)
            }
        }, null)
    }

    fun addCardToDelete(card: UserInfo.Card) {
        cardsToDelete.add(card)
        // The card leaves the shown list at once, while the server delete waits for
        // deleteSelected.
        cards.remove(card)
        viewState.showCards(cards)
        viewState.setDeleteButtonVisible(true)
    }

    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        loadCards()
    }

    fun deleteSelected() {
        // With no pending change, the screen closes without any request.
        if (selectedCard == null && cardsToDelete.isEmpty()) {
            viewState.closeScreen()
            return
        }

        viewState.setLoading(true)

        if(selectedCard != null) {
            updateCardUseCase.execute(object : Callback<Boolean>() {
                override fun onSuccess(result: Boolean) {
                    deleteCards()
                }

                override fun onError(e: Throwable) {
                    viewState.handleError(e)
                    viewState.setLoading(false)
                }
            }, UpdateCardUseCase.Params(selectedCard!!.id))
        } else {
            deleteCards()
        }
    }

    fun selectCard(card: UserInfo.Card) {
        // Choosing the already selected card changes nothing.
        if(card.isSelected) {
            return
        }
        selectedCard = card

        cards.forEach {
            // For cards with ids 1, 2 and 3 and card 2 chosen, the flags become false, true,
            // false.
            it.isSelected = it.id == card.id
        }
        viewState.showCards(cards)
        viewState.setDeleteButtonVisible(true)
    }
}
