/*
 * Shows the cart total and a row of change chips and reports the picked change amount to the
 * presenter. The presenter drives it: showChange fills the price and chips, and
 * sendResultAndDismiss closes the dialog. Any pick, whether a chip or the no-change button, goes
 * to presenter.selectChange as a string and disables the whole layout so no second pick can be
 * made. The result goes out as an empty bundle, so the listener learns only that the step
 * finished.
 */
package ru.obterel.android.view.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import androidx.fragment.app.setFragmentResult

import com.google.android.material.chip.Chip

import androidx.core.os.bundleOf
import base.BaseDialogFragment
import base.viewBinding
import di.ChooseCardInjector
import cart.setEnabledRecursively
import kh.CartChangeView
import utils.ChangeCalculator
import gh.ColorPalette
import utils.PriceFormatter

import javax.inject.Inject
import javax.inject.Provider

import kotlin.math.roundToInt

import moxy.presenter.InjectPresenter
import moxy.presenter.ProvidePresenter

import ru.goulash.sytyikorol.R
import ru.obterel.android.databinding.DialogCartChangeRedesignBinding
import ru.obterel.android.presenter.CartChangePresenter

class CartChangeRedesignDialog : BaseDialogFragment(), CartChangeView {

    @Inject
    lateinit var colorPalette: ColorPalette

    @Inject
    lateinit var presenterProvider: Provider<CartChangePresenter>

    @InjectPresenter
    lateinit var presenter: CartChangePresenter

    @ProvidePresenter
    fun providePresenter(): CartChangePresenter = presenterProvider.get()

    private val binding: DialogCartChangeRedesignBinding by viewBinding(DialogCartChangeRedesignBinding::bind)

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection runs before super.onCreate so that presenterProvider is already set if
        // base-class setup asks providePresenter for the presenter; an unset lateinit would throw.
        getComponent(ChooseCardInjector::class.java).inject(this)
        super.onCreate(savedInstanceState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindListeners()
    }

    private fun bindListeners() {
        binding.noChangeButton.setOnClickListener {
            // No change is sent as the string "0", in the same form as a chip's title.
            presenter.selectChange("0")
            binding.root.setEnabledRecursively(false)
        }
    }

    override fun showChange(price: Float, options: List<Int>?) {
        binding.priceText.text = PriceFormatter.formatPrice(price)
        // The price is rounded to whole units before the options are worked out, so 249.6 becomes
        // 250 and 249.4 becomes 249.
        val changeOptions = ChangeCalculator.getChangeOptions(
            price.roundToInt(),
            options,
        )
        // Each option's toString becomes both the chip label and the value passed to selectChange.
        changeOptions.forEach {
            binding.changeChipGroup.addView(
                createChip(it.toString(), presenter::selectChange)
            )
        }
    }

    override fun sendResultAndDismiss() {
        // The bundle is empty: the request key alone tells the listener that this step is done.
        setFragmentResult("ru.goulash.sytyikorolCart.Change.REQUEST.KEY", bundleOf())
        dismiss()
    }

    private fun createChip(title: String, onClick: (String) -> Unit): Chip {
        // Inflating with the chip group as parent gives the chip the group's layout params, and
        // attachToRoot false leaves adding it to the caller.
        return (LayoutInflater.from(requireContext())
            .inflate(R.layout.change_chip_item, binding.changeChipGroup, false) as Chip).apply {
            text = title
            setOnClickListener {
                onClick(title)
                binding.root.setEnabledRecursively(false)
            }
        }
    }

    override val layoutId: Int = R.layout.dialog_cart_change_redesign

    companion object {
        fun create(): CartChangeRedesignDialog = CartChangeRedesignDialog()
    }

}
