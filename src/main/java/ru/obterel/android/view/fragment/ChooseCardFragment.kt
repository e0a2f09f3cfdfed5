/*
 * Runs a card-entry dialog in which the card number, holder name, expiry date and CVV fields each
 * push their current text to ChooseCardPresenter on every edit and clear that field's error. The
 * presenter validates the input and answers through the ChooseCardView callbacks: it shows field
 * errors, puts the total on the pay button or hands back a chosen card. The presenter gets the
 * public key from the fragment arguments when Moxy creates it, so the fragment must be built
 * through newInstance. A chosen card leaves as a fragment result under CHOOSE_CARD_KEY, and then
 * the dialog dismisses itself.
 */
package ru.obterel.android.view.fragment

import android.os.Build
import android.os.Bundle
import android.os.LocaleList
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import androidx.core.os.bundleOf
import androidx.fragment.app.setFragmentResult
import base.BaseDialogFragment
import base.viewBinding
import formatting.AppLocaleProvider
import utils.PriceFormatter
import di.AppComponent
import di.ChooseCardInjector
import inputmask.DateInputMask
import inputmask.DateInputMaskImpl
import java.util.Locale
import masking.MaskBuilder
import moxy.presenter.InjectPresenter
import moxy.presenter.ProvidePresenter
import zg.PaymentCard
import ru.goulash.sytyikorol.R
import ru.obterel.android.databinding.FragmentChooseCardBinding
import ru.obterel.android.presenter.ChooseCardPresenter
import eh.ValidationState
import kh.ChooseCardView
import javax.inject.Inject
import javax.inject.Provider
import watchers.MaxLengthWatcher

class ChooseCardFragment : BaseDialogFragment(), ChooseCardView {
    private val binding by viewBinding(FragmentChooseCardBinding::bind)

    /**
     * Set once in setupViews before the expiry watcher is added, so the later non-null assertions
     * rely on that order.
     */
    private var dateMask: DateInputMask? = null

    @Inject
    lateinit var presenterProvider: Provider<ChooseCardPresenter>

    @InjectPresenter
    lateinit var presenter: ChooseCardPresenter

    @ProvidePresenter
    fun providePresenter() =
        presenterProvider.get().also { it.setPublicKey(requireArguments().getString(KEY_PUBLIC_KEY)!!) }

    override val layoutId: Int
        get() = R.layout.fragment_choose_card

    override fun onCreate(savedInstanceState: Bundle?) {
        // A dedicated ChooseCardInjector wins when the host has one, and AppComponent is used
        // otherwise. Injection runs before super.onCreate, so presenterProvider is already set
        // when the base class's onCreate runs.
        if (hasComponent(ChooseCardInjector::class.java)) {
            getComponent(ChooseCardInjector::class.java).inject(this)
        } else {
            getComponent(AppComponent::class.java).inject(this)
        }
        super.onCreate(savedInstanceState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews()
    }

    private fun setupViews() {
        binding.cardNumberET.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable?) {
                val number = editable?.toString() ?: ""
                // Sends the whole field text on each change, or an empty string when the Editable
                // is null.
                presenter.setCardNumber(number)
                // Any edit removes the error shown for this field until the presenter reports a
                // new one.
                binding.cardNumberTIL.isErrorEnabled = false
            }

            override fun beforeTextChanged(sequence: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(sequence: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })

        // hint locales was introduced in Android N
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Asks the keyboard for English input, and only on API levels that support hint
            // locales.
            binding.cardholderNameET.setImeHintLocales(LocaleList(Locale.ENGLISH))
        }

