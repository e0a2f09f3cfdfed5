/*
 * Base for the courier map screens, built on BaseMapFragment. After the view is created it calls
 * the setupToolbar hook. The CourierPositionView callbacks show or hide the map container, the web
 * view and the stale warning on the fragment's layout.
 */
package maps

import android.os.Bundle
import android.view.View
import androidx.core.view.isVisible
import base.BaseMapFragment
import com.google.android.gms.maps.GoogleMap
import kh.CourierPositionView
import ru.obterel.android.databinding.FragmentCourierPositionBinding

/** The full-screen map of the courier: the route, the restaurant, and a warning when the courier's place is old. */
abstract class BaseCourierFragment : BaseMapFragment(), CourierPositionView {

    /**
     * Another name for the base class's googleMap; reads and writes go straight through to it.
     */
    var map: GoogleMap?
        get() = googleMap
        set(value) {
            googleMap = value
        }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupToolbar()
    }

    /**
     * A hook for subclasses; it does nothing by default.
     */
    open fun setupToolbar() = Unit

    /** The map is shown while there is a route (or a restaurant) on it. */
    override fun setRouteVisible(visible: Boolean) {
        // The binding is made afresh from requireView on each call, so these callbacks need the
        // fragment's view to exist.
        val binding = FragmentCourierPositionBinding.bind(requireView())
        binding.mapsContainer.isVisible = visible
        binding.webView.isVisible = visible
    }

    override fun setCourierStale(stale: Boolean) {
        FragmentCourierPositionBinding.bind(requireView()).courierStaleWarning.isVisible = stale
    }
}
