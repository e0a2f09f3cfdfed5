/*
 * A navigable screen for searching and picking a city that can also ask for location permission.
 * Search text goes to SelectCityPresenter on every change. The presenter answers through the
 * CitySelectionView methods to fill the list, mark the selected city and toggle the loading, error
 * and toolbar views. A picked id is posted through the Router result channel and the screen exits.
 * When checkLocationPermission runs, holding fine or coarse location, or being granted one in the
 * system dialog, leads to openCityList(true), which routes to address selection with
 * cityFragmentWasShown set.
 */
package ru.obterel.android.feature.address.screen.city

import base.BaseFragment
import base.viewBinding
import ru.obterel.android.databinding.CitiesBinding
import di.AddressComponent
import model.City
import android.Manifest
import android.content.pm.PackageManager
import android.os.Bundle
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.View
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import moxy.presenter.InjectPresenter
import moxy.presenter.ProvidePresenter
import javax.inject.Inject
import javax.inject.Provider
import ru.obterel.android.AppScreens
import cityselection.CitySelectionView
import navigation.Router
import citylist.CityAdapter
import androidx.core.view.doOnLayout
import extensions.gone
import extensions.visible

class SelectCityFragment : BaseFragment(), CitySelectionView {

    /**
     * Null until onCreate registers it. While it is null, requestLocationPermission does nothing.
     */
    private var requestPermissionLauncher: ActivityResultLauncher<Array<String>>? = null

    @InjectPresenter
    lateinit var presenter: SelectCityPresenter

    @Inject
    lateinit var presenterProvider: Provider<SelectCityPresenter>

    override val layoutId: Int
        get() = 2131493000

    @Inject
    lateinit var router: Router

    private val binding: CitiesBinding by viewBinding(CitiesBinding::bind)

    private val adapter: CityAdapter by lazy {
        CityAdapter(::selectCity)
    }

    private fun selectCity(cityId: Int) {
        presenter.onCitySelected(cityId)
    }

    /**
     * True when at least one of fine or coarse location is granted, since either one is enough to
     * continue.
     */
    private fun hasLocationPermission(): Boolean {
        return ContextCompat.checkSelfPermission(
            hostContext(),
            Manifest.permission.ACCESS_FINE_LOCATION
        ) == PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(
                    hostContext(),
                    Manifest.permission.ACCESS_COARSE_LOCATION
                ) == PackageManager.PERMISSION_GRANTED
    }

    private fun requestLocationPermission() {
        // Asks for both permissions in one system prompt. The outcome arrives in the callback
        // registered in onCreate.
        requestPermissionLauncher?.launch(
            arrayOf(
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION,
            )
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection precedes super.onCreate so that presenterProvider and router are ready when
        // the presenter is requested.
        getComponent(AddressComponent::class.java).inject(this)
        super.onCreate(savedInstanceState)

        // Registered during onCreate, because a fragment may not register for activity results
        // after it has been created.
        requestPermissionLauncher =
            registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { permissions ->
                val fineLocationGranted = permissions[Manifest.permission.ACCESS_FINE_LOCATION]
                val coarseLocationGranted = permissions[Manifest.permission.ACCESS_COARSE_LOCATION]
                // A map lookup gives null for a missing entry, so comparing with true treats a
                // missing entry as denied. A grant of either permission opens the list, and if
                // both are denied nothing happens.
                if (fineLocationGranted == true || coarseLocationGranted == true) {
                    openCityList(true)
                }
            }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        with(binding) {
            citiesList.layoutManager = LinearLayoutManager(requireContext())
            citiesList.adapter = adapter
            toolbarLayout.actionButton.setOnClickListener {
                onBackRequested()
            }
            // NO_SUGGESTIONS plus the visible-password variation stop the keyboard from suggesting
            // or autocorrecting city names, and the typed text still shows.
            searchInput.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS or
                InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
            searchInput.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) = Unit

                override fun onTextChanged(
                    s: CharSequence?,
                    start: Int,
                    before: Int,
                    count: Int
                ) {
                    // Each edit, including the empty text left after clearing, becomes the
                    // presenter's new query. The clear icon is visible only while the box holds
                    // text.
                    presenter.onSearchQueryChanged(s.toString())
                    if (s.isNullOrEmpty()) {
                        binding.clearIcon.gone()
                    } else {
                        binding.clearIcon.visible()
                    }
                }

                override fun afterTextChanged(s: Editable?) = Unit

            })
            clearIcon.setOnClickListener {
                // The resulting text change sends an empty query and hides the clear icon.
                binding.searchInput.setText("")
            }
        }
    }

    override fun setupViews() {
        super.setupViews()
        // Marks the title selected only once it has been laid out. If the title uses marquee
        // ellipsizing, the selected state is what lets it scroll.
        binding.selectCityTitle.doOnLayout { view -> view.isSelected = true }
    }

    fun onBackRequested() {
        presenter.onBackPressed()
    }

    @ProvidePresenter
    fun providePresenter(): SelectCityPresenter {
        presenter = presenterProvider.get()
        // The presenter gets -1 when newInstance received null, because the key is then absent
        // from the arguments.
        presenter.setCurrentCityId(requireArguments().getInt(ARG_CURRENT_SELECTED_CITY_ID, -1))
        return presenter
    }

    override fun showCities(cities: List<City>) {
        // No matches empties the adapter and reveals the not-found message. Any match hides the
        // message and gives the adapter a mutable copy of the list.
        if (cities.isEmpty()) {
            adapter.setItems(emptyList())
            binding.cityNotFound.visible()
        } else {
            adapter.setItems(cities.toMutableList())
            binding.cityNotFound.gone()
        }
    }

    override fun setSelectedCity(cityId: Int) {
        adapter.setSelected(cityId)
    }

    override fun setToolbarVisible(isVisible: Boolean) {
        binding.toolbarLayout.root.isVisible = isVisible
    }

    override fun openCityList(canBack: Boolean) {
        router.navigateTo(AppScreens.addressSelection(cityFragmentWasShown = true))
    }

    override fun returnCityResult(cityId: Int) {
        // The result is sent before exit, so a listener registered for this key on the Router
        // receives the city id. Exit then leaves this screen.
        router.sendResult("ru.goulash.sytyikorol.bundle.CITY_ID", cityId)
        router.exit()
    }

    override fun setErrorVisible(isVisible: Boolean) {
        binding.errorLayout.root.isVisible = isVisible
    }

    override fun setLoadingVisible(isVisible: Boolean) {
        binding.loadingView.isVisible = isVisible
    }

    override fun checkLocationPermission() {
        // The system prompt is shown only when neither location permission is held. If one already
        // is, the map opens as it does on a grant.
        if (!hasLocationPermission()) {
            requestLocationPermission()
        } else {
            openCityList(true)
        }
    }

    companion object {

        private const val ARG_CURRENT_SELECTED_CITY_ID = "ARG_CURRENT_SELECTED_CITY_ID"

        fun newInstance(currentCityId: Int?): SelectCityFragment {
            return SelectCityFragment().apply {
                // Arguments are set even for a null id, which keeps requireArguments from
                // throwing, and in that case only the id key is missing.
                arguments = Bundle(1)
                    .apply {
                        currentCityId?.let {
                            putInt(ARG_CURRENT_SELECTED_CITY_ID, it)
                        }
                    }
            }
        }

    }

}