        binding.cardholderNameET.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable?) {
                val holderName = editable?.toString() ?: ""
                presenter.setHolderName(holderName)
                binding.cardholderNameTIL.isErrorEnabled = false
            }

            override fun beforeTextChanged(sequence: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(sequence: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })

        // The mask pattern comes from the locale-provided expiry format and is set to lenient
        // before the mask is installed on the expiry field.
        val maskBuilder = MaskBuilder.create(AppLocaleProvider.expiryDateFormat())
        maskBuilder.setLenient(true)
        dateMask = DateInputMaskImpl(maskBuilder)
        dateMask!!.install(binding.cardDateMonthYearET)
        binding.cardDateMonthYearET.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable?) {
                // The presenter gets the mask's formatted text, not the raw Editable.
                presenter.setExpDate(dateMask!!.formatted().toString())
                // a complete MM/YY date moves the focus on to the CVV field
                if (dateMask!!.formatted().toString().length == 5) {
                    binding.cardCvvET.requestFocus()
                }
                binding.cardDateMonthYearTIL.isErrorEnabled = false
            }

            override fun beforeTextChanged(sequence: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(sequence: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })

        binding.cardCvvET.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable?) {
                // An empty string stands in for a null Editable, the same as in the other field
                // watchers.
                presenter.setCvv(editable?.toString() ?: "")
                binding.cardCvvTIL.isErrorEnabled = false
            }

            override fun beforeTextChanged(sequence: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(sequence: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })

        // A second watcher on the card-number field, built with 19; it and the presenter watcher
        // both run on every edit.
        binding.cardNumberET.addTextChangedListener(MaxLengthWatcher(19))

        binding.saveCardCB.setOnCheckedChangeListener { _, isChecked ->
            presenter.setSaveCard(isChecked)
        }
        binding.payButton.setOnClickListener {
            // This fragment does no checking itself; the outcome comes back through showFieldError
            // or onCardSelected.
            presenter.pay()
        }
    }

    override fun showFieldError(state: ValidationState) {
        // Each state subtype is tied to one field: CvcError to CVV, ExpiryError to expiry date,
        // HolderError to holder name and NumberError to card number. ExpiryError and NumberError
        // choose the primary or secondary message through isPrimary().
        when (state) {
            is ValidationState.CvcError -> {
                binding.cardCvvTIL.isErrorEnabled = true
                // CvcError and HolderError have no secondary message, so only the primary one is
                // ever shown for them.
                binding.cardCvvTIL.error = getString(state.primaryMessageRes())
            }
            is ValidationState.ExpiryError -> {
                binding.cardDateMonthYearTIL.isErrorEnabled = true
                binding.cardDateMonthYearTIL.error = when(state.isPrimary()) {
                    true -> getString(state.primaryMessageRes())
                    else -> getString(state.secondaryMessageRes())
                }
            }
            is ValidationState.HolderError -> {
                binding.cardholderNameTIL.isErrorEnabled = true
                binding.cardholderNameTIL.error = getString(state.primaryMessageRes())
            }
            is ValidationState.NumberError -> {
                binding.cardNumberTIL.isErrorEnabled = true
                binding.cardNumberTIL.error = when(state.isPrimary()) {
                    true -> getString(state.primaryMessageRes())
                    else -> getString(state.secondaryMessageRes())
                }
            }
        }
    }

    override fun showTotalAmount(totalAmount: Float) {
        // The amount is formatted by PriceFormatter and placed into the button's string resource.
        binding.payButton.text = getString(R.string.cart_send_button_with_price, PriceFormatter.formatPrice(totalAmount))
    }

    override fun onCardSelected(paymentCard: PaymentCard) {
        // The card is put in a Bundle under CHOOSE_CARD_EXTRA, so bundleOf throws if PaymentCard
        // is not a type a Bundle can hold. The result is set before dismiss, so a listener
        // registered on CHOOSE_CARD_KEY receives it.
        setFragmentResult(CHOOSE_CARD_KEY, bundleOf(CHOOSE_CARD_EXTRA to paymentCard))
        dismiss()
    }

    companion object Factory {
        const val KEY_PUBLIC_KEY = "ru.goulash.sytyikorol.extra.PUBLIC_KEY"
        const val KEY_GATEWAY = "ru.goulash.sytyikorol.extra.GATEWAY"
        const val CHOOSE_CARD_KEY = "ru.goulash.sytyikorol.CHOOSE_CARD_DIALOG"
        const val CHOOSE_CARD_EXTRA = "ru.goulash.sytyikorol.CHOOSE_CARD"

        /**
         * Both values are stored as strings in the arguments, and providePresenter later reads the
         * public key from them.
         */
        fun newInstance(publicKey: String, gateway: String) =
            ChooseCardFragment().apply {
                arguments = Bundle().apply {
                    putString(KEY_PUBLIC_KEY, publicKey)
                    putString(KEY_GATEWAY, gateway)
                }
            }
    }
}
