/*
 * Shows a dialog where the user confirms a delivery address and fills in its details (flat,
 * intercom, entrance, floor, comment, private house). `newInstance` stores the `AddressModel` in
 * the arguments. `providePresenter` hands it to the presenter, and `setupForm` uses it to pre-fill
 * the form. Each field edit is passed to the presenter. The presenter answers through the view
 * methods (`showAddress`, `clearAddressDetails`, `showError`, `applyLocale`, `close`). Analytics
 * events are logged for taps on the inputs.
 */
package ru.obterel.android.feature.cart.confirmation.dialog.address

import ru.obterel.android.databinding.AddressFormBinding
import ru.obterel.android.databinding.DialogAddressDetailsBinding

import viewbinding.FragmentBindingUtils

import android.os.Bundle
import android.view.View
import android.widget.Toast

import androidx.core.os.bundleOf

import di.DialogComponent

import dialogs.BaseDialog

import entity.AddressModel

import javax.inject.Inject

import moxy.presenter.InjectPresenter
import moxy.presenter.ProvidePresenter

import ru.obterel.android.R
import ru.obterel.android.feature.burger.address.dialog.edit.ChangingAddressAction
import ru.obterel.android.view.base.FragmentViewBindingDelegate

import util.Country

import analytics.AnalyticsEvent

import extensions.ToastHelper
import utils.DpUtils

import views.AddressesConfirmationView

class AddressesConfirmationDialog : BaseDialog(), AddressesConfirmationView {

    private val bindingDelegate: FragmentViewBindingDelegate<DialogAddressDetailsBinding> =
        FragmentBindingUtils.viewBinding(this, DialogAddressDetailsBinding::bind)

    private val binding by bindingDelegate

    @Inject
    @InjectPresenter
    lateinit var presenter: AddressesConfirmationPresenter

    override fun layoutId(): Int = R.layout.dialog_address_details

    override fun onCreate(savedInstanceState: Bundle?) {
        // `providePresenter` returns the injected field, so injection has to happen before the
        // base class asks for the presenter; doing it ahead of `super.onCreate` ensures that.
        component(DialogComponent::class.java).inject(this)
        super.onCreate(savedInstanceState)
    }

    override fun onResume() {
        super.onResume()
        // The presenter is told on every resume, not only the first one.
        presenter.onViewResumed()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupForm()
    }

    @ProvidePresenter
    fun providePresenter(): AddressesConfirmationPresenter {
        // A missing or non-`AddressModel` argument reaches the presenter as null through the safe
        // cast.
        presenter.setAddress(
            arguments?.get(EXTRA_ADDRESS) as? AddressModel
        )

        return presenter
    }

    /**
     * A null or empty description hides the subtitle; this method never makes it visible again.
     */
    override fun showAddress(address: AddressModel) = with(binding) {
        title.setText(address.displayName)
        if (address.description?.isNotEmpty() == true) {
            subtitle.setText(address.description)
        } else {
            DpUtils.gone(subtitle)
        }
    }

    /**
     * Once `setupForm` has attached its text listeners, each reset here also sends an empty string
     * to the matching presenter setter.
     */
    override fun clearAddressDetails() = with(binding.addressForm) {
        editAddressIntercomTil.setText("")
        editAddressFlatTil.setText("")
        editAddressEntranceTil.setText("")
        editAddressFloorTil.setText("")
    }

    override fun close() {
        dismiss()
    }

    /**
     * Only the empty-flat error is shown, as a toast and an error state on the flat field; any
     * other action is ignored.
     */
    override fun showError(error: ChangingAddressAction) {
        if (error == ChangingAddressAction.ChangeFlatActionException) {
            ToastHelper
                .showToast(this, R.string.burger_change_address_empty_flat_error, Toast.LENGTH_SHORT)
            binding.addressForm.editAddressFlatTil.setErrorState(true)
        }
    }

    /**
     * For AE the private-house switch, `textView` and the four detail fields are hidden; other
     * countries leave visibility as it is.
     */
    override fun applyLocale(locale: Country) = with(binding.addressForm) {
        if (locale == Country.AE) {
            DpUtils.gone(deliveryToPrivateHouse)
            DpUtils.gone(textView)
            DpUtils.gone(editAddressFlatTil)
            DpUtils.gone(editAddressIntercomTil)
            DpUtils.gone(editAddressEntranceTil)
            DpUtils.gone(editAddressFloorTil)
        }
    }

    private fun onEditAddressClick(view: View) {
        analytics().logEvent(AnalyticsEvent.EDIT_ADDRESS_INFO)
        presenter.onEditAddressClicked()
    }

    private fun onFlatInputClick(view: View) {
        analytics().logEvent(AnalyticsEvent.INPUT_FLAT)
    }

    private fun onIntercomInputClick(view: View) {
        analytics().logEvent(AnalyticsEvent.INPUT_INTERCOM)
    }

