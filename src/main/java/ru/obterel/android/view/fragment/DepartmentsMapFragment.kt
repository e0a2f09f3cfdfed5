/*
 * Shows a list of departments as markers on a Yandex map and fills a bottom sheet with the details
 * of the department the user taps. The department list enters through newInstance arguments, is
 * handed to the presenter in providePresenter, and comes back through the DepartmentsMapView
 * callbacks showDepartments, showSelectedDepartment, showLocation and setLoading. A marker tap
 * expands the sheet, adds a 250 dp bottom margin to the map and reports the department to the
 * presenter. Closing the sheet reverses both steps and reports null. The sheetOpen flag records
 * whether that margin and expanded state are in effect, and hideSheetIfOpen reads it.
 */
package ru.obterel.android.view.fragment

import android.graphics.PointF
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.TextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import base.BaseFragment
import base.viewBinding
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.yandex.mapkit.Animation
import com.yandex.mapkit.MapKitFactory
import com.yandex.mapkit.geometry.Point
import com.yandex.mapkit.map.CameraPosition
import com.yandex.mapkit.map.IconStyle
import com.yandex.mapkit.map.MapObject
import com.yandex.mapkit.map.MapObjectTapListener
import com.yandex.mapkit.mapview.MapView
import com.yandex.runtime.image.ImageProvider
import com.yandex.runtime.ui_view.ViewProvider
import dev.chrisbanes.insetter.applyInsetter
import di.DepartmentsMapComponent
import javax.inject.Inject
import javax.inject.Provider
import kh.DepartmentsMapView
import model.Department
import moxy.presenter.InjectPresenter
import moxy.presenter.ProvidePresenter
import ru.goulash.sytyikorol.R
import ru.obterel.android.databinding.FragmentDepartmentsMapBinding
import ru.obterel.android.presenter.profile.DepartmentsMapPresenter
import utils.ViewUtils

class DepartmentsMapFragment : BaseFragment(), DepartmentsMapView {

    private val binding: FragmentDepartmentsMapBinding by viewBinding(FragmentDepartmentsMapBinding::bind)

    @Inject
    lateinit var presenterProvider: Provider<DepartmentsMapPresenter>

    @InjectPresenter
    lateinit var presenter: DepartmentsMapPresenter

    /**
     * Set in onViewCreated. Until then configureMap would throw on the !!, while renderMarkers and
     * showLocation return without drawing.
     */
    private var mapView: MapView? = null
    /**
     * Set to true only on the marker tap that expands the sheet, and back to false in
     * onHideSheetClick.
     */
    private var sheetOpen: Boolean = false

    val isSheetOpen: Boolean
        get() = sheetOpen

    // Public factory method
    companion object {

        private val TAG = "mTAG " + DepartmentsMapFragment::class.java.simpleName

        /**
         * The departments go into the arguments Bundle so they outlive fragment re-creation, and
         * providePresenter reads them back under the same key.
         */
        fun newInstance(departments: List<Department>): DepartmentsMapFragment {
            val bundle = Bundle()
            bundle.putParcelableArray("ru.goulash.sytyikorol.DEPARTMENTS", departments.toTypedArray())
            val mapsFragment = DepartmentsMapFragment()
            mapsFragment.arguments = bundle
            return mapsFragment
        }
    }

    // Map Tap listeners
    private val tapListener = MapObjectTapListener { mapObject, point ->
        onMarkerTap(mapObject, point)
    }

    // Keep a reference to the MapView from the binding
    private fun initMapView() {
        mapView = binding.mapView
    }

    /**
     * The Department comes from the userData set in renderMarkers, and taps on objects carrying
     * anything else are ignored. The sheet is expanded and the margin applied only when it is not
     * already expanded, so tapping a second marker just changes the selection. Returning true
     * marks the tap as handled by this listener.
     */
    private fun onMarkerTap(mapObject: MapObject, point: Point): Boolean {
        (mapObject.userData as? Department)?.let { department ->
            val bottomSheet = BottomSheetBehavior.from(binding.bottomSheetLayoutLinear)
            if (bottomSheet.state  != BottomSheetBehavior.STATE_EXPANDED) {
                bottomSheet.state = BottomSheetBehavior.STATE_EXPANDED

                // Add bottom margin to the MapView while the sheet is expanded
                binding.mapView?.apply {
                    layoutParams =
                        (layoutParams as CoordinatorLayout.LayoutParams).apply {
                            // 250 dp moves the map's bottom edge up while the sheet covers the
                            // lower part of the screen.
                            bottomMargin = ViewUtils.dpToPx(250)
                        }
                }
                sheetOpen = true
            }
            presenter.selectDepartment(department)
        }
        return true
    }

