/*
 * Shows a full-screen dialog where the user filters and picks a city. Every change to the search
 * box goes to SelectCityPresenter, which drives the list, the selection and the loading and error
 * states back through the CitySelectionView methods. A picked row travels from CityAdapter through
 * selectCity to the presenter. The chosen id is then returned to the parent fragment manager as a
 * fragment result before the dialog dismisses. The current city id arrives as an optional argument
 * and is handed to the presenter when it is created.
 */
package ru.obterel.android.feature.address.screen.city

import base.ThemedDialogFragment
import base.viewBinding
import ru.obterel.android.databinding.CitiesBinding
import di.AddressComponent
import model.City
import android.os.Bundle
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.View
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import moxy.presenter.InjectPresenter
import moxy.presenter.ProvidePresenter
import javax.inject.Inject
import javax.inject.Provider
import ru.obterel.android.R
import ru.obterel.android.AppScreens
import cityselection.CitySelectionView
import navigation.Router
import citylist.CityAdapter
import extensions.gone
import extensions.visible

class SelectCityDialog : ThemedDialogFragment(), CitySelectionView {

    @InjectPresenter
    lateinit var presenter: SelectCityPresenter

    @Inject
    lateinit var presenterProvider: Provider<SelectCityPresenter>

    override val layoutId: Int
        get() = 2131493000

    override val themeResId: Int = R.style.AppTheme_FullScreenDialog

    @Inject
    lateinit var router: Router

    private val binding: CitiesBinding by viewBinding(CitiesBinding::bind)

    /**
     * Created once on first use, and row clicks in it call selectCity with the row's city id.
     */
    private val adapter: CityAdapter by lazy {
        CityAdapter(::selectCity)
    }

    private fun selectCity(cityId: Int) {
        presenter.onCitySelected(cityId)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection comes before super.onCreate so that presenterProvider and router are ready
        // when the presenter is requested.
        getComponent(AddressComponent::class.java).inject(this)
        super.onCreate(savedInstanceState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        with(binding) {
            citiesList.layoutManager = LinearLayoutManager(requireContext())
            citiesList.adapter = adapter
            toolbarLayout.actionButton.setOnClickListener {
                onBackRequested()
            }
            // The visible-password variation together with NO_SUGGESTIONS keeps the keyboard from
            // offering suggestions or autocorrect while the query stays readable.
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
                    // Every change, including the empty text after clearing, is sent as the new
                    // query. The clear icon shows only while there is text.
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
                // Clearing the text fires onTextChanged, which sends an empty query and hides this
                // icon.
                binding.searchInput.setText("")
            }
        }
    }

    fun onBackRequested() {
        presenter.onBackPressed()
    }

    @ProvidePresenter
    fun providePresenter(): SelectCityPresenter {
        // Assigns the field itself so the id can be set before Moxy receives the instance.
        // newInstance(null) leaves the key out, so the presenter gets -1, while newInstance(7)
        // gives 7.
        presenter = presenterProvider.get()
        presenter.setCurrentCityId(requireArguments().getInt(ARG_CURRENT_SELECTED_CITY_ID, -1))
        return presenter
    }

    override fun showCities(cities: List<City>) {
        // An empty result clears the list and shows the not-found message. Otherwise a mutable
        // copy goes to the adapter and the message is hidden.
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
        // A listener on the parent fragment manager for this request key receives the bundle
        // holding the city id, and then the dialog closes.
        parentFragmentManager.setFragmentResult(
            "ru.goulash.sytyikorol.request.CITY_ID",
            bundleOf("ru.goulash.sytyikorol.bundle.CITY_ID" to cityId)
        )
        dismiss()
    }

    override fun setErrorVisible(isVisible: Boolean) {
        binding.errorLayout.root.isVisible = isVisible
    }

    override fun setLoadingVisible(isVisible: Boolean) {
        binding.loadingView.isVisible = isVisible
    }

    /**
     * Does nothing in the dialog, so no location permission is asked for here.
     */
    override fun checkLocationPermission() = Unit

    companion object {

        private const val ARG_CURRENT_SELECTED_CITY_ID = "ARG_CURRENT_SELECTED_CITY_ID"

        fun newInstance(currentCityId: Int?): SelectCityDialog {
            return SelectCityDialog().apply {
                // Arguments are always set, even when currentCityId is null, so requireArguments
                // in providePresenter does not throw. In that case the id key is simply absent.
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
