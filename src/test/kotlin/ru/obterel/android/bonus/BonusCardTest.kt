/*
 * Checks the bonus card details screen and its program-info dialog for a signed-in user, through
 * BonusTestSupport, which signs a backend user in, opens the card and waits for screens.
 * cardHolder builds that user from a purchase sum, a balance and an optional level. details()
 * waits for the layout and then for the second rule text, because those values arrive from backend
 * calls. The config swaps WebSettingsCompat for ShadowWebSettingsCompat and instruments
 * androidx.webkit so that shadow applies to the agreement page opened from the dialog.
 */
package ru.obterel.android.bonus

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import backend.ShopState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import ru.obterel.android.bonus.BonusTestSupport.awaitScreen
import ru.obterel.android.bonus.BonusTestSupport.awaitShown
import ru.obterel.android.bonus.BonusTestSupport.backend
import ru.obterel.android.bonus.BonusTestSupport.idle
import ru.obterel.android.bonus.BonusTestSupport.openBonusCard
import ru.obterel.android.bonus.BonusTestSupport.signIn
import ru.obterel.android.MainActivity
import ru.obterel.android.databinding.DialogBonusProgramInfoBinding
import ru.obterel.android.databinding.FragmentAgreementBinding
import ru.obterel.android.databinding.FragmentBonusDetailsBinding
import ru.obterel.android.feature.bonus.details.BonusDetailsFragment
import ru.obterel.android.feature.bonus.details.dialog.BonusProgramInfoDialog
import ru.obterel.android.testing.TestBackend
import ru.obterel.android.view.fragment.AgreementFragment

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowWebSettingsCompat::class], instrumentedPackages = ["androidx.webkit"])
class BonusCardTest {

    private fun cardHolder(purchases: Float, balance: Double = 150.0, levelId: Int? = null) = signIn(
        ShopState.User(name = "Анна", phone = "79001234567", bonusCard = "7700 0042", bonusBalance = balance, purchaseSum = purchases, levelId = levelId)
    )

    private fun details(): Pair<BonusDetailsFragment, FragmentBonusDetailsBinding> {
        val screen = openBonusCard<BonusDetailsFragment>()
        val binding = FragmentBonusDetailsBinding.bind(screen.requireView())
        awaitShown { binding.parentLayout }
        // The layout alone being shown is not enough; the visible rule text means the program data
        // has arrived too.
        TestBackend.await { binding.bonusSecondRule.visibility == View.VISIBLE }
        return screen to binding
    }

    @Test
    fun pushShowsTheCardWithItsLevelProgressAndRules() {
        cardHolder(purchases = 12000f)

        val (_, card) = details()

        assertEquals("150", card.balance.text.toString())
        assertEquals("7700 0042", card.cardNumber.text.toString())
        assertEquals("7%", card.bonusPercent.text.toString())
        // Purchases of 12000 fall in the 7% level, whose next threshold is 30000, so the progress
        // bar shows 12000 of 30000 and 18000 remains.
        assertEquals("12 000 ₽ из 30 000 ₽", card.statusCount.text.toString())
        assertEquals("До следующего уровня 18 000 ₽", card.tillNextStatus.text.toString())
        assertEquals(30000, card.progressBar.max)
        assertEquals(12000, card.progressBar.progress)
        // The program's three levels are listed.
        assertEquals(3, card.levelsList.adapter!!.itemCount)
        assertEquals("Бонусами можно оплатить до 50% заказа, 1 бонус = 1 ₽", card.bonusSecondRule.text.toString())
    }

    @Test
    fun infoButtonShowsTheProgramAndItsLinkOpensTheBonusCardPage() {
        cardHolder(purchases = 500f)
        val (screen, card) = details()

        card.bonusProgramInfo.performClick()
        idle()
        val dialog = screen.childFragmentManager.findFragmentByTag("BonusProgramInfoDialog.TAG") as BonusProgramInfoDialog
        val info = DialogBonusProgramInfoBinding.bind(dialog.requireView())
        val items = info.bonusRecycler
        // measure(0, 0) is UNSPECIFIED both ways, and the 1000 by 2000 layout lets the recycler
        // create its items before they are counted against the program's cards.
        items.measure(0, 0); items.layout(0, 0, 1000, 2000)
        assertEquals(backend.state.bonusProgram.cards.size, items.adapter!!.itemCount)
        assertEquals("Бонусы сгорают через 180 дн.", info.bonusFirstRule.text.toString())
        assertEquals("Бонусами можно оплатить до 50% заказа, 1 бонус = 1 ₽", info.bonusSecondRule.text.toString())
        assertEquals("Подробнее о бонусной карте", info.bonusCard.text.toString())

        info.bonusCard.performClick()
        // The link opens AgreementFragment as a full screen of the activity, titled with the
        // page's name.
        val page = awaitScreen<AgreementFragment>(screen.requireActivity() as MainActivity)
        val pageView = FragmentAgreementBinding.bind(page.requireView())
        awaitShown { pageView.pageView }
        assertEquals("Бонусная карта", pageView.toolbar.title.toString())
    }

    @Test
    fun aLevelMissingFromTheProgramHidesTheStatusAndProgress() {
        // Level 99 does not exist in the program, so status, remaining amount and progress are all
        // hidden.
        cardHolder(purchases = 12000f, levelId = 99)

        val (_, card) = details()

        assertEquals(View.GONE, card.statusCount.visibility)
        assertEquals(View.GONE, card.tillNextStatus.visibility)
        assertEquals(View.GONE, card.progressBar.visibility)
    }

    @Test
    fun aBalanceThatIsNotWholeShowsZeroAndTheLastLevelSaysSo() {
        // 70000 is past the last threshold of 60000, so progress stops at 60000 at 10%, while the
        // fractional balance 12.5 is shown as "0".
        cardHolder(purchases = 70000f, balance = 12.5)

        val (_, card) = details()

        assertEquals("0", card.balance.text.toString())
        assertEquals("10%", card.bonusPercent.text.toString())
        assertEquals("Покупок больше чем на 60 000 ₽", card.statusCount.text.toString())
        assertEquals("У вас максимальный уровень", card.tillNextStatus.text.toString())
        assertEquals(60000, card.progressBar.progress)
    }

    @Test
    fun withoutASessionTheCardScreenTellsTheError() {
        signIn(ShopState.User(name = "Анна"))
        // Clearing the users after sign-in leaves a session the backend no longer knows, so the
        // card load fails with 401 and a toast shows it.
        backend.state.users.clear()

        openBonusCard<BonusDetailsFragment>()
        TestBackend.await { ShadowToast.getTextOfLatestToast()?.contains("401") == true }
        assertTrue(ShadowToast.getTextOfLatestToast().contains("401"))
    }
}
