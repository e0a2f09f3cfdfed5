/*
 * Shows a search dialog for delivery addresses and returns the address the user picks to the
 * fragment that opened it. The presenter is built from the injected provider and given the
 * delivery type, city id and coordinates from the arguments that newInstance writes. Each edit of
 * the search field goes to presenter.search, and the presenter answers through showAddresses,
 * which fills the list adapter. A tap on a list row posts the chosen address as a fragment result
 * on the parent fragment manager and closes the dialog.
 */
package ru.obterel.android.feature.address.screen.search

import base.BaseDialogFragment
import base.viewBinding
import address.AddressModel
import javax.inject.Inject
import javax.inject.Provider
import deliveryadapter.DeliveryAddressAdapter
import di.AddressesComponent
import di.AddressesParentComponent
import di.SearchAddressesComponent
import model.DeliveryType
import location.Location
import searchview.DeliverySearchView
import ru.obterel.android.databinding.DialogSelectDeliverySearchBinding

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.EditorInfo

import androidx.core.view.isVisible

import moxy.presenter.InjectPresenter
import moxy.presenter.ProvidePresenter

class SelectDeliverySearchDialog : BaseDialogFragment(), DeliverySearchView {

    @InjectPresenter
    lateinit var presenter: SelectDeliverySearchPresenter

    @Inject
    lateinit var presenterProvider: Provider<SelectDeliverySearchPresenter>

    /**
     * The binding is only usable while the dialog's view exists, so every method that touches it
     * runs after onViewCreated.
     */
    private val binding by viewBinding(DialogSelectDeliverySearchBinding::bind)

    /**
     * Built lazily so the row-click callback exists only once the list is attached; each click
     * sends that row's address to deliverAddress.
     */
    private val adapter by lazy {
        DeliveryAddressAdapter {
            deliverAddress(it)
        }
    }

    override val height = 75
    override val layoutId: Int = 2131492976

    @ProvidePresenter
    fun providePresenter(): SelectDeliverySearchPresenter =
        presenterProvider.get().apply {
            // With no arguments, initialize is never called. When newInstance left out the
            // coordinates, getDouble returns its default of 0.0 for both.
            arguments?.let { bundle ->
                initialize(
                    deliveryType = bundle.getInt("delivery_type"),
                    cityId = bundle.getInt("current_city_id"),
                    location = Location(
                        bundle.getDouble("current_location_lat"),
                        bundle.getDouble("current_location_lng")
                    )
                )
            }
        }

    override fun showAddresses(addresses: List<AddressModel>) {
        // The placeholder appears only for an empty result on a non-empty query. An empty query
        // with no results keeps the empty list visible instead of the placeholder.
        val isSearchHintVisible = addresses.isEmpty() && !binding.searchInput.text.isNullOrEmpty()
        binding.nestedScroll.isVisible = !isSearchHintVisible
        binding.placeholder.isVisible = isSearchHintVisible
        adapter.setItems(addresses)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Only the first component found injects this dialog, so the order of the checks decides
        // which graph supplies the presenter provider.
        when {
            hasComponent(SearchAddressesComponent::class.java) -> {
                getComponent(SearchAddressesComponent::class.java).inject(this)
            }
            hasComponent(AddressesParentComponent::class.java) -> {
                getComponent(AddressesParentComponent::class.java).inject(this)
            }
            hasComponent(AddressesComponent::class.java) -> {
                getComponent(AddressesComponent::class.java).inject(this)
            }
        }
        // Injection runs before super.onCreate so presenterProvider is already set if the
        // presenter is created during the base onCreate.
        super.onCreate(savedInstanceState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        with(binding) {
            addressesList.adapter = adapter
            searchInput.requestFocus()
            // Every change, including clearing the field, starts a new search with the full
            // current text.
            searchInput.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit

                override fun afterTextChanged(text: Editable?) {
                    presenter.search(text.toString())
                }
            })
            // Returning false leaves the editor action unconsumed, so the default handling still
            // runs after the search.
            searchInput.setOnEditorActionListener { v, actionId, event ->
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    presenter.search(v.text.toString())
                }
                false
            }
        }
        // Called after super.onViewCreated because it reads the delivery type from the presenter
        // that initialize configured.
        updateHint()
    }

    private fun updateHint() {
        with(binding.searchInput) {
            setHint(
                if (presenter.getDeliveryType() == DeliveryType.SELF) {
                    2131821620
                } else {
                    2131821615
                }
            )
        }
    }

    private fun deliverAddress(address: AddressModel) {
        // The address is put into the bundle as Serializable under the result key, where a
        // listener registered for that request key on the parent fragment manager receives it.
        parentFragmentManager.setFragmentResult(
            "ru.goulash.sytyikorol.request.DELIVERY_ADDRESS",
            Bundle().apply { putSerializable("ru.goulash.sytyikorol.bundle.DELIVERY_ADDRESS", address) }
        )
        dismiss()
    }

    companion object {

        fun newInstance(
            deliveryTypeOrdinal: Int,
            currentCityId: Int,
            currentLocationLat: Double?,
            currentLocationLng: Double?
        ) = SelectDeliverySearchDialog().apply {
            arguments = Bundle().apply {
                putInt("delivery_type", deliveryTypeOrdinal)
                putInt("current_city_id", currentCityId)
                // The coordinates are stored only as a pair, so a single missing value drops both
                // of them.
                if (currentLocationLat != null && currentLocationLng != null) {
                    putDouble("current_location_lat", currentLocationLat)
                    putDouble("current_location_lng", currentLocationLng)
                }
            }
        }
    }
}
