/*
 * Edits a saved Address passed in the fragment arguments. The same argument is read twice:
 * providePresenter hands it to the presenter through setModel, and bindViews copies it into the
 * form. Each field then gets a listener that sends its edits to the matching presenter setter. The
 * private-house switch hides or shows the entrance, floor and apartment fields, and showEvent
 * marks the house or flat field as failed. Removal goes through a child confirmation dialog whose
 * fragment result triggers deleteAddress, and finish() reports success to the parent through a
 * fragment result before dismissing.
 */
package ru.obterel.android.view.dialog

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.CompoundButton
import androidx.core.text.HtmlCompat
import androidx.fragment.app.setFragmentResult
import androidx.core.os.bundleOf
import eh.AddressesEvent
import kh.EditAddressesView
import moxy.presenter.InjectPresenter
import moxy.presenter.ProvidePresenter
import model.Address
import ru.goulash.sytyikorol.R
import ru.obterel.android.presenter.EditAddressesPresenter
import base.BaseDialogFragment
import base.viewBinding
import extensions.hide
import extensions.show
import di.AppComponent
import javax.inject.Inject
import javax.inject.Provider
import ru.obterel.android.databinding.DialogEditAddressesBinding
import zh.RemoveAddressDialogFactory

class EditAddressesDialog : BaseDialogFragment(), EditAddressesView {

    @InjectPresenter
    lateinit var presenter: EditAddressesPresenter

    @Inject
    lateinit var presenterProvider: Provider<EditAddressesPresenter>

    private val binding: DialogEditAddressesBinding by viewBinding(DialogEditAddressesBinding::bind)

    override val layoutId: Int
        get() = R.layout.dialog_edit_addresses

