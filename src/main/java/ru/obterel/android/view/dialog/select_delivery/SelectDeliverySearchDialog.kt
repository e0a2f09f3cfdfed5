/*
 * Shows a search dialog where each edit of the query is sent to the presenter, which answers
 * through showItems or showError, and a tapped address is handed back as a fragment result before
 * the dialog closes. newInstance puts the delivery type, city id and optional location into the
 * arguments. onCreate injects before super.onCreate, so presenterProvider is ready when
 * providePresenter builds the presenter and passes it those arguments.
 */
package ru.obterel.android.view.dialog.select_delivery

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Toast
import androidx.core.os.bundleOf
import androidx.core.view.isGone
import androidx.core.view.isVisible
import kh.SelectDeliverySearchView
import moxy.presenter.InjectPresenter
import moxy.presenter.ProvidePresenter
import rh.AddressAdapter
import javax.inject.Inject
import javax.inject.Provider
import ru.goulash.sytyikorol.R
import ru.obterel.android.presenter.select_city.SelectDeliverySearchPresenter
import base.BaseDialogFragment
import base.viewBinding
import di.AppComponent
import ag.ChooseCardInjector
import ag.DialogInjector
import ru.obterel.android.databinding.DialogSelectDeliverySearchBinding
import address.CoordinatesHolder
import address.DeliveryAddress

class SelectDeliverySearchDialog : BaseDialogFragment(), SelectDeliverySearchView {

    private val binding by viewBinding(DialogSelectDeliverySearchBinding::bind)

    /**
     * Created in onViewCreated; showItems submits results to it.
     */
    private lateinit var adapter: AddressAdapter

    @InjectPresenter
    lateinit var presenter: SelectDeliverySearchPresenter

    @Inject
    lateinit var presenterProvider: Provider<SelectDeliverySearchPresenter>

    @ProvidePresenter
    fun providePresenter(): SelectDeliverySearchPresenter {
        // The new presenter is kept in the field so its delivery parameters can be set before Moxy
        // receives it.
        presenter = presenterProvider.get()
        // Without arguments the presenter gets no delivery parameters; with arguments, a missing
        // int key reads as 0 and a missing location as null.
        arguments?.let {
            presenter.setDeliveryParams(
                deliveryTypeOrdinal = it.getInt(ARG_DELIVERY_TYPE),
                cityId = it.getInt(ARG_CURRENT_CITY_ID),
                location = it.getParcelable(ARG_CURRENT_LOCATION)
            )
        }

        return presenter
    }

    override val layoutId: Int
        get() = R.layout.dialog_select_delivery_search

    override fun onCreate(savedInstanceState: Bundle?) {
        when {
            // The checks run in order and the first available component injects, so DialogInjector
            // wins over ChooseCardInjector, which wins over AppComponent.
            hasComponent(DialogInjector::class.java) -> getComponent(DialogInjector::class.java).inject(this)
            hasComponent(ChooseCardInjector::class.java) -> getComponent(ChooseCardInjector::class.java).inject(
                this
            )
            hasComponent(AppComponent::class.java) -> getComponent(AppComponent::class.java).inject(this)
        }
        // Injection comes before this call so presenterProvider is set by the time the presenter
        // may be requested.
        super.onCreate(savedInstanceState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Each row click goes to onAddressClick, which reports the address and closes the dialog.
        adapter = AddressAdapter(::onAddressClick)

        binding.recyclerView.adapter = adapter

        binding.searchInput.requestFocus()
        binding.searchInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                sequence: CharSequence?,
                start: Int,
                count: Int,
                after: Int,
            ) {
            }

            override fun onTextChanged(
                sequence: CharSequence?,
                start: Int,
                before: Int,
                count: Int,
            ) {
            }

            override fun afterTextChanged(editable: Editable?) {
                // This runs after every edit, so each keystroke starts a search with the whole
                // current text rather than the changed part.
                presenter.search(editable.toString())
            }
        })
    }

    private fun onAddressClick(address: DeliveryAddress) {
        // A listener on the parent fragment manager must use this request key and read the address
        // from the bundle under the second key.
        parentFragmentManager.setFragmentResult(
            "ru.goulash.sytyikorol.request.DELIVERY_ADDRESS",
            bundleOf("ru.goulash.sytyikorol.bundle.DELIVERY_ADDRESS" to address)
        )
        // The dialog closes only after the result has been set, so one tap delivers one address.
        dismiss()
    }

    override fun showError(message: String?) {
        // A null message falls back to the default error text.
        Toast.makeText(requireContext(), message ?: getString(R.string.error_default), Toast.LENGTH_SHORT).show()
    }

    override fun showItems(addresses: List<DeliveryAddress>) {
        // The placeholder is shown only when a non-empty query found nothing
        val showPlaceholder = addresses.isEmpty() && binding.searchInput.text?.isNotEmpty() == true

        // With query "abc" and no results, the list is hidden and the placeholder shown; with an
        // empty query and no results, the empty list stays and the placeholder is hidden.
        binding.nestedScroll.isGone = showPlaceholder
        binding.placeholder.isVisible = showPlaceholder
        adapter.submitList(addresses)
    }

    companion object {

        private const val ARG_DELIVERY_TYPE = "delivery_type"
        private const val ARG_CURRENT_CITY_ID = "current_city_id"
        private const val ARG_CURRENT_LOCATION = "current_location"

        /**
         * The location may be null; it is stored as a null Parcelable and read back as null.
         */
        fun newInstance(
            deliveryType: Int,
            currentCityId: Int,
            location: CoordinatesHolder?,
        ): SelectDeliverySearchDialog {
            val dialog = SelectDeliverySearchDialog()
            val args = Bundle()
            args.putInt(ARG_DELIVERY_TYPE, deliveryType)
            args.putInt(ARG_CURRENT_CITY_ID, currentCityId)
            args.putParcelable(ARG_CURRENT_LOCATION, location)
            dialog.arguments = args
            return dialog
        }
    }
}
