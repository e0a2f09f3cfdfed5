/*
 * Shows where the courier for one order is on a map, drawn with either Yandex MapKit or Google
 * Maps depending on a fragment argument. newInstance stores the map choice and the order number;
 * onCreate injects dependencies, gives the order number to the presenter and initializes MapKit,
 * and onViewCreated builds the chosen map. The Yandex path starts the presenter as soon as its
 * MapView is attached, while the Google path waits for onMapReady to set the camera first. Polling
 * runs only between onResume and onPause, and the presenter drives the toolbar title and the
 * progress bar through the CourierPositionView callbacks.
 */
package ru.obterel.android.feature.courier

import base.viewBinding
import ru.obterel.android.databinding.FragmentCourierPositionBinding
import di.AddressesComponent
import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import androidx.core.view.isVisible
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.yandex.mapkit.MapKitFactory
import com.yandex.mapkit.mapview.MapView
import javax.inject.Inject
import javax.inject.Provider
import moxy.presenter.InjectPresenter
import moxy.presenter.ProvidePresenter
import ru.obterel.android.R
import navigation.Router
import maps.BaseCourierFragment
import kh.CourierPositionView
import ru.obterel.android.presenter.CourierPositionPresenter
import v4.setup

class CourierPositionFragment : BaseCourierFragment(), CourierPositionView, OnMapReadyCallback {

    companion object Factory {

        private const val ARG_MAP_TYPE = "ru.goulash.sytyikorol.ARG_MAP_TYPE"
        private const val ARG_ORDER_NUMBER = "ru.goulash.sytyikorol.ARG_ORDER_NUMBER"

        /**
         * The map-type flag is read back in onViewCreated and the order number in onCreate.
         */
        fun newInstance(isUseYandexMap: Boolean, orderNumber: String) = CourierPositionFragment().apply {
            arguments = Bundle().apply {
                putBoolean(
                    ARG_MAP_TYPE,
                    isUseYandexMap
                )
                putString(
                    ARG_ORDER_NUMBER,
                    orderNumber
                )
            }
        }
    }

    override val layoutId = R.layout.fragment_courier_position

    @InjectPresenter
    lateinit var presenter: CourierPositionPresenter

    @Inject
    lateinit var presenterProvider: Provider<CourierPositionPresenter>

    private val binding by viewBinding(FragmentCourierPositionBinding::bind)

    @Inject
    lateinit var appRouter: Router

    @Inject
    lateinit var router: Router

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection comes before super.onCreate so presenterProvider is already set when
        // providePresenter is asked for the @InjectPresenter instance.
        getComponent(AddressesComponent::class.java).inject(this)
        super.onCreate(savedInstanceState)
        // A missing argument reaches the presenter as null; the order number is set here, before
        // any start call from onViewCreated or onMapReady.
        presenter.setOrderNumber(requireArguments().getString(ARG_ORDER_NUMBER))
        // MapKit is initialized on every create, whichever map type is then chosen.
        MapKitFactory.initialize(requireActivity())
    }

    override fun onPause() {
        super.onPause()
        // Polling stops while the fragment is not resumed and restarts in onResume.
        presenter.stopPolling()
    }

    override fun onResume() {
        super.onResume()
        presenter.startPolling()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // If the argument is absent the default is true, so the Yandex map is used.
        setupMap(requireArguments().getBoolean(ARG_MAP_TYPE, true))
        binding.toolbarTitle.setOnClickListener(::onCloseClick)
        // The spinner stays visible until the presenter calls setLoading(false).
        binding.smallProgress.progressBar.isVisible = true
    }

    override fun setupToolbar() {
        super.setupToolbar()
        binding.toolbarTitle.setup { }
    }

    override fun setLoading(isShow: Boolean) {
        binding.smallProgress.progressBar.isVisible = isShow
    }

    override fun showDeliveryType(deliveryType: String?) {
        // Only the exact string "delivery" selects the courier title; null or any other value
        // gives the pickup title.
        binding.toolbarTitle.titleText = if (deliveryType == "delivery") {
            getString(R.string.order_courier)
        } else {
            getString(R.string.order_pickup_delivery)
        }
    }

    @SuppressLint("MissingPermission")
    override fun onMapReady(googleMap: GoogleMap) {
        this.googleMap = googleMap

        // The camera starts at this fixed point at zoom level 3 before the presenter supplies any
        // position.
        val initialMapLocation = LatLng(62.74385609379468, 89.73091140389441)
        val cameraUpdate = CameraUpdateFactory.newLatLngZoom(initialMapLocation, 3f)
        this.googleMap!!.moveCamera(cameraUpdate)

        this.googleMap!!.uiSettings.apply {
            isZoomControlsEnabled = false
            isMapToolbarEnabled = false
            isCompassEnabled = false
        }

        // On the Google path the presenter starts only here, so the map is ready when it sends
        // data.
        presenter.start()
    }

    override fun close() {
        router.exit()
    }

    private fun onCloseClick(view: View) {
        // On the Google path mapView stays null, so this line does nothing there.
        mapView?.isVisible = false
        close()
    }

    @ProvidePresenter
    fun providePresenter(): CourierPositionPresenter = presenterProvider.get()

    private fun setupMap(isYandexMap: Boolean) {
        when (isYandexMap) {
            true -> {
                // The MapView goes into the activity's R.id.webView container, looked up through
                // the activity rather than this fragment's binding.
                mapView = MapView(requireContext())
                requireActivity().findViewById<FrameLayout>(R.id.webView).addView(mapView)
                mapView!!.map.isRotateGesturesEnabled = false
                updateLocation()
            }

            else -> {
                val googleMapFragment = SupportMapFragment()
                // The Google path puts a SupportMapFragment into the same container; getMapAsync
                // then calls onMapReady on this fragment later.
                childFragmentManager.beginTransaction()
                    .replace(R.id.webView, googleMapFragment)
                    .commit()
                googleMapFragment.getMapAsync(this)
            }
        }
    }

    private fun updateLocation() {
        // No camera setup is done on the Yandex path; the presenter starts straight away.
        presenter.start()
    }
}
