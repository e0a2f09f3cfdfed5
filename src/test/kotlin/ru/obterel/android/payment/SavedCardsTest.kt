/*
 * Exercises the saved-cards screen for a signed-in user whose cards live in the shared backend
 * state of ProfileTesting. Each test seeds cards with open, drives the screen by clicks, then
 * checks two sides: the rows and buttons on screen, and the stored list read back through stored.
 * The list open returns is the user's own list in that state, so reading it after a save shows
 * what the backend kept. Marked deletions and a new default stay on screen only until save is
 * tapped, and the tests check both before and after.
 */
package ru.obterel.android.payment

import android.view.View
import android.widget.RadioButton
import androidx.recyclerview.widget.RecyclerView
import com.github.terrakok.cicerone.androidx.FragmentScreen
import model.UserInfo.Card
import model.UserInfo.CardType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import ru.obterel.android.R
import ru.obterel.android.profile.ProfileTesting
import ru.obterel.android.profile.view
import ru.obterel.android.view.fragment.SavedCardsFragment

@RunWith(RobolectricTestRunner::class)
class SavedCardsTest {

    private val t = ProfileTesting()
    private lateinit var screen: SavedCardsFragment
    private val list get() = screen.view<RecyclerView>(R.id.savedCardsRecyclerView)

    /** A signed-in user with saved cards, the first the default, on the saved cards screen. */
    private fun open(vararg types: CardType): List<Card> {
        val cards = t.state.users.getValue(t.signIn()).cards
        // The seeding holds the state's lock, the same lock stored reads under.
        synchronized(t.state) {
            types.forEachIndexed { i, type -> cards += Card(t.state.nextId(), type.name, type, isSelected = i == 0) }
        }
        screen = t.open(FragmentScreen("saved_cards") { SavedCardsFragment() })
        // The screen counts as ready once the adapter holds one row per seeded type, e.g. three
        // for VISA, MIR and MASTERCARD.
        t.await { list.adapter?.itemCount == types.size }
        return cards
    }

    private fun row(position: Int, id: Int): View {
        // The view holder is looked up only after idling, and the !! fails the test when the row
        // at that position is not laid out.
        t.idle()
        return list.findViewHolderForAdapterPosition(position)!!.itemView.findViewById(id)
    }

    /**
     * Snapshots each card as its name paired with its default flag, taken under the state's lock
     * so the comparison never sees a save half applied.
     */
    private fun stored(cards: List<Card>) = synchronized(t.state) { cards.map { it.name to it.isSelected } }

    @Test
    fun savingSetsTheTickedDefaultDeletesTheMarkedCardClosesAndRefreshesTheProfile() {
        val cards = open(CardType.VISA, CardType.MIR, CardType.MASTERCARD)
        assertTrue((row(0, R.id.cardDefault) as RadioButton).isChecked)
        // With nothing changed yet, save starts disabled.
        assertTrue(!screen.view<View>(R.id.save).isEnabled)

        t.click(row(1, R.id.cardDefault))
        // Ticking the second row clears the first: only one default radio is checked at a time.
        assertEquals(listOf(false, true, false), (0..2).map { (row(it, R.id.cardDefault) as RadioButton).isChecked })
        t.click(row(2, R.id.cardDelete))
        t.await { list.adapter?.itemCount == 2 }
        // The delete only hides the row; the stored list keeps all three cards until save.
        assertEquals(3, stored(cards).size)

        t.click(screen.view(R.id.save))
        t.await { t.shown() !is SavedCardsFragment }
        // After save MASTERCARD is gone and MIR is the default, and the app cache's user holds the
        // same two names.
        assertEquals(listOf("VISA" to false, "MIR" to true), stored(cards))
        assertEquals(listOf("VISA", "MIR"), t.component.appCache().user!!.cards.map { it.name })
    }

    @Test
    fun keepsTheCardsMarkedForDeletionWhenTheScreenIsRecreated() {
        val cards = open(CardType.VISA, CardType.MIR)
        t.click(row(1, R.id.cardDelete))
        t.await { list.adapter?.itemCount == 1 }
        // Recreating the activity rebuilds the fragment, so screen is taken again from what is
        // shown.
        t.controller.recreate()
        t.activity = t.controller.get()
        screen = t.shown() as SavedCardsFragment
        t.await { screen.view<View>(R.id.progress).visibility == View.GONE }
        // The card marked before recreation is still left out of the reloaded list.
        assertEquals(1, list.adapter?.itemCount)

        t.click(screen.view(R.id.save))
        t.await { t.shown() !is SavedCardsFragment }
        assertEquals(listOf("VISA" to true), stored(cards))
    }

    @Test
    fun aFailedSaveShowsTheErrorKeepsTheScreenAndChangesNothing() {
        val cards = open(CardType.VISA, CardType.MIR)
        t.click(row(1, R.id.cardDefault))
        t.click(row(0, R.id.cardDelete))
        // Only the default-card request fails, and the stored list keeps both cards with VISA the
        // default, the marked delete not applied either.
        t.backend.failNext("user/setDefaultCardId", 500)
        t.click(screen.view(R.id.save))

        t.await { ShadowToast.getLatestToast() != null && screen.view<View>(R.id.progress).visibility == View.GONE }
        assertTrue(t.shown() is SavedCardsFragment)
        assertEquals(listOf("VISA" to true, "MIR" to false), stored(cards))
    }
}
