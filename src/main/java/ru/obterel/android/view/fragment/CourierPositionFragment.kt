/*
 * Shows a courier's position on either a Yandex MapKit MapView or a Google SupportMapFragment,
 * chosen by a boolean argument. In both cases presenter.start runs only once a map exists: right
 * away for Yandex, and from onMapReady for Google. The presenter polls only between onResume and
 * onPause. Tapping the toolbar title hides the map and leaves through the router.
 */
package ru.obterel.android.view.fragment

import di.AppComponent
import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import base.viewBinding
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.yandex.mapkit.MapKitFactory
import com.yandex.mapkit.mapview.MapView
import dev.chrisbanes.insetter.applyInsetter
import maps.BaseCourierFragment
import moxy.presenter.InjectPresenter
import moxy.presenter.ProvidePresenter
import navigation.Router
import javax.inject.Inject
import javax.inject.Provider
import ru.goulash.sytyikorol.R
import ru.obterel.android.databinding.FragmentCourierPositionBinding
import ru.obterel.android.presenter.CourierPositionPresenter

class CourierPositionFragment : BaseCourierFragment() {
    private val binding by viewBinding(FragmentCourierPositionBinding::bind)

    @Inject
    lateinit var mapRouter: Router

    @Inject
    lateinit var router: Router

    @InjectPresenter
    lateinit var presenter: CourierPositionPresenter

    @Inject
    lateinit var presenterProvider: Provider<CourierPositionPresenter>

    @ProvidePresenter
    fun providePresenter(): CourierPositionPresenter = presenterProvider.get()

    override val layoutId: Int
        get() = R.layout.fragment_courier_position

    /**
     * Injection precedes super.onCreate so providePresenter has its provider. The
     * order number is passed after super and is null if the argument is missing.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        getComponent(AppComponent::class.java).inject(this)
        super.onCreate(savedInstanceState)
        presenter.setOrderNumber(requireArguments().getString(ARG_ORDER_NUMBER))
        // MapKit is initialized on every onCreate, before onViewCreated can build a MapView.
        MapKitFactory.initialize(requireActivity())
    }

    override fun onPause() {
        super.onPause()
        // Stopping here and starting in onResume keeps polling limited to the time the screen is
        // resumed.
        presenter.stopPolling()
    }

    override fun onResume() {
        super.onResume()
        presenter.startPolling()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A missing argument falls back to true, which means the Yandex map.
        setupMap(requireArguments().getBoolean(ARG_MAP_TYPE, true))
        binding.toolbarTitle.setOnClickListener{
            // The MapView sits in the activity's container, not in this fragment's view, so it is
            // hidden before the screen closes.
            mapView?.visibility = View.GONE
            close()
        }
        // The spinner is on from the start and stays until the presenter calls setLoading(false).
        binding.progressLayout.progressBar.visibility = View.VISIBLE
    }

    private fun setupMap(yandexMap: Boolean) {
        if (yandexMap) {
            mapView = MapView(requireContext())
            // The container is looked up through the activity, so the activity layout must contain
            // maps_container.
            val container = requireActivity().findViewById<FrameLayout>(R.id.maps_container)
            container.addView(mapView)
            // Rotate gestures are turned off on the Yandex map; the Google branch turns off zoom
            // controls, the map toolbar and the compass instead.
            mapView!!.map.isRotateGesturesEnabled = false
            requestMapData()
        } else {
            val mapFragment = SupportMapFragment()
            // The map fragment goes through the child fragment manager, and onMapReady below
            // receives the map once it is ready.
            childFragmentManager.beginTransaction().replace(R.id.maps_container, mapFragment).commit()
            mapFragment.getMapAsync(this)
        }
    }


    private fun requestMapData() {
        presenter.start()
    }

    override fun setupToolbar() {
        super.setupToolbar()
        binding.toolbarTitle.applyInsetter {
            // Pads the toolbar title by the insets chosen in this type call.
            type(false, false, true) {
                padding()
            }
        }
    }

    @SuppressLint("MissingPermission")
    override fun onMapReady(googleMap: GoogleMap) {
        map = googleMap
        val initialMapLocation = LatLng(62.74385609379468, 89.73091140389441)
        // The camera starts on a fixed point at zoom 3 until the presenter sends positions.
        val cameraUpdate = CameraUpdateFactory.newLatLngZoom(initialMapLocation, 3f)
        map!!.moveCamera(cameraUpdate)
        val settings = map!!.uiSettings
        settings.isZoomControlsEnabled = false
        settings.isMapToolbarEnabled = false
        settings.isCompassEnabled = false

        // Starts the presenter only after map is set.
        presenter.start()
    }

    override fun close() {
        router.exit()
    }

    override fun setLoading(show: Boolean) {
        binding.progressLayout.progressBar.visibility = if (show) View.VISIBLE else View.GONE
    }

    override fun showDeliveryType(title: String?) {
        binding.toolbarTitle.setTitleText(
            getString(
                if (title == "delivery") {
                    R.string.order_remake_courier_delivery_title
                } else {
                    R.string.order_remake_courier_self_title
                }
            )
        )
    }

    companion object Factory {
        const val ARG_MAP_TYPE = "ru.goulash.sytyikorol.ARG_MAP_TYPE"
        const val ARG_ORDER_NUMBER = "ru.goulash.sytyikorol.ARG_ORDER_NUMBER"

        /**
         * Builds the arguments that onCreate and onViewCreated read back: the map choice and the
         * order number.
         */
        fun newInstance(yandexMap: Boolean, orderNumber: String): CourierPositionFragment {
            val fragment = CourierPositionFragment().also {
                val args = Bundle().apply {
                    putBoolean(ARG_MAP_TYPE, yandexMap)
                    putString(ARG_ORDER_NUMBER, orderNumber)
                }
                it.arguments = args
            }
            return fragment
        }
    }
}