    private fun formatWorkTime(workTimes: List<String>): String {
        // Joins the entries with a newline between them and none at the end, e.g. ["9-18", "Sat
        // 10-16"] becomes "9-18\nSat 10-16". The caller passes only non-empty lists.
        val workTimeString = workTimes.foldIndexed("") { index, acc, worktime ->
            acc + worktime + if (index != workTimes.lastIndex) "\n" else ""
        }
        return requireContext().getString(R.string.departments_worktime, workTimeString)
    }

    // Fill the bottom sheet with the selected department's info
    override fun showSelectedDepartment(department: Department?) {
        // A null selection leaves the sheet's current contents unchanged.
        department ?: return

        // Department Address
        if (!department.address.isNullOrBlank()) {
            binding.departmentInfoAddress.text = department.address
            ViewUtils.show(binding.departmentInfoAddress)
        } else {
            ViewUtils.hide(binding.departmentInfoAddress)
        }

        // Department Work Time
        if (department.workTime.isNotEmpty()) {
            binding.departmentInfoWorkTime.text = formatWorkTime(department.workTime)
            ViewUtils.show(binding.departmentInfoWorkTime)
        } else {
            ViewUtils.hide(binding.departmentInfoWorkTime)
        }

        // Department Phone
        if (!department.contacts.phone.isNullOrBlank()) {
            binding.departmentInfoPhone.text = department.contacts.phone
            binding.call.setOnClickListener {
                onCallClick(department)
            }
            ViewUtils.show(binding.departmentInfoPhone)
            binding.call.apply {
                isEnabled = true
                isClickable = true
                ViewUtils.show(this)
            }
        } else {
            ViewUtils.hide(binding.departmentInfoPhone)
            binding.call.apply {
                isEnabled = false
                isClickable = false
                ViewUtils.hide(this)
            }
        }

        // Close button hides the sheet
        binding.closeButton.setOnClickListener {
            onHideSheetClick()
        }

    }

    private fun configureMap() {
        mapView!!.map.isRotateGesturesEnabled = false // Отключить вращение на карте
        mapView!!.map.isNightModeEnabled = ViewUtils.isNightMode(requireContext()) // Ночной режим карты
    }

    // Markers on the Map
    private fun renderMarkers(departments: List<Department>, placemarkId: Int?) {
        // The view may not exist yet when the presenter pushes departments, and in that case
        // nothing is drawn.
        if (mapView == null) return

        Log.d(TAG, "renderMarkers: Departments: $departments")

        // Clearing first lets each call redraw the full set, e.g. after the selection changes.
        mapView!!.map.mapObjects.clear()
        for (department in departments) {

            // A department with either coordinate equal to exactly 0.0 gets no marker.
            if (department.latitude == 0.0 || department.longitude == 0.0) {
                Log.d(
                    TAG,
                    "renderMarkers: NPE: Latitude: ${department.latitude}. Longitude: ${department.longitude}"
                )
                continue
            }

            val marker = mapView!!.map.mapObjects.addEmptyPlacemark(Point(department.latitude, department.longitude))
            // Every department draws the plain raster icon unless its id matches placemarkId. The
            // matching one gets an inflated layout that shows its address.
            if (placemarkId == null || department.id != placemarkId) {
                marker.setIcon(ImageProvider.fromResource(requireContext(), R.drawable.ic_map_marker_raster))
                marker.setIconStyle(IconStyle().setAnchor(PointF(0.5f, 0.5f)))
            } else {
                // Selected department is drawn from a layout with its address
                val view = layoutInflater.inflate(R.layout.view_department, null)
                view.findViewById<TextView>(R.id.select_address_delivery_time).text = department.address
                ViewUtils.hide(view.findViewById<View>(R.id.cartDepartmentLayout))
                val provider = ViewProvider(view, true)
                // Snapshotting renders the inflated view into the image that the placemark
                // displays.
                provider.snapshot()
                marker.setView(provider)
                marker.setIconStyle(IconStyle().setAnchor(PointF(0.5f, 0.5f)))
            }
            marker.isDraggable = false
            // Storing the department on the marker is what lets onMarkerTap recover it.
            marker.userData = department
            marker.addTapListener(tapListener)
        }
    }