    @ProvidePresenter
    fun providePresenter(): EditAddressesPresenter {
        // A missing argument or one of another type becomes null, and setModel receives that null.
        val address = arguments?.get("ru.goulash.sytyikorol.ADDRESSES") as? Address
        val presenter = presenterProvider.get()
        // The model is set before returning, so the presenter holds the address before Moxy
        // attaches this view.
        presenter.setModel(address)
        return presenter
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // presenterProvider must be injected before super.onCreate, where Moxy calls
        // providePresenter.
        getComponent(AppComponent::class.java).inject(this)
        super.onCreate(savedInstanceState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindViews()
    }

    private fun bindViews() {
        val addressForm = binding.editAddressForm
        // Without an address the method returns here, leaving the form empty and the save and
        // remove buttons with no listeners.
        val address = arguments?.get("ru.goulash.sytyikorol.ADDRESSES") as? Address ?: return
        addressForm.editAddressTypeSwitch.isChecked = address.isPrivateHouse
        // Registered after the initial isChecked, so restoring the saved state does not call
        // presenter.setPrivateHouse.
        addressForm.editAddressTypeSwitch.setOnCheckedChangeListener(::handlePrivateHouseCheckChanged)
        addressForm.editAddressCityTil.setText(address.title)
        // The city is shown but cannot be edited, and it has no watcher, so the presenter never
        // gets city changes from this form.
        addressForm.editAddressCityTil.isEnabled = false
        // The HTML hint tints the trailing asterisk. This house hint goes on editAddressFlatTil,
        // the layout that showEvent also marks for HouseError.
        addressForm.editAddressFlatTil.hint = HtmlCompat.fromHtml(
            getString(R.string.address_house_hint) + "<font color=#FF8795>*</font>",
            HtmlCompat.FROM_HTML_MODE_LEGACY
        )
        // The text is set before the watcher is added, so filling the field does not call
        // setHouse.
        addressForm.editAddressHouseInput.setText(address.house)
        addressForm.editAddressHouseInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                /* Empty */
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                presenter.setHouse(s.toString())
                // Clears the error that showEvent sets on the house field for HouseError.
                addressForm.editAddressFlatTil.isErrorEnabled = false
            }

            override fun afterTextChanged(s: Editable?) {
                /* Empty */
            }

        })
        addressForm.editAddressApartmentTil.hint = HtmlCompat.fromHtml(
            getString(R.string.address_apartment_hint) + "<font color=#FF8795>*</font>",
            HtmlCompat.FROM_HTML_MODE_LEGACY
        )
        // The placeholder flat value is not shown in the field
        if (address.flat != "ч/д") {
            // The flat text is set before its watcher is added, so the initial value is not sent
            // to setFlat.
            addressForm.editAddressApartmentInput.setText(address.flat)
        }
        addressForm.editAddressApartmentInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                /* Empty */
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                presenter.setFlat(s.toString())
                // Clears the error that showEvent sets on the flat field for FlatError.
                addressForm.editAddressApartmentTil.isErrorEnabled = false
            }

            override fun afterTextChanged(s: Editable?) {
                /* Empty */
            }

        })
        // Entrance, floor and street each follow the same pattern: fill first, then forward every
        // later edit to the presenter.
        addressForm.editAddressEntranceInput.setText(address.entrance)
        addressForm.editAddressEntranceInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                /* Empty */
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                presenter.setEntrance(s.toString())
            }

            override fun afterTextChanged(s: Editable?) {
                /* Empty */
            }

        })
        addressForm.editAddressFloorInput.setText(address.floor)
        addressForm.editAddressFloorInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                /* Empty */
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                presenter.setFloor(s.toString())
            }

            override fun afterTextChanged(s: Editable?) {
                /* Empty */
            }

        })
        addressForm.editAddressStreetInput.setText(address.street)
        addressForm.editAddressStreetInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                /* Empty */
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                presenter.setStreet(s.toString())
            }

            override fun afterTextChanged(s: Editable?) {
                /* Empty */
            }

        })
        // Validation and saving are left to the presenter; errors come back through showEvent.
        binding.editAddressSaveButton.setOnClickListener(::handleSaveClick)
        // Hides the same views that handlePrivateHouseCheckChanged hides for a checked box. Keep the two
        // in step.
        if (address.isPrivateHouse) {
            // These three fields stay in the form while hidden; only their visibility changes.
            addressForm.editAddressEntranceTil.hide()
            addressForm.editAddressFloorTil.hide()
            addressForm.editAddressApartmentTil.hide()
        }
        binding.editAddressRemoveButton.setOnClickListener(::handleRemoveClick)
    }

    private fun handlePrivateHouseCheckChanged(buttonView: CompoundButton, isChecked: Boolean) {
        // The presenter is told first, then the views follow. Hiding does not clear the fields'
        // text.
        presenter.setPrivateHouse(isChecked)
        val addressForm = binding.editAddressForm
        when {
            isChecked -> {
                addressForm.editAddressEntranceTil.hide()
                addressForm.editAddressFloorTil.hide()
                addressForm.editAddressApartmentTil.hide()
            }
            else -> {
                addressForm.editAddressEntranceTil.show()
                addressForm.editAddressFloorTil.show()
                addressForm.editAddressApartmentTil.show()
            }
        }
    }

    private fun handleSaveClick(view: View) {
        // The dialog stays open; it is dismissed only when finish() is called.
        presenter.saveAddress()
    }

    private fun handleRemoveClick(view: View) {
        showRemoveConfirmation()
    }

    private fun showRemoveConfirmation() {
        // The listener is registered on childFragmentManager with this dialog as lifecycle owner,
        // and a new registration for the same key replaces the previous one, so repeated clicks
        // leave one listener.
        val dialogFragment = RemoveAddressDialogFactory.create()
        childFragmentManager.setFragmentResultListener(
            "ru.goulash.sytyikorol.remove_address.request_key",
            this@EditAddressesDialog
        ) { _, bundle -> onRemoveResult(bundle) }
        dialogFragment.show(
            childFragmentManager,
            "RemoveAddressDialog"
        )
    }

    private fun onRemoveResult(bundle: Bundle) {
        // getBoolean returns false when the key is absent, so a result without an answer deletes
        // nothing.
        if (bundle.getBoolean("ru.goulash.sytyikorol.remove_address.result_key")) {
            presenter.deleteAddress()
        }
    }

    override fun finish() {
        // The result is posted before dismiss, so the parent's listener for this request key
        // receives true.
        setFragmentResult(
            "ru.goulash.sytyikorol.edit_address.request_key",
            bundleOf(Pair("ru.goulash.sytyikorol.edit_address.result_key", true))
        )
        dismiss()
    }

    override fun showEvent(event: AddressesEvent) {
        when (event) {
            // A single space is a non-empty error, so the layout enters its error state without
            // showing a message; the field's text watcher clears it on the next edit.
            AddressesEvent.FlatError -> binding.editAddressForm.editAddressApartmentTil.error = " "
            AddressesEvent.HouseError -> binding.editAddressForm.editAddressFlatTil.error = " "
        }
    }

    companion object {

        /**
         * The address is stored under the key that both providePresenter and bindViews read.
         * bundleOf accepts it only if Address is a type a Bundle can hold, such as Parcelable or
         * Serializable.
         */
        fun newInstance(address: Address): EditAddressesDialog {
            val fragment = EditAddressesDialog()
            fragment.arguments = bundleOf(Pair("ru.goulash.sytyikorol.ADDRESSES", address))
            return fragment
        }

    }

}
