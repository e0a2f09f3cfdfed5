/*
 * Collects card number, holder name, expiry date and CVC in a dialog and pushes every edit
 * straight to the presenter, which holds the form state. The presenter answers through
 * showFieldError, showTotalAmount and onCardSelected. onCardSelected hands the card to the caller
 * as a fragment result and closes the dialog. Injection must finish before super.onCreate, because
 * Moxy builds the presenter there through providePresenter, which needs the injected provider and
 * the public key from the arguments.
 */
package ru.obterel.android.feature.cart.confirmation.dialog.card

import android.os.Build
import android.os.Bundle
import android.os.LocaleList
import android.view.View
import androidx.core.os.bundleOf
import androidx.fragment.app.setFragmentResult
import base.BaseDialogFragment
import base.viewBinding
import zg.PaymentCard
import di.AddressesComponent
import di.ConfirmationComponent
import watchers.MaxLengthWatcher
import masking.MaskBuilder
import moxy.presenter.InjectPresenter
import moxy.presenter.ProvidePresenter
import kh.ChooseCardView
import eh.ValidationState
import ru.obterel.android.R
import ru.obterel.android.databinding.FragmentChooseCardBinding
import utils.PriceFormatter
import formatting.AppLocaleProvider
import inputmask.DateInputMaskImpl
import java.util.Locale
import javax.inject.Inject
import javax.inject.Provider
import ru.obterel.android.presenter.ChooseCardPresenter

class ChooseCardFragment : BaseDialogFragment(), ChooseCardView {

	companion object{
		/**
		 * The two strings go into the arguments bundle so they survive recreation;
		 * providePresenter reads the public key back under the same key literal, so the two must
		 * stay identical.
		 */
		fun create(publicKey : String, gateway: String) : ChooseCardFragment {
			val args = Bundle()
			args.putString("ru.goulash.sytyikorol.extra.PUBLIC_KEY", publicKey)
			args.putString("ru.goulash.sytyikorol.extra.GATEWAY", gateway)

			return ChooseCardFragment().apply {
				arguments = args
			}
		}
	}
	override val layoutId = R.layout.fragment_choose_card
	private val binding by viewBinding(FragmentChooseCardBinding::bind)
	/**
	 * Set in setupListeners before the expiry listener is attached, so the listener's non-null
	 * assertions hold once the view exists.
	 */
	private var expiryMask: DateInputMaskImpl? = null
	@Inject
	lateinit var presenterProvider: Provider<ChooseCardPresenter>
	@InjectPresenter
	lateinit var presenter: ChooseCardPresenter

	/**
	 * Moxy calls this only when it needs a new presenter; without the public-key argument the
	 * assertion throws, so the fragment must be built through create.
	 */
	@ProvidePresenter
	fun providePresenter() : ChooseCardPresenter{
		val presenter = presenterProvider.get()
		val key = requireArguments().getString("ru.goulash.sytyikorol.extra.PUBLIC_KEY")
		presenter.setPublicKey(key!!)
		return presenter
	}

	/**
	 * Injection runs before super.onCreate, where Moxy asks providePresenter, which builds the
	 * presenter from the injected provider.
	 */
	override fun onCreate(savedInstanceState: Bundle?) {
		// Injects from whichever component the host offers, preferring the confirmation graph;
		// both must be able to inject this fragment.
		if (hasComponent(ConfirmationComponent::class.java)) {
			getComponent(ConfirmationComponent::class.java).inject(this)
		} else {
			getComponent(AddressesComponent::class.java).inject(this)
		}
		super.onCreate(savedInstanceState)
	}

	override fun onViewCreated(
		view: View,
		savedInstanceState: Bundle?
	) {
		super.onViewCreated(view, savedInstanceState)
		setupListeners()
	}

	private fun setupListeners() {
		binding.cardNumberInput.setFormatter(MaxLengthWatcher(19))
		binding.cardNumberInput.setOnTextChanged { text -> presenter.setCardNumber(text?.toString().orEmpty()) }
		// imeHintLocales exists only from API 24, so older devices keep the default keyboard
		// locale for the holder name.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			binding.holderInput.imeHintLocales = LocaleList(Locale.ENGLISH)
		}
		binding.holderInput.setOnTextChanged { text -> presenter.setHolderName(text?.toString().orEmpty()) }
		val dateMask = MaskBuilder.create(AppLocaleProvider.expiryDateFormat())
		// A non-lenient mask rejects input that does not fit the expiry format instead of
		// adjusting it.
		dateMask.setLenient(false)
		expiryMask = DateInputMaskImpl(dateMask)

		binding.expiryInput.setFormatter(expiryMask)
		binding.expiryInput.setOnTextChanged {
			// The presenter receives the mask's formatted text rather than the raw callback text.
			presenter.setExpDate(expiryMask!!.formatted().toString())
			// A complete expiry date ("MM/YY") moves focus on to the CVC field
			if (expiryMask!!.formatted().toString().length == 5) {
				binding.cvcInput.requestInputFocus()
			}
		}
		binding.cvcInput.setOnTextChanged {
			text -> presenter.setCvv(text?.toString().orEmpty())
		}
		binding.saveCardSwitch.setOnCheckedChangeListener { _, isOn ->
			presenter.setSaveCard(isOn)
		}
		// The outcome of pay comes back asynchronously as showFieldError or onCardSelected.
		binding.payButton.setOnClickListener { presenter.pay() }
	}

	override fun showFieldError(state: ValidationState) {
		// Number and expiry errors choose between a primary and a secondary message; holder and
		// CVC errors always use the primary one.
		when(state){
			is ValidationState.NumberError -> {
				binding.cardNumberInput.setErrorVisible(true)
				binding.cardNumberInput.setTextError(getString(if (state.isPrimary()) state.primaryMessageRes() else state.secondaryMessageRes()))
			}
			is ValidationState.HolderError -> {
				binding.holderInput.setTextError(getString(state.primaryMessageRes()))
				binding.holderInput.setErrorVisible(true)
			}
			is ValidationState.ExpiryError -> {
				binding.expiryInput.setTextError(getString(if (state.isPrimary()) state.primaryMessageRes() else state.secondaryMessageRes()))
				binding.expiryInput.setErrorVisible(true)
			}
			is ValidationState.CvcError -> {
				binding.cvcInput.setTextError(getString(state.primaryMessageRes()))
				binding.cvcInput.setErrorVisible(true)
			}
		}
	}

	override fun onCardSelected(paymentCard: PaymentCard) {
		// The request key and bundle key form the contract with whoever listens for this result.
		setFragmentResult("ru.goulash.sytyikorol.CHOOSE_CARD_DIALOG", bundleOf("ru.goulash.sytyikorol.CHOOSE_CARD" to paymentCard))
		dismiss()
	}

	override fun showTotalAmount(totalAmountClean: Float) {
		binding.payButton.text = getString(R.string.pay_price, PriceFormatter.formatPrice(totalAmountClean))
	}
}