    private fun onEntranceInputClick(view: View) {
        analytics().logEvent(AnalyticsEvent.INPUT_ENTRANCE)
    }

    private fun onFloorInputClick(view: View) {
        analytics().logEvent(AnalyticsEvent.INPUT_FLOOR)
    }

    private fun onCommentInputClick(view: View) {
        analytics().logEvent(AnalyticsEvent.INPUT_COMMENT_ADDRESS)
    }

    private fun onPrivateHouseClick(view: View) {
        analytics().logEvent(AnalyticsEvent.SWITCH_PRIVATE_HOUSE)
    }

    private fun onNoOpClick(view: View) {
        // no-op
    }

    /**
     * Without an `AddressModel` argument nothing is pre-filled and no listener is attached,
     * including the edit-address button.
     */
    private fun setupForm() {
        val address: AddressModel =
            arguments?.get(EXTRA_ADDRESS) as? AddressModel
                ?: return

        with(binding.addressForm) form@{
            with(deliveryToPrivateHouse) {
                // The checked state is set before the change listener is attached, so the initial
                // value does not call `presenter.setPrivateHouse`.
                isChecked = address.isPrivateHouse
                setOnCheckedChangeListener { _, isChecked ->
                    onPrivateHouseChanged(this@form, isChecked)
                }
                setOnClickListener { view -> onPrivateHouseClick(view) }
            }
            editAddressFlatTil.setText(address.flat)
            if (address.flat != "ч/д") {
                editAddressFlatTil.setText(address.flat)
            }
            // Text listeners are attached after the pre-fill, so the initial values are not sent
            // back to the presenter.
            with(editAddressFlatTil) {
                doOnTextChanged { text: CharSequence?, start, before, count ->
                    presenter.setFlat(text.toString())
                }
                setOnClickListener { view -> onFlatInputClick(view) }
            }
            with(editAddressIntercomTil) {
                setText(address.intercom)
                doOnTextChanged { text: CharSequence?, start, before, count ->
                    presenter.setIntercom(text.toString())
                }
                setOnClickListener { view -> onIntercomInputClick(view) }
            }
            with(editAddressEntranceTil) {
                setText(address.entrance)
                doOnTextChanged { text: CharSequence?, start, before, count ->
                    presenter.setEntrance(text.toString())
                }
                setOnClickListener { view -> onEntranceInputClick(view) }
            }
            with(editAddressFloorTil) {
                setText(address.floor)
                doOnTextChanged { text: CharSequence?, start, before, count ->
                    presenter.setFloor(text.toString())
                }
                setOnClickListener { view -> onFloorInputClick(view) }
            }
            with(editAddressCommentTil) {
                setText(address.comment)
                doOnTextChanged { text: CharSequence?, start, before, count ->
                    presenter.setComment(text.toString())
                }
                setOnClickListener { view -> onCommentInputClick(view) }
            }
        }

        binding.editAddressButton.setOnClickListener { view -> onEditAddressClick(view) }
        // Applies the initial private-house visibility by hand, because the change listener was
        // not fired for the initial value.
        if (address.isPrivateHouse) {
            DpUtils.gone(binding.addressForm.editAddressEntranceTil)
            DpUtils.gone(binding.addressForm.editAddressFloorTil)
            DpUtils.gone(binding.addressForm.editAddressIntercomTil)
            DpUtils.gone(binding.addressForm.editAddressFlatTil)
        }

        binding.title.text = address.displayName
        binding.title.setOnClickListener { view -> onNoOpClick(view) }

        with(binding.subtitle) {
            text = address.description
        }
    }

    /**
     * Updates the presenter first, then hides or shows the flat, intercom, entrance and floor
     * fields together; the comment field stays visible.
     */
    private fun onPrivateHouseChanged(binding: AddressFormBinding, isChecked: Boolean) {
        presenter.setPrivateHouse(isChecked)
        if (isChecked) {
            DpUtils.gone(binding.editAddressEntranceTil)
            DpUtils.gone(binding.editAddressFloorTil)
            DpUtils.gone(binding.editAddressFlatTil)
            DpUtils.gone(binding.editAddressIntercomTil)
        } else {
            DpUtils.visible(binding.editAddressEntranceTil)
            DpUtils.visible(binding.editAddressFloorTil)
            DpUtils.visible(binding.editAddressFlatTil)
            DpUtils.visible(binding.editAddressIntercomTil)
        }
    }

    companion object {

        /**
         * The address goes into the arguments so that `providePresenter` and `setupForm` can both
         * read it back; `bundleOf` throws for value types a Bundle cannot hold.
         */
        fun newInstance(address: AddressModel): AddressesConfirmationDialog =
            AddressesConfirmationDialog().apply {
                arguments = bundleOf(
                    EXTRA_ADDRESS to address
                )
            }

        private const val EXTRA_ADDRESS =
            "ru.goulash.sytyikorol.addresses_confirmation_dialog.extra_addresses"
    }
}
