/*
 * Shows a dialog where the user confirms a delivery address and fills in flat, intercom, entrance,
 * floor and a comment, starting from an AddressDraft passed in the fragment arguments. The same
 * draft seeds the presenter in providePresenter and prefills the form in populateForm. After that,
 * each text and checkbox change is pushed into the presenter through its setters. The presenter
 * answers through the AddressesConfirmationView callbacks: it can flag a missing flat, hide fields
 * for a locale, refresh the address text, clear the detail fields or close the dialog. Injection
 * in onCreate must come before Moxy builds the presenter, and the form is bound in onViewCreated
 * before onResume asks the presenter to load from the cart.
 */
package ru.obterel.android.view.dialog

import ag.ChooseCardInjector
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import androidx.core.os.bundleOf
import androidx.core.text.HtmlCompat
import eh.AddressesEvent
import util.Country
import extensions.gone
import extensions.visible
import javax.inject.Inject
import javax.inject.Provider
import kh.AddressesConfirmationView
import moxy.presenter.InjectPresenter
import moxy.presenter.ProvidePresenter
import cartconfirmation.AddressDraft
import ru.goulash.sytyikorol.R
import ru.obterel.android.presenter.AddressesConfirmationPresenter
import base.BaseDialogFragment
import base.viewBinding
import ru.obterel.android.databinding.DialogAddressesConfirmationBinding

