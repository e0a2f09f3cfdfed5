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
import og.DeliveryInfo2
import ru.goulash.sytyikorol.R
import ru.obterel.android.presenter.EditAddressesPresenter
import sh.BaseDialogFragment
import sh.viewBinding
import ih.hide
import ih.show
import ag.AppComponent
import yf.DialogEditAddressesBinding
import zh.RemoveAddressDialogFactory

class EditAddressesDialog : BaseDialogFragment(), EditAddressesView {

    @InjectPresenter
    lateinit var presenter: EditAddressesPresenter

    private val bindingDelegate = viewBinding(this, DialogEditAddressesBinding::bind)
    private val binding: DialogEditAddressesBinding by bindingDelegate

    override val layoutId: Int
        get() = R.layout.dialog_edit_addresses

    @ProvidePresenter
    fun providePresenter(): EditAddressesPresenter {
        // Runs when Moxy needs a new presenter. A missing or mistyped argument passes null to
        // setModel.
        val addresses = arguments?.get("ru.goulash.sytyikorol.ADDRESSES") as? DeliveryInfo2
        presenter.setModel(addresses)
        return presenter
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        getComponent(AppComponent::class.java).inject(this)
        super.onCreate(savedInstanceState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindViews()
    }

    private fun bindViews() {
        val itemBinding = binding.c
        // Without the argument the method returns here, so no field is filled and neither save nor
        // remove gets a click listener.
        val info = arguments?.get("ru.goulash.sytyikorol.ADDRESSES") as? DeliveryInfo2 ?: return
        itemBinding.b.isChecked = info.isDefault()
        // Registered after the initial isChecked, so restoring the saved state does not call
        // presenter.setDefault.
        itemBinding.b.setOnCheckedChangeListener(::handleSelfCheckChanged)
        itemBinding.k.text = info.title()
        itemBinding.k.isEnabled = false
        // Appends a coloured asterisk to mark the field as required.
        itemBinding.j.hint = HtmlCompat.fromHtml(
            getString(R.string.address_house_hint) + "<font color=#FF8795>*</font>",
            HtmlCompat.FROM_HTML_MODE_LEGACY
        )
        // Initial text is set before the watcher is added, so prefilled values are not pushed to
        // the presenter. Only user edits are.
        itemBinding.o.setText(info.house())
        itemBinding.o.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                /* Empty */
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                presenter.setFlat(s.toString())
                // Clears the error that showFieldError sets on j for HouseError.
                itemBinding.j.isErrorEnabled = false
            }

            override fun afterTextChanged(s: Editable?) {
                /* Empty */
            }

        })
        itemBinding.g.hint = HtmlCompat.fromHtml(
            getString(R.string.address_apartment_hint) + "<font color=#FF8795>*</font>",
            HtmlCompat.FROM_HTML_MODE_LEGACY
        )
        // The placeholder flat value is not shown in the field
        if (info.flat() != "ч/д") {
            itemBinding.f.setText(info.flat())
        }
        itemBinding.f.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                /* Empty */
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                presenter.setStreet(s.toString())
                // Clears the error that showFieldError sets on g for FlatError.
                itemBinding.g.isErrorEnabled = false
            }

            override fun afterTextChanged(s: Editable?) {
                /* Empty */
            }

        })
        itemBinding.n.setText(info.entrance())
        itemBinding.n.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                /* Empty */
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                presenter.setLastName(s.toString())
            }

            override fun afterTextChanged(s: Editable?) {
                /* Empty */
            }

        })
        itemBinding.h.setText(info.floor())
        itemBinding.h.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                /* Empty */
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                presenter.setHouse(s.toString())
            }

            override fun afterTextChanged(s: Editable?) {
                /* Empty */
            }

        })
        itemBinding.c.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                /* Empty */
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                presenter.setFirstName(s.toString())
            }

            override fun afterTextChanged(s: Editable?) {
                /* Empty */
            }

        })
        binding.f.setOnClickListener(::handleSaveClick)
        // Hides the same views that handleSelfCheckChanged hides for a checked box. Keep the two
        // in step.
        if (info.isDefault()) {
            itemBinding.e.hide()
            itemBinding.i.hide()
            itemBinding.g.hide()
        }
        binding.e.setOnClickListener(::handleRemoveClick)
    }

    private fun handleSelfCheckChanged(buttonView: CompoundButton, isChecked: Boolean) {
        presenter.setDefault(isChecked)
        val itemBinding = binding.c
        when {
            isChecked -> {
                itemBinding.e.hide()
                itemBinding.i.hide()
                itemBinding.g.hide()
            }
            else -> {
                itemBinding.e.show()
                itemBinding.i.show()
                itemBinding.g.show()
            }
        }
    }

    private fun handleSaveClick(view: View) {
        presenter.saveAddress()
    }

    private fun handleRemoveClick(view: View) {
        showRemoveConfirmation()
    }

    private fun showRemoveConfirmation() {
        val dialogFragment = RemoveAddressDialogFactory.create()
        // Registered before the dialog is shown. Results for this key reach it only while this
        // dialog is at least started, and a new registration replaces the previous one.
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
        // A missing key reads as false, so deletion runs only on an explicit true.
        if (bundle.getBoolean("ru.goulash.sytyikorol.remove_address.result_key")) {
            presenter.deleteAddress()
        }
    }

    override fun returnResultAndClose() {
        // The result is set before dismiss so a listener on this request key receives true.
        setFragmentResult(
            "ru.goulash.sytyikorol.edit_address.request_key",
            bundleOf(Pair("ru.goulash.sytyikorol.edit_address.result_key", true))
        )
        dismiss()
    }

    override fun showFieldError(error: AddressesEvent) {
        when (error) {
            // A single-space message switches the field into its error state with no visible text.
            // The watchers clear it by disabling errors.
            AddressesEvent.FlatError -> binding.c.g.error = " "
            AddressesEvent.HouseError -> binding.c.j.error = " "
        }
    }

    companion object {

        fun newInstance(item: DeliveryInfo2): EditAddressesDialog {
            val fragment = EditAddressesDialog()
            // Stored under the key that providePresenter and bindViews read. bundleOf throws if
            // the type cannot go in a Bundle.
            val args = bundleOf(Pair("ru.goulash.sytyikorol.ADDRESSES", item))
            fragment.arguments = args
            return fragment
        }

    }

}
