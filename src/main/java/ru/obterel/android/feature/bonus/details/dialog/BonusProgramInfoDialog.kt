/*
 * Shows a bonus program in a dialog: the cards it covers, a rule about the number of days, and a
 * rule about the payment percent. create() stores the program and the percent in the fragment
 * arguments. The Moxy presenter reads these values back through the program and paymentPercent
 * getters. The view callbacks showProgram and showSecondRule then fill in the layout.
 */
package ru.obterel.android.feature.bonus.details.dialog

import adapters.BonusProgramAdapter
import android.os.Bundle
import android.view.View
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.LinearLayoutManager
import bonusinfo.BonusProgramInfoView
import vg.InfoPageType
import base.BaseDialogFragment
import base.viewBinding
import ru.obterel.android.databinding.DialogBonusProgramInfoBinding
import di.AddressesComponent
import extensions.hide
import extensions.show
import javax.inject.Inject
import javax.inject.Provider
import model.BonusProgram
import moxy.presenter.InjectPresenter
import moxy.presenter.ProvidePresenter
import navigation.Router
import ru.obterel.android.AppScreens
import ru.obterel.android.R

class BonusProgramInfoDialog : BaseDialogFragment(), BonusProgramInfoView {

	private val binding: DialogBonusProgramInfoBinding by viewBinding(
		DialogBonusProgramInfoBinding::bind
	)

	override val dialogMargin: Int = 10

	@InjectPresenter
	lateinit var presenter: BonusProgramInfoPresenter

	@Inject
	lateinit var presenterProvider: Provider<BonusProgramInfoPresenter>

	@ProvidePresenter
	fun providePresenter(): BonusProgramInfoPresenter {
		// program and paymentPercent come from the arguments that create() sets, which a dialog
		// the system restores keeps.
		return presenterProvider.get().apply { setData(program, paymentPercent) }
	}

	@Inject
	lateinit var router: Router

	private val adapter by lazy { BonusProgramAdapter() }
	/**
	 * Both getters read the arguments on every access, so each is null only when no arguments are
	 * set. If the arguments exist but lack the key, getInt returns 0 rather than null.
	 */
	private val program: BonusProgram? get() = arguments?.getSerializable(ARG_PROGRAM) as BonusProgram?
	private val paymentPercent: Int? get() = arguments?.getInt(ARG_PAYMENT_PERCENT)

	override val layoutId: Int = R.layout.dialog_bonus_program_info

	override fun onCreate(savedInstanceState: Bundle?) {
		// Injection runs before super.onCreate so that presenterProvider and router are already
		// set when the base class creates the presenter through providePresenter.
		getComponent(AddressesComponent::class.java).inject(this)
		super.onCreate(savedInstanceState)
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)
		setupRecycler()
	}

	private fun setupRecycler() {
		val recycler = binding.bonusRecycler
		recycler.layoutManager = LinearLayoutManager(recycler.context)
		recycler.adapter = adapter
	}

	override fun showProgram(program: BonusProgram) {
		with(binding) {
			// An empty card list hides the recycler and its header. Nothing here shows them again,
			// so once hidden they stay hidden for the life of this view.
			if (program.cards.isNotEmpty()) {
				adapter.setItems(program.cards)
			} else {
				bonusRecycler.hide()
				bonusRecyclerHeader.hide()
			}

			// The first rule appears only for 1 to 365 days inclusive. For example, 30 shows the
			// rule, while 0 or 400 hides it.
			if (program.days in 1..365) {
				bonusFirstRule.text = getString(R.string.bonus_program_first_rule, program.days)
				bonusFirstRule.show()
			} else {
				bonusFirstRule.hide()
			}
			bonusCard.text = program.description
			bonusCard.setOnClickListener {
				router.navigateTo(AppScreens.bonusCard(InfoPageType.BONUS_CARD))
			}
		}
	}

	override fun showSecondRule(paymentPercent: Int) {
		with(binding) {
			// The rouble sign is passed as the second format argument, after the percent.
			bonusSecondRule.text = getString(R.string.bonus_program_second_rule, paymentPercent, "₽")
			bonusSecondRule.show()
		}
	}

	/**
	 * create() is the only place that sets ARG_PROGRAM and ARG_PAYMENT_PERCENT. Building the
	 * dialog any other way leaves program null.
	 */
	companion object Factory {
		fun create(bonusProgram: BonusProgram, paymentPercent: Int) =
			BonusProgramInfoDialog().apply {
				arguments = bundleOf(ARG_PROGRAM to bonusProgram, ARG_PAYMENT_PERCENT to paymentPercent)
			}

		private const val ARG_PROGRAM = "BonusProgramInfoDialog.ARG_PROGRAM"
		private const val ARG_PAYMENT_PERCENT = "BonusProgramInfoDialog.ARG_PAYMENT_PERCENT"
	}
}