class AddressesConfirmationDialog : BaseDialogFragment(),
    AddressesConfirmationView {

    /**
     * Used by every method below that touches the form, so those methods only work while the
     * dialog's view exists.
     */
    private val binding by viewBinding(DialogAddressesConfirmationBinding::bind)

    /**
     * Filled by Moxy with the instance returned from providePresenter rather than being
     * constructed here.
     */
    @InjectPresenter
    lateinit var presenter: AddressesConfirmationPresenter

    /**
     * Set by the injector call in onCreate, so it cannot be used before that call;
     * providePresenter takes its presenter from it.
     */
    @Inject
    lateinit var presenterProvider: Provider<AddressesConfirmationPresenter>

    override val layoutId: Int = R.layout.dialog_addresses_confirmation

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection runs before super.onCreate, where Moxy asks providePresenter for the presenter.
        getComponent(ChooseCardInjector::class.java).inject(this)
        super.onCreate(savedInstanceState)
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, not only on first display, so the presenter reloads from the cart
        // each time the dialog comes back to the foreground.
        presenter.loadModelFromCart()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        populateForm()
    }

    private fun populateForm() {
        // Without an AddressDraft argument nothing is bound: no listeners, no save action.
        val draft = arguments?.get(EXTRA_ADDRESSES) as? AddressDraft ?: return
        val addressesForm = binding.addressesForm

        // The initial state is set before the listener is attached, so prefilling does not call
        // setPrivateHouse.
        addressesForm.deliveryToPrivateHouse.isChecked = draft.isPrivateHouse

        // Keeps the presenter and the visible fields in step: checked hides the entrance, floor,
        // flat and intercom inputs, and unchecked shows them again.
        addressesForm.deliveryToPrivateHouse.setOnCheckedChangeListener { _, checked ->
            presenter.setPrivateHouse(checked)
            if (checked) {
                addressesForm.editAddressEntranceTil.gone()
                addressesForm.editAddressFloorTil.gone()
                addressesForm.editAddressFlatTil.gone()
                addressesForm.editAddressIntercomTil.gone()
            } else {
                addressesForm.editAddressEntranceTil.visible()
                addressesForm.editAddressFloorTil.visible()
                addressesForm.editAddressFlatTil.visible()
                addressesForm.editAddressIntercomTil.visible()
            }
        }
        // Each field is prefilled before its watcher is attached, so the draft values are not sent
        // back to the presenter as edits.
        addressesForm.editAddressFlat.setText(draft.flat)
        val flatHintString = "${getString(R.string.address_apartment_hint)}<font color=#FF8795>*</font>"
        // The red asterisk marks the flat as required.
        addressesForm.editAddressFlatTil.hint = HtmlCompat.fromHtml(flatHintString, HtmlCompat.FROM_HTML_MODE_LEGACY)
        if (draft.flat != "ч/д") {
            addressesForm.editAddressFlat.setText(draft.flat)
        }

        addressesForm.editAddressFlat.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Every keystroke sends the whole current text to the presenter. Disabling the
                // error here removes a message set by showEvent as soon as the user types in the
                // flat field.
                presenter.setFlat(s.toString())
                addressesForm.editAddressFlatTil.isErrorEnabled = false
            }
            override fun afterTextChanged(s: Editable?) {}
        })
        addressesForm.editAddressIntercom.setText(draft.intercom)
        addressesForm.editAddressIntercom.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // The watchers for intercom, entrance, floor and comment follow the same pattern:
                // each forwards the full text to its presenter setter on every change.
                presenter.setIntercom(s.toString())
            }
            override fun afterTextChanged(s: Editable?) {}
        })

        addressesForm.selectAddressEntrance.setText(draft.entrance)
        addressesForm.selectAddressEntrance.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                presenter.setEntrance(s.toString())
            }
            override fun afterTextChanged(s: Editable?) {}
        })

        addressesForm.editAddressFloor.setText(draft.floor)
        addressesForm.editAddressFloor.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                presenter.setFloor(s.toString())
            }
            override fun afterTextChanged(s: Editable?) {}
        })

        addressesForm.editAddressComment.setText(draft.comment)
        addressesForm.editAddressComment.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                presenter.setComment(s.toString())
            }
            override fun afterTextChanged(s: Editable?) {}
        })

        // Save only asks the presenter to confirm. The dialog closes later when the presenter
        // calls navigateNext, or the presenter may instead send AddressesEvent.Empty, which
        // showEvent shows as a flat error.
        binding.saveButton.setOnClickListener {
            presenter.confirmAddresses()
        }
        // The listener was not attached when isChecked was prefilled, so the hidden state for
        // a private house is applied here.
        if (draft.isPrivateHouse) {
            addressesForm.editAddressEntranceTil.gone()
            addressesForm.editAddressFloorTil.gone()
            addressesForm.editAddressIntercomTil.gone()
            addressesForm.editAddressFlatTil.gone()
        }

        // City and subtitle come from the draft at creation; showDeliveryInfo overwrites them when
        // the presenter delivers newer data.
        binding.cityInput.setText(draft.fullAddressTextCity)
        binding.cityInput.setOnClickListener {
            // Clicks are consumed without any action
        }
        binding.subtitle.setText(draft.fullAddressText)
    }

    /**
     * Builds the presenter from the injected dependencies and seeds it with the AddressDraft
     * argument, which is null when the argument is missing.
     */
    @ProvidePresenter
    fun providePresenter(): AddressesConfirmationPresenter {
        val draft = arguments?.get(EXTRA_ADDRESSES) as? AddressDraft
        // setModel runs before the presenter is returned, so the draft is in place before Moxy
        // attaches this view.
        val presenter = presenterProvider.get()
        presenter.setModel(draft)
        return presenter
    }

    override fun showEvent(event: AddressesEvent) {
        // Only AddressesEvent.Empty is handled and any other event is ignored. The error stays
        // until the next flat edit, whose watcher disables it.
        if (event == AddressesEvent.Empty) binding.addressesForm.editAddressFlatTil.error =
            getString(R.string.edit_addresses_flat_error)
    }

    override fun applyLocale(locale: Country) {
        val addressesForm = binding.addressesForm
        // For Country.AE the private-house switch, textView and the flat, intercom, entrance and
        // floor inputs are hidden; for any other country the layout is left unchanged.
        if (locale == Country.AE) {
            addressesForm.deliveryToPrivateHouse.gone()
            addressesForm.textView.gone()
            addressesForm.editAddressFlatTil.gone()
            addressesForm.editAddressIntercomTil.gone()
            addressesForm.editAddressEntranceTil.gone()
            addressesForm.editAddressFloor.gone()
        }
    }

    override fun showDeliveryInfo(address: AddressDraft) {
        binding.cityInput.setText(address.fullAddressTextCity)
        // An address whose fullAddressText is null or "" hides the subtitle instead of showing an
        // empty line; otherwise the subtitle text is replaced.
        if (address.fullAddressText.isNullOrEmpty()) binding.subtitle.gone() else {
            binding.subtitle.setText(address.fullAddressText)
        }
    }

    override fun navigateNext() {
        // The presenter's signal to move on; the dialog just dismisses and passes no result back
        // itself.
        dismiss()
    }

    override fun showAddressChanged() {
        val addressesForm = binding.addressesForm
        // These setText calls fire the watchers attached in populateForm, so the presenter also
        // receives empty strings for intercom, flat, entrance and floor. The comment field and the
        // private-house switch keep their values.
        addressesForm.editAddressIntercom.setText("")
        addressesForm.editAddressFlat.setText("")
        addressesForm.selectAddressEntrance.setText("")
        addressesForm.editAddressFloor.setText("")
    }

    companion object {
        /**
         * Key under which create stores the draft, and from which populateForm and
         * providePresenter read it back.
         */
        private const val EXTRA_ADDRESSES =
            "ru.goulash.sytyikorol.addresses_confirmation_dialog.extra_addresses"

        /**
         * This is the way the dialog receives its AddressDraft; populateForm and providePresenter
         * both read it from the arguments.
         */
        fun create(address: AddressDraft): AddressesConfirmationDialog =
            AddressesConfirmationDialog().apply {
                arguments = bundleOf(EXTRA_ADDRESSES to address)
            }
    }
}
