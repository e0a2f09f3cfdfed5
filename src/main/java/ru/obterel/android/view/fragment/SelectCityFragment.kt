/*
 * Shows a searchable list of cities, lets the user pick one, and sends the chosen id back through
 * the router before closing. The presenter drives the screen through the CityListView callbacks:
 * the list, loading, error, search and list-container visibility. The fragment passes clicks,
 * search text and retry taps back to the presenter. The presenter comes from providePresenter,
 * which reads the current city id from the arguments that newInstance sets. A location permission
 * request opens location settings once fine or coarse access is granted.
 */
package ru.obterel.android.view.fragment

import adapters.CitiesAdapter
import android.Manifest
import android.content.pm.PackageManager
import android.os.Bundle
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.View
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import base.BaseFragment
import base.viewBinding
import dev.chrisbanes.insetter.applyInsetter
import di.AppComponent
import javax.inject.Inject
import javax.inject.Provider
import model.City
import moxy.presenter.InjectPresenter
import moxy.presenter.ProvidePresenter
import navigation.Router
import ru.obterel.android.AppScreens
import ru.goulash.sytyikorol.R
import ru.obterel.android.databinding.FragmentCitiesBinding
import ru.obterel.android.presenter.select_city.SelectCityPresenter
import utils.ViewUtils
import views.CityListView

class SelectCityFragment : BaseFragment(), CityListView {

    override val layoutId: Int get() = R.layout.fragment_cities
    private val binding by viewBinding(FragmentCitiesBinding::bind)

    /**
     * Set in onCreate. Until then it is null, so requestLocationPermission does nothing.
     */
    private var permissionLauncher: ActivityResultLauncher<Array<String>>? = null

    /**
     * The adapter belongs to the fragment rather than the view, so the same instance is reused
     * after the view is recreated and can receive bindAdapterItem before onViewCreated attaches
     * it.
     */
    private val adapterLazy = lazy { CitiesAdapter(::onCityClick) }

    @Inject lateinit var router: Router

    @InjectPresenter
    lateinit var presenter: SelectCityPresenter

    @Inject lateinit var presenterProvider: Provider<SelectCityPresenter>

    override fun setupTitle() {
        super.setupTitle()
        binding.selectCityTitle.applyInsetter {
            type(statusBars = true) { padding() }
        }
    }

    /**
     * Only the id is reported; the presenter decides what follows, such as calling
     * returnCityResult.
     */
    private fun onCityClick(cityId: Int) = presenter.selectCity(cityId)

    override fun bindAdapterItem(cityId: Int) {
        adapterLazy.value.bindItem(cityId)
    }

    /**
     * Builds the presenter from the injected provider and seeds it with the current selection. If
     * newInstance got null, the key is absent and -1 is passed.
     */
    @ProvidePresenter
    fun providePresenter(): SelectCityPresenter {
        presenter = presenterProvider.get()
        presenter.setSelectedIndex(requireArguments().getInt("ARG_CURRENT_SELECTED_CITY_ID", -1))
        return presenter
    }

    override fun showCities(cities: List<City>) {
        if (cities.isEmpty()) {
            adapterLazy.value.setItems(emptyList())
            ViewUtils.show(binding.cityNotFound)
        } else {
            // toList hands the adapter a new list, so later changes to the caller's list don't
            // reach it.
            adapterLazy.value.setItems(cities.toList())
            ViewUtils.hide(binding.cityNotFound)
        }
    }

    override fun setError(show: Boolean) {
        binding.componentConnectionError.root.visibility = if (show) View.VISIBLE else View.GONE
    }

    override fun setLoading(show: Boolean) {
        binding.componentProgress.root.visibility = if (show) View.VISIBLE else View.GONE
    }

    override fun setCityListVisible(show: Boolean) {
        binding.contentContainer.visibility = if (show) View.VISIBLE else View.GONE
    }

    override fun setSearchVisible(visible: Boolean) {
        binding.searchInput.visibility = if (visible) View.VISIBLE else View.GONE
    }

    override fun showErrorMessage(e: Throwable) {
        // Falls back to the generic error text when the throwable has no message.
        Toast.makeText(requireContext(), e.message ?: getString(R.string.error_default), Toast.LENGTH_SHORT).show()
    }

    override fun checkLocationPermission() {
        if (!hasLocationPermission()) requestLocationPermission()
    }

    override fun showLocationSettings(force: Boolean) {
        router.navigateTo(AppScreens.createLocationSettings())
    }

    private fun hasLocationPermission(): Boolean {
        val context = fragmentContext()
        // Either level of access counts as granted, so a user who allowed only coarse location is
        // not asked again.
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
    }

    private fun onPermissionResult(results: Map<String, Boolean>) {
        val grantedFine = results[Manifest.permission.ACCESS_FINE_LOCATION]
        val grantedCoarse = results[Manifest.permission.ACCESS_COARSE_LOCATION]
        // A missing key gives null, which is treated like a denial; after a denial nothing
        // happens.
        if (grantedFine == true || grantedCoarse == true) {
            showLocationSettings(true)
        }
    }

    fun onLocationRequested() {
        // The retry button on the connection error view reloads through the presenter and does not
        // ask for permission again.
        presenter.refresh()
    }

    private fun requestLocationPermission() {
        permissionLauncher?.launch(arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION))
    }

    override fun returnCityResult(cityId: Int) {
        // The id is sent under this key before exit, so the waiting screen gets the result as this
        // one closes.
        router.sendResult("ru.goulash.sytyikorol.bundle.CITY_ID", cityId)
        router.exit()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection runs before super.onCreate, so router and presenterProvider are set before the
        // base class does its creation work.
        getComponent(AppComponent::class.java).inject(this)
        super.onCreate(savedInstanceState)
        // Activity result launchers must be registered while the fragment is being created, which
        // is why this happens here and not on demand.
        permissionLauncher = registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) {
            onPermissionResult(it)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.citiesRecycler.layoutManager = LinearLayoutManager(requireContext())
        binding.citiesRecycler.adapter = adapterLazy.value

        binding.componentConnectionError.retryButton.setOnClickListener { onLocationRequested() }

        // Visible-password variation without suggestions keeps the keyboard from autocorrecting the query
        binding.searchInput.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
        binding.searchInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) { }

            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {
                // Every change re-filters, including clearing the text, which sends an empty
                // string.
                presenter.filterCities(text.toString())

                if (text.isNullOrEmpty()) ViewUtils.hide(binding.clearIcon) else ViewUtils.show(binding.clearIcon)
            }

            override fun afterTextChanged(e: Editable?) { }
        })

        // Setting empty text fires onTextChanged, which re-filters with "" and hides this icon.
        binding.clearIcon.setOnClickListener { binding.searchInput.setText("") }
    }

    companion object {

        /**
         * A null id leaves the key out of the one-entry bundle, so providePresenter falls back to
         * -1.
         */
        fun newInstance(currentCityId: Int?): SelectCityFragment {
            val fragment = SelectCityFragment()
            val args = Bundle(1)
            if (currentCityId != null) args.putInt("ARG_CURRENT_SELECTED_CITY_ID", currentCityId)
            fragment.arguments = args
            return fragment
        }
    }

}
