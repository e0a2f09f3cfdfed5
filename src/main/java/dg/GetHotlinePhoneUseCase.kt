/*
 * Reads the settings on each build; a missing hotline number makes the Single fail with
 * NoSuchElementException instead of emitting null.
 */
package dg

import io.reactivex.Single
import javax.inject.Inject
import ru.obterel.android.data.net.ApiMethods
import usecase.UseCase

/** The shop's hotline number, from its settings. */
class GetHotlinePhoneUseCase @Inject constructor(private val api: ApiMethods) : UseCase<String, Unit>() {
    override fun buildUseCase(params: Unit?): Single<String> =
        api.getSettings().map { it.hotlinePhone ?: throw NoSuchElementException("No hotline phone") }
}
