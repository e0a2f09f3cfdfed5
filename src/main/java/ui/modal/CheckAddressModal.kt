/*
 * Shows an address back to the user for confirmation and reports the answer through the fragment
 * result API under REQUEST_KEY. newInstance packs the street, building number and delivery mode
 * into the arguments. onCreate reads them back into fields, and onViewCreated renders them and
 * wires the buttons. Confirm posts true under RESULT_KEY and dismisses. Decline posts false and
 * calls dismissSilently. onDismiss also posts true whenever it runs.
 */
package ui.modal

import base.BaseModalFragment
import base.viewBinding
import ru.obterel.android.databinding.ModalCheckAddressBinding
import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import androidx.fragment.app.setFragmentResult
import ru.obterel.android.R

/**
 * Модальное окно для проверки заданного адреса
 */
class CheckAddressModal : BaseModalFragment() {

    private val bindingDelegate = viewBinding(ModalCheckAddressBinding::bind)
    private val binding by bindingDelegate

    private var street: String? = null
    private var buildNumber: String? = null
    private var isSelfDelivery: Boolean = false

    override fun getLayoutId(): Int {
        return R.layout.modal_check_address
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Without arguments, street and buildNumber stay null and isSelfDelivery stays false.
        val arguments = arguments
        if (arguments != null) {
            this.street = arguments.getString(KEY_ADDRESS_STREET)
            this.buildNumber = arguments.getString(KEY_ADDRESS_BUILD_NUMBER)
            this.isSelfDelivery = arguments.getBoolean(KEY_IS_SELF_DELIVERY)
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        setFragmentResult(
            REQUEST_KEY, Bundle().apply {
                putBoolean(RESULT_KEY, true)
            }
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // With no street, the label keeps its layout text, and a building number on its own is
        // never shown.
        street?.apply {
            // For example, street "Lenina" with building "12" gives "Lenina 12", while a null or
            // empty building number gives just "Lenina".
            binding.checkAddressText.text =
                StringBuilder(this).apply {
                    if (!buildNumber.isNullOrEmpty()){
                        append(" ")
                        append(buildNumber)
                    }
                }.toString()
        }

        bindDeliveryType(isSelfDelivery)

        binding.checkAddressConfirm.setOnClickListener(::onConfirmClick)
        binding.checkAddressDecline.setOnClickListener(::onDeclineClick)
    }

    private fun bindDeliveryType(isSelfDelivery: Boolean) {
        // Only the title differs between the two modes; the rest of the layout is the same.
        binding.checkAddressTitle.setText(if (isSelfDelivery) R.string.from_you_address_delivery else R.string.to_you_address_delivery)
    }

    private fun onConfirmClick(v: View) {
        // The result is posted before dismissing, while the fragment is still attached to its
        // parent fragment manager.
        setFragmentResult(REQUEST_KEY, Bundle().apply {
            putBoolean(RESULT_KEY, true)
        })
        dismiss()
    }

    private fun onDeclineClick(v: View) {
        // The false result is posted first, and only then does the modal close through
        // dismissSilently instead of dismiss.
        setFragmentResult(REQUEST_KEY, Bundle().apply {
            putBoolean(RESULT_KEY, false)
        })
        dismissSilently()
    }

    companion object CheckAddressModalFactory {

        /**
         * Listeners register on REQUEST_KEY and read a Boolean under RESULT_KEY: true for confirm
         * and for onDismiss, false for decline.
         */
        const val RESULT_KEY: String =
            "ru.goulash.sytyikorol.CheckAddressModal.RESULT_KEY"
        const val REQUEST_KEY: String =
            "ru.goulash.sytyikorol.CheckAddressModal.REQUEST_KEY"

        private const val KEY_ADDRESS_STREET: String =
            "ru.goulash.sytyikorol.CheckAddressModal.ADDRESS_STREET"

        private const val KEY_ADDRESS_BUILD_NUMBER: String =
            "ru.goulash.sytyikorol.CheckAddressModal.ADDRESS_BUILD_NUMBER"

        private const val KEY_IS_SELF_DELIVERY: String =
            "ru.goulash.sytyikorol.CheckAddressModal.IS_SELF_DELIVERY"

        /**
         * All three values are non-null here, so the nullable reads in onCreate only see null when
         * the fragment was built without this factory.
         */
        fun newInstance(
            addressStreet: String,
            addressNumberBuild: String,
            isSelfDelivery: Boolean
        ): CheckAddressModal =
            CheckAddressModal().apply {
                arguments = Bundle().apply {
                    putString(KEY_ADDRESS_STREET, addressStreet)
                    putString(KEY_ADDRESS_BUILD_NUMBER, addressNumberBuild)
                    putBoolean(KEY_IS_SELF_DELIVERY, isSelfDelivery)
                }
            }
    }
}