    private fun onCallClick(department: Department) {
        callPhone(department.contacts.phone)
    }

    private fun onHideSheetClick() {
        BottomSheetBehavior.from(binding.bottomSheetLayoutLinear).apply {
            state = BottomSheetBehavior.STATE_HIDDEN

            // Reset the MapView's bottom margin
            binding.mapView?.apply {
                layoutParams =
                    (layoutParams as CoordinatorLayout.LayoutParams).apply { bottomMargin = 0 }
            }

        }
        presenter.selectDepartment(null)
        sheetOpen = false
    }

    /**
     * This goes through the close button so the same hide, margin reset and presenter update run
     * as on a user tap.
     */
    fun hideSheetIfOpen() {
        if (sheetOpen) binding.closeButton.performClick()
    }

    // Layout
    override val layoutId: Int = R.layout.fragment_departments_map

    /**
     * Moxy calls this to create the presenter. The !! means the fragment must have been built
     * through newInstance, or this throws.
     */
    @ProvidePresenter
    fun providePresenter(): DepartmentsMapPresenter {
        return presenterProvider.get().apply {
            val departments = requireArguments().getParcelableArray("ru.goulash.sytyikorol.DEPARTMENTS")!!.map { it as Department }
            setDepartments(departments.toList())
        }
    }

    // DI
    override fun onCreate(savedInstanceState: Bundle?) {
        // providePresenter reads the injected provider, so injection must run before
        // super.onCreate and before anything asks Moxy for the presenter.
        getComponent(DepartmentsMapComponent::class.java).inject(this)
        super.onCreate(savedInstanceState)
        // The map library is initialised before onViewCreated touches the MapView.
        MapKitFactory.initialize(requireActivity())
    }

    // Initialize and Configure a MapView
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initMapView()
        // Must follow initMapView, because configureMap dereferences mapView with !!.
        configureMap()

        // Setup Bottom Sheet
        BottomSheetBehavior.from(binding.bottomSheetLayoutLinear).apply {
            isHideable = true
            // The sheet starts hidden and the margin starts at 0, which matches the initial false
            // value of sheetOpen.
            this.state = BottomSheetBehavior.STATE_HIDDEN

            // Reset the MapView's bottom margin
            binding.mapView?.apply {
                layoutParams =
                    (layoutParams as CoordinatorLayout.LayoutParams).apply { bottomMargin = 0 }
            }

        }

    }

    override fun applyInsets() {
        super.applyInsets()
        // Padding by the navigation bar inset keeps the sheet's contents above the system
        // navigation bar.
        binding.bottomSheetLayoutLinear.applyInsetter {
            type(navigationBars = true) {
                padding()
            }
        }
    }

    // Callbacks
    override fun onStart() {
        super.onStart()

        // The MapView and the MapKit instance are started and stopped together with the fragment's
        // own lifecycle.
        mapView?.apply {
            onStart()
        }
        MapKitFactory.getInstance().onStart()
    }

    override fun onStop() {
        super.onStop()

        mapView?.apply {
            onStop()
        }
        MapKitFactory.getInstance().onStop()
    }

    override fun setLoading(visible: Boolean) {
        binding.progressLayout.progressBar.visibility = if (visible) View.VISIBLE else View.GONE
    }

    override fun showLocation(latitude: Double?, longitude: Double?, zoom: Float) {
        // A zero coordinate is only logged here and the camera still moves. Only a null coordinate
        // or a missing map stops the move below.
        if (latitude == 0.0 || longitude == 0.0) {
            Log.d(
                TAG,
                "showLocation: NPE: Latitude: ${latitude}. Longitude: ${longitude}"
            )
        }
        if (latitude == null || longitude == null || mapView == null) return

        // A zoom of 0 keeps the current camera zoom, while any other value replaces it. Azimuth
        // and tilt are reset to 0, and the move animates smoothly over 0.5 seconds.
        mapView!!.map.move(
            CameraPosition(Point(latitude, longitude), if (zoom != 0F) zoom else mapView!!.map.cameraPosition.zoom, 0F, 0F),
            Animation(Animation.Type.SMOOTH, 0.5f),
            null
        )
    }

    override fun showDepartments(departments: List<Department>, placemarkId: Int?) {
        renderMarkers(departments, placemarkId)
    }

}
