/*
 * Shows the amount to pay and lets the user pick one of the change options computed for it, or
 * skip. showChange fills a row of tabs from ChangeCalculator. Each tab, and the skip button, hands
 * a string to the presenter's selectChange and then disables the whole view so only one choice is
 * sent. sendResultAndDismiss posts the change request key that CartPaymentFragment waits on before
 * it returns its payment type.
 */
package ru.obterel.android.feature.cart.confirmation.dialog.payment

import base.BaseDialogFragment
import base.viewBinding
import di.CartComponent
import kh.CartChangeView
import cart.setEnabledRecursively
import android.os.Bundle
import android.view.View
import androidx.core.os.bundleOf
import androidx.fragment.app.setFragmentResult
import kotlin.math.roundToInt
import moxy.presenter.InjectPresenter
import moxy.presenter.ProvidePresenter
import ru.obterel.android.R
import ru.obterel.android.presenter.CartChangePresenter
import ru.obterel.android.databinding.DialogCartChangeRedesignBinding
import ru.obterel.android.view.component.design_system.GoulashTab
import utils.ChangeCalculator
import utils.PriceFormatter
import javax.inject.Inject
import javax.inject.Provider

class CartChangeRedesignDialog : BaseDialogFragment(), CartChangeView {

    companion object Factory {
        fun createInstance() = CartChangeRedesignDialog()
    }

    @Inject
    lateinit var presenterProvider: Provider<CartChangePresenter>

    @InjectPresenter
    lateinit var presenter: CartChangePresenter

    private val binding: DialogCartChangeRedesignBinding by viewBinding(DialogCartChangeRedesignBinding::bind)
    override val layoutId = R.layout.dialog_cart_change_redesign

    /**
     * The tab passes its own title, which is the option as text, to the callback, so the chosen
     * value reaches the presenter as a string. Disabling the root after the click blocks a second
     * selection while the presenter works.
     */
    private fun createTab(title: String, onClickEvent: (String) -> Unit): GoulashTab {
        return GoulashTab(requireContext()).apply {
            setText(title)
            setTabSize(GoulashTab.TabSize.S)
            setOnClickListener {
                onClickEvent.invoke(title)
                binding.root.setEnabledRecursively(false)
            }
        }
    }

    private fun setupListeners() = with(binding) {
        skipButton.setOnClickListener {
            // Skipping is sent as the value "0" through the same selectChange path that a tab
            // uses.
            presenter.selectChange(value = "0")
            binding.root.setEnabledRecursively(false)
        }
    }

    override fun sendResultAndDismiss() {
        // The bundle is empty because the listener in CartPaymentFragment only needs the signal,
        // not a value.
        setFragmentResult("ru.goulash.sytyikorolCart.Change.REQUEST.KEY", bundleOf())
        dismiss()
    }

    override fun showChange(amountClean: Float, banknotes: List<Int>?) {
        with(binding) {
            amountText.text = PriceFormatter.formatPrice(amountClean)
            // The amount is rounded to whole units before options are calculated, so 349.6 becomes
            // 350. A null banknotes list is passed through as it is.
            val changeOptions = ChangeCalculator.getChangeOptions(amountClean.roundToInt(), banknotes)

            changeOptions.forEach {
                banknotesContainer.addView(createTab(it.toString(), presenter::selectChange))
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // providePresenter builds the presenter from the injected provider, so injection must
        // come before super.onCreate asks for the presenter.
        getComponent(CartComponent::class.java).injectChangeDialog(this)
        super.onCreate(savedInstanceState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupListeners()
    }

    @ProvidePresenter
    fun providePresenter(): CartChangePresenter = presenterProvider.get()
}
