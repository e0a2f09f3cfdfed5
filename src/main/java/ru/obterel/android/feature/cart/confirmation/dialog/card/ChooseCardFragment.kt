package ru.obterel.android.feature.cart.confirmation.dialog.card

import android.os.Build
import android.os.Bundle
import android.os.LocaleList
import android.view.View
import androidx.core.os.bundleOf
import androidx.fragment.app.setFragmentResult
import base.BaseDialogFragment
import base.viewBinding
import cards.PaymentCard
import di.AddressesComponent
import di.ConfirmationComponent
import input.MaxLengthFilter
import mask.SpannableTextFormatter
import moxy.presenter.InjectPresenter
import moxy.presenter.ProvidePresenter
import payment.ChooseCardView
import ru.obterel.android.R
import ru.obterel.android.databinding.FragmentChooseCardBinding
import utils.PriceFormatter
import utils.ValidationRules
import watcher.ExpiryMask
import watcher.ExpiryMaskWatcher
import java.util.Locale

class ChooseCardFragment : BaseDialogFragment(), ChooseCardView {

	companion object{
		/**
		 * Both values are stored as fragment arguments so they survive re-creation; the public key
		 * is read back in providePresenter.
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
	override fun layoutId(): Int? = R.layout.fragment_choose_card
	private val binding by viewBinding(FragmentChooseCardBinding::bind)
	private var expiryMask: ExpiryMask? = null
	@InjectPresenter
	lateinit var presenter: ChooseCardPresenter

	@ProvidePresenter
	fun providePresenter() : ChooseCardPresenter{
		// The public key argument must be present (set by create); if it is missing, the !! throws
		// while the presenter is being provided.
		val key = requireArguments().getString("ru.goulash.sytyikorol.extra.PUBLIC_KEY")
		presenter.setPublicKey(key!!)
		return presenter
	}

	/**
	 * Injection runs before super.onCreate, so the lateinit presenter is already set when
	 * providePresenter returns it.
	 */
	override fun onCreate(savedInstanceState: Bundle?) {
		// Either component can host this dialog; when both are available, ConfirmationComponent
		// wins.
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
		binding.cardNumberInput.setFormatter(MaxLengthFilter(10))
		binding.cardNumberInput.setOnTextChanged { text -> presenter.onCardNumberChanged(text?.toString().orEmpty()) }
		// imeHintLocales exists only from API 24; older devices get no English keyboard hint for
		// the holder name.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			binding.holderInput.imeHintLocales = LocaleList(Locale.ENGLISH)
		}
		binding.holderInput.setOnTextChanged { text -> presenter.onHolderChanged(text?.toString().orEmpty()) }
		val calendar = SpannableTextFormatter.create(ValidationRules.expiryDatePattern())
		calendar.setStrictInput(true)
		// The watcher is kept so the text listener can read the masked value instead of the raw
		// field text.
		expiryMask = ExpiryMaskWatcher(calendar)

		binding.expiryInput.setFormatter(expiryMask)
		binding.expiryInput.setOnTextChanged {
			presenter.onExpiryChanged(expiryMask!!.value().toString())
			// A complete expiry date ("MM/YY") moves focus on to the CVC field
			if (expiryMask!!.value().toString().length == 5) {
				binding.cvcInput.requestInputFocus()
			}
		}
		binding.cvcInput.setOnTextChanged {
			text -> presenter.onCvcChanged(text?.toString().orEmpty())
		}
		binding.saveCardSwitch.setOnCheckedChangeListener { _, isOn ->
			presenter.onSaveCardChanged(isOn)
		}
		binding.payButton.setOnClickListener { presenter.onPayClicked() }
	}

	/**
	 * Each state only turns its own field's error on; errors already shown on other fields are
	 * left as they are.
	 */
	override fun showState(state: CardState) {
		when(state){
			is CardState.NumberError -> {
				binding.cardNumberInput.setErrorVisible(true)
				binding.cardNumberInput.setTextError(getString(if (state.useAlternate) state.messageRes else state.alternateMessageRes))
			}
			is CardState.HolderError -> {
				binding.holderInput.setTextError(getString(state.messageRes))
				binding.holderInput.setErrorVisible(true)
			}
			is CardState.ExpiryError -> {
				binding.expiryInput.setTextError(getString(if (state.useAlternate) state.messageRes else state.alternateMessageRes))
				binding.expiryInput.setErrorVisible(true)
			}
			is CardState.CvcError -> {
				binding.cvcInput.setTextError(getString(state.messageRes))
				binding.cvcInput.setErrorVisible(true)
			}
		}
	}

	override fun returnCard(paymentCard: PaymentCard) {
		// The card goes back under this request key, so only a listener registered for that key
		// receives it; the dialog closes right after.
		setFragmentResult("ru.goulash.sytyikorol.CHOOSE_CARD_DIALOG", bundleOf("ru.goulash.sytyikorol.CHOOSE_CARD" to paymentCard))
		dismiss()
	}

	override fun setTotalAmount(totalAmountClean: Float) {
		binding.payButton.text = getString(R.string.pay_price, PriceFormatter.formatPrice(totalAmountClean))
	}
}
