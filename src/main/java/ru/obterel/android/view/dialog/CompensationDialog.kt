/*
 * Lists the available compensations as a radio group, with a final "without compensation" choice,
 * and passes the chosen compensation id (or null) to the presenter. The presenter drives the
 * dialog through showLoading, showCompensations and close. Each radio button stores its
 * compensation id in its tag and its position in its view id, and the group's listener reads the
 * tag back from the checked view.
 */
package ru.obterel.android.view.dialog

import android.graphics.Typeface
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.RadioGroup

import base.BaseDialogFragment
import base.viewBinding
import di.ChooseCardInjector
import model.Compensation
import kh.CompensationView
import navigation.Router
import utils.PriceFormatter

import javax.inject.Inject
import javax.inject.Provider

import moxy.presenter.InjectPresenter
import moxy.presenter.ProvidePresenter

import ru.goulash.sytyikorol.R
import ru.obterel.android.databinding.FragmentCartCompensationBinding
import ru.obterel.android.presenter.cart.CompensationPresenter
import ru.obterel.android.view.component.design_system.GoulashRadioButton

class CompensationDialog : BaseDialogFragment(),
    CompensationView {

    @InjectPresenter
    lateinit var presenter: CompensationPresenter

    @Inject
    lateinit var router: Router

    @Inject
    lateinit var presenterProvider: Provider<CompensationPresenter>

    @ProvidePresenter
    fun providePresenter(): CompensationPresenter = presenterProvider.get()

    private val binding: FragmentCartCompensationBinding by viewBinding(FragmentCartCompensationBinding::bind)

    override fun onCreate(savedInstanceState: Bundle?) {
        getComponent(ChooseCardInjector::class.java).inject(this)
        super.onCreate(savedInstanceState)
    }

    override val layoutId: Int = R.layout.fragment_cart_compensation

    override fun showLoading(visible: Boolean) {
        binding.progressLayout.root.visibility = if (visible) View.VISIBLE else View.GONE
    }

    override fun showCompensations(compensations: List<Compensation>, currents: List<Int>) {
        // The compensation section is hidden when the list is empty, even though the "without"
        // button is still added.
        binding.compensationLayoutView.visibility = if (compensations.isNotEmpty()) {
            View.VISIBLE
        } else {
            View.GONE
        }
        binding.compensationRadioGroup.apply {
            // The listener is removed before rebuilding because RadioGroup reports a pre-checked
            // button as a check when it is added, which would otherwise call selectCompensation
            // with the current state.
            setOnCheckedChangeListener(null)
            removeAllViews()

            compensations.forEachIndexed { index, compensation ->
                val name = getString(
                    R.string.compensation_name,
                    compensation.name,
                    PriceFormatter.format(compensation.amount)
                )

                val radioButton =
                    createRadioButton(
                        name, compensation.id, index,
                        currents.contains(compensation.id),
                    )

                // If several ids in currents match, each checked button unchecks the earlier one
                // as it is added, so the last match stays checked.
                addView(radioButton, index)
            }

            val name = getString(R.string.without_compensation)
            // This button's tag is null and its id is compensations.size. With two compensations
            // the ids are 0, 1 and 2, and it starts checked only when currents is empty.
            val radioButton = createRadioButton(name, null, compensations.size, currents.isEmpty())
            addView(radioButton, compensations.size)

            binding.compensationRadioGroup.setOnCheckedChangeListener { radioGroup: RadioGroup, checkedId: Int ->
                val compensationId = radioGroup.findViewById<View>(checkedId).tag as Int?
                presenter.selectCompensation(compensationId)
            }
        }
    }

    override fun close() {
        dismiss()
    }

    private fun createRadioButton(
        name: String,
        tag: Int?,
        id: Int,
        isChecked: Boolean,
    ): GoulashRadioButton {
        return GoulashRadioButton(requireContext()).apply {
            layoutParams = ViewGroup.MarginLayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
            ).apply {
                // Margins and padding are raw pixel values. Only the vertical margins are changed
                // and the existing horizontal ones are kept.
                setMargins(leftMargin, 16, rightMargin, 16)
            }

            setPaddingRelative(12, paddingTop, paddingEnd, paddingBottom)
            text = name
            setTypeface(typeface, Typeface.BOLD)
            // Setting a float textSize is interpreted in sp.
            textSize = 18f
            this.tag = tag
            // The view id is the button's position in the group, which is how
            // findViewById(checkedId) in the listener finds it.
            this.id = id
            this.isChecked = isChecked
        }
    }
}
