/*
 * Promo data is kept only in memory on this singleton and is null until setPromoInfo runs. Sign-in
 * status is read fresh from CredentialStore on every call.
 */
package credentials

import javax.inject.Inject
import javax.inject.Singleton

/**
 * The signed-in user as the screens ask about it: whether one is signed in, and the user's promo
 * data (the bonus card) once the profile gave it.
 */
@Singleton
class AccountManager @Inject constructor(private val credentialStore: CredentialStore) {

    private var promoInfo: PromoInfo? = null

    /**
     * An empty token counts as signed out here, as well as a null one.
     */
    fun isLoggedIn(): Boolean = !credentialStore.token.isNullOrEmpty()

    fun getPromoInfo(): PromoInfo? = promoInfo

    fun setPromoInfo(info: PromoInfo?) {
        promoInfo = info
    }

    /** The user's promo data: the bonus card, when the user has one. */
    class PromoInfo(private val bonusCard: BonusCard?) {
        fun getBonusCard(): BonusCard? = bonusCard
    }

    class BonusCard(private val number: String?) {
        fun getNumber(): String? = number
    }
}
