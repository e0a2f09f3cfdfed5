/*
 * Picks the newest last-known location among the enabled providers when subscribed. It does not
 * request a new one, so it can be stale or absent.
 */
package geo

import android.content.Context
import android.location.LocationManager
import io.reactivex.Single
import javax.inject.Inject
import location.Location
import usecase.UseCase

/**
 * Where the device is: the freshest fix the system's location providers have. Fails when there is
 * none or location access is not allowed.
 */
class GetCurrentLocationUseCase @Inject constructor(private val context: Context) : UseCase<Location, Unit>() {

    override fun buildUseCase(params: Unit?): Single<Location> = Single.fromCallable {
        val manager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // getProviders(true) lists enabled providers only. Providers with no stored location are
        // skipped, and the one with the largest time wins.
        val fix = manager.getProviders(true)
            .mapNotNull { provider -> manager.getLastKnownLocation(provider) }
            .maxByOrNull { it.time }
            ?: throw IllegalStateException("location unknown")
        Location(fix.latitude, fix.longitude)
    }
}
