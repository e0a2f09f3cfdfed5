/*
 * Shows an edit form for one Address passed in the arguments, and forwards each field change, the
 * apartment switch, and the save and remove clicks to EditAddressesPresenter. The presenter is
 * built in providePresenter from the same argument that bindData reads to fill the form, so both
 * start from one Address. Removal first asks for confirmation in a child dialog, whose result
 * comes back through the child fragment manager. After a save, the presenter calls onAddressSaved,
 * which sends a result to the parent under the edit-address request key and closes the dialog.
 */
package ru.obterel.android.feature.burger.address.dialog.edit

import model.Address
import android.os.Bundle
import android.view.View
import androidx.core.os.bundleOf
import androidx.core.text.HtmlCompat
import androidx.fragment.app.setFragmentResult
import base.BaseDialogFragment
import base.viewBinding
import ru.obterel.android.databinding.DialogEditAddressesBinding
import di.AddressesComponent
import editaddress.EditAddressesView
import moxy.presenter.InjectPresenter
import moxy.presenter.ProvidePresenter
import zh.RemoveAddressDialogFactory
import javax.inject.Inject
import javax.inject.Provider
import ru.obterel.android.R
import extensions.hide
import extensions.show

class EditAddressesDialog : BaseDialogFragment(), EditAddressesView {
    override val layoutId: Int
        get() = R.layout.dialog_edit_addresses

    val dialogStyle: Int = 0

    @InjectPresenter
    lateinit var presenter: EditAddressesPresenter

    @Inject
    lateinit var presenterProvider: Provider<EditAddressesPresenter>

    private val binding: DialogEditAddressesBinding by viewBinding(DialogEditAddressesBinding::bind)

    override fun onCreate(savedInstanceState: Bundle?) {
        // The presenter provider is injected before super.onCreate, because the base class may
        // call providePresenter, which reads it.
        getComponent(AddressesComponent::class.java).inject(this)
        super.onCreate(savedInstanceState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindData()
    }

    @ProvidePresenter
    fun providePresenter(): EditAddressesPresenter {
        // This is null if the argument is missing or is not an Address, and setAddress then
        // receives null.
        val item = arguments?.get("ru.goulash.sytyikorol.ADDRESSES") as? Address
        val presenter = presenterProvider.get()
        presenter.setAddress(item)
        return presenter
    }

    private fun bindData() {
        val addressForm = binding.editAddressForm
        val item = arguments?.get("ru.goulash.sytyikorol.ADDRESSES") as? Address
        // If the argument is missing or is not an Address, nothing below runs: the fields stay
        // empty and neither the save button nor the remove button gets a listener.
        item?.let {
            // isChecked is set before the listener is attached, so the initial value is not
            // reported to the presenter.
            addressForm.editAddressTypeSwitch.apply {
                isChecked = item.isApartment
                // Turning the switch on shows the entrance, floor and apartment fields; turning it
                // off hides them and also sends the building field's current text to
                // onHouseChanged.
                setOnCheckedChangeListener { _, isChecked ->
                    presenter.onApartmentChanged(isChecked)
                    if (isChecked) {
                        addressForm.editAddressEntranceTil.show()
                        addressForm.editAddressFloorTil.show()
                        addressForm.editAddressApartmentTil.show()
                    } else {
                        addressForm.editAddressEntranceTil.hide()
                        addressForm.editAddressFloorTil.hide()
                        addressForm.editAddressApartmentTil.hide()
                        presenter.onHouseChanged(addressForm.editAddressFlatTil.text.toString())
                    }
                }
            }
            addressForm.editAddressCityTil.apply {
                setText(item.city)
                // The city is shown but locked, and it gets no text listener, so the presenter
                // never receives a city change.
                isEnabled = false
            }
            addressForm.editAddressStreetTil.apply {
                hint = HtmlCompat.fromHtml(
                    getString(R.string.text_input_street) + "<font color=#FF8795>*</font>",
                    HtmlCompat.FROM_HTML_MODE_LEGACY
                )
                // Each field's text is set before its change listener is attached, so prefilling
                // the form does not report a change to the presenter.
                setText(item.street)
                setOnTextChanged { text, _, _, _ -> presenter.onStreetChanged(text.toString()) }
            }
            addressForm.editAddressFlatTil.apply {
                hint = HtmlCompat.fromHtml(
                    getString(R.string.text_input_building) + "<font color=#FF8795>*</font>",
                    HtmlCompat.FROM_HTML_MODE_LEGACY
                )
                // the "ч/д" placeholder value is not shown in the field
                if (item.house != "ч/д") {
                    setText(item.house)
                }
                setOnTextChanged { text, _, _, _ -> presenter.onHouseChanged(text.toString()) }
            }
            addressForm.editAddressEntranceTil.apply {
                setText(item.entrance)
                setOnTextChanged { text, _, _, _ -> presenter.onEntranceChanged(text.toString()) }
            }
            addressForm.editAddressFloorTil.apply {
                setText(item.floor)
                setOnTextChanged { text, _, _, _ -> presenter.onFloorChanged(text.toString()) }
            }
            addressForm.editAddressApartmentTil.apply {
                setText(item.flat)
                setOnTextChanged { text, _, _, _ -> presenter.onFlatChanged(text.toString()) }
            }
            binding.editAddressSaveButton.setOnClickListener {
                presenter.onSaveClick()
            }
            // The extra fields are only shown here for apartments; otherwise their visibility
            // stays as the layout defines it until the switch changes.
            if (item.isApartment) {
                addressForm.editAddressEntranceTil.show()
                addressForm.editAddressFloorTil.show()
                addressForm.editAddressApartmentTil.show()
            }
            binding.editAddressRemoveButton.setOnClickListener {
                showRemoveDialog()
            }
        }
    }

    private fun showRemoveDialog() {
        val dialog = RemoveAddressDialogFactory.create()
        // Setting a listener for the same request key replaces the earlier one, so repeated remove
        // clicks do not stack callbacks. Tying the listener to this fragment's lifecycle stops
        // delivery once the fragment is destroyed.
        childFragmentManager.setFragmentResultListener(
            "ru.goulash.sytyikorol.remove_address.request_key",
            this
        ) { _, bundle ->
            val result = bundle.getBoolean("ru.goulash.sytyikorol.remove_address.result_key")
            // A missing result key reads as false, so only an explicit true confirms removal.
            if (result) {
                presenter.onRemoveConfirmed()
            }
        }
        dialog.show(childFragmentManager, "RemoveAddressDialog")
    }

    override fun onAddressSaved() {
        // The result is set before dismiss, so the parent's listener receives true under this
        // request key.
        setFragmentResult(
            "ru.goulash.sytyikorol.edit_address.request_key",
            bundleOf("ru.goulash.sytyikorol.edit_address.result_key" to true)
        )
        dismiss()
    }

    /**
     * This only marks the matching field as having an error; nothing here clears the error state
     * again.
     */
    override fun showError(error: EditAddressError) {
        when (error) {
            EditAddressError.HouseError -> binding.editAddressForm.editAddressFlatTil.setErrorState(true)
            EditAddressError.StreetError -> binding.editAddressForm.editAddressStreetTil.setErrorState(true)
        }
    }

    companion object {
        /**
         * bundleOf throws IllegalArgumentException if Address is neither Parcelable nor
         * Serializable. The key must match the one read in providePresenter and bindData.
         */
        fun newInstance(item: Address) =
            EditAddressesDialog().apply {
                arguments = bundleOf(
                    "ru.goulash.sytyikorol.ADDRESSES" to item
                )
            }
    }
}
