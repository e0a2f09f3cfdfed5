/*
 * Shows a user's bonus card: the balance, the current status, progress toward the current level's
 * sum, and the program rules. The presenter fills these in through the BonusDetailsView methods.
 * Dependencies are injected in onCreate, and the presenter comes from presenterProvider together
 * with the boolean stored in the arguments. From onViewCreated the content stays hidden behind a
 * shimmer until showBonusInfo calls setLoading(false). showProgram fills the level list and the
 * rules and replaces the program button's click target.
 */
package ru.obterel.android.view.fragment

import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.SpannedString
import android.view.View
import android.widget.Toast
import androidx.core.content.res.ResourcesCompat
import di.AppComponent
import utils.ColorPalette
import utils.PriceFormatter
import extensions.ToastHelper
import extensions.applyPalette
import extensions.gone
import extensions.hide
import extensions.show
import kh.BonusDetailsView
import javax.inject.Inject
import javax.inject.Provider
import kotlin.math.roundToInt
import bonusadapter.BonusAdapter
import moxy.presenter.InjectPresenter
import moxy.presenter.ProvidePresenter
import og.BonusProgramInfo
import model.UserInfo
import dev.chrisbanes.insetter.applyInsetter
import ru.obterel.android.AppScreens
import ru.goulash.sytyikorol.R
import ru.obterel.android.databinding.FragmentBonusCardBinding
import ru.obterel.android.presenter.BonusDetailsPresenter
import navigation.Router
import base.BaseFragment
import base.viewBinding
import spans.CustomTypefaceSpan
import vg.InfoPageType

class BonusDetailsFragment : BaseFragment(), BonusDetailsView {

    companion object {
        private const val ARG_BONUS_DETAILS = "ru.goulash.sytyikorol.ARG_BONUS_DETAILS"

        /**
         * Stores isFirst under ARG_BONUS_DETAILS, and providePresenter reads it back from there.
         */
        fun newInstance(
            isFirst: Boolean,
        ): BonusDetailsFragment {
            return BonusDetailsFragment().apply {
                arguments = Bundle().apply {
                    putBoolean(ARG_BONUS_DETAILS, isFirst)
                }
            }
        }
    }

    override val layoutId: Int
        get() = R.layout.fragment_bonus_card

    @Inject
    lateinit var router: Router

    @Inject
    lateinit var palette: ColorPalette

    @InjectPresenter
    lateinit var presenter: BonusDetailsPresenter

    @Inject
    lateinit var presenterProvider: Provider<BonusDetailsPresenter>

    /**
     * Takes a new presenter from the provider and passes the stored flag to loadBonusDataIfFirst.
     * That call happens only when arguments exist, and getBoolean gives false if the key is
     * absent.
     */
    @ProvidePresenter
    fun providePresenter(): BonusDetailsPresenter = presenterProvider.get().apply {
        arguments?.getBoolean(ARG_BONUS_DETAILS)?.let {
            loadBonusDataIfFirst(it)
        }
    }

    private val adapter by lazy { BonusAdapter() }

    private val binding by viewBinding(FragmentBonusCardBinding::bind)

    /**
     * Produces "text amount" with only the formatted amount in bold. The span starts after the
     * appended space and ends at the builder's final length. With INCLUSIVE_EXCLUSIVE, text
     * inserted at the start boundary takes the font but text appended after the end does not.
     */
    private fun buildTillNextStatusText(tillNewStatus: Float): SpannedString {
        val textRaw = getString(R.string.bonus_details_till_new_status)
        val amount = PriceFormatter.format(tillNewStatus)
        val typeface = ResourcesCompat.getFont(requireContext(), R.font.raleway_bold)

        val spannableStringBuilder = SpannableStringBuilder()
        spannableStringBuilder.append(textRaw)
        spannableStringBuilder.append(" ")
        val span = CustomTypefaceSpan(typeface)
        val start = spannableStringBuilder.length
        spannableStringBuilder.append(amount)
        val end = spannableStringBuilder.length
        spannableStringBuilder.setSpan(span, start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        return SpannedString(spannableStringBuilder)
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection runs before super.onCreate so that presenterProvider and the other injected
        // fields are already set while the base class continues.
        getComponent(AppComponent::class.java).inject(this)
        super.onCreate(savedInstanceState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Only showBonusInfo turns loading off, so until it is called the user sees only the
        // shimmer.
        setLoading(true)

        binding.apply {
            parentLayout.applyInsetter {
                type(false, true) {
                    padding()
                }
            }

            toolbar.applyInsetter {
                type(false, false, true) {
                    padding()
                }
            }

            card.applyPalette(palette)

            bonusRecycler.adapter = adapter

            toolbar.setOnClickListener {
                router.exit()
            }

            // Temporary target; showProgram replaces this listener once program data arrives.
            programButton.setOnClickListener {
                router.navigateTo(AppScreens.mainScreen())
            }
        }

    }

    override fun showBonusInfo(info: UserInfo.BonusProgram, program: BonusProgramInfo) {

        // A null point count reads as 0 and shows the zero-bonus string; otherwise toInt
        // truncates, so 12.7 becomes 12.
        val points = info.points?.toInt() ?: 0

        binding.apply {

            bonusCount.text = if (points == 0) getString(
                R.string.bonus_details_zero_bonus
            )
            else resources.getQuantityString(R.plurals.bonuses_2, points, points)

            statusName.text = info.statusName
            // If no level matches statusId, level is null. The sum and hint then keep their layout
            // text, and the bar is set to 0.
            val level = program.levels.firstOrNull { it.id == info.statusId }
            val currentSum = info.currentSum

            status.text = getString(R.string.bonus_details_status, info.status.toInt())
            // With no levels there is no threshold to measure against, so the sum, bar and hint
            // are hidden, loading ends and the rest of the method is skipped.
            if (program.levels.isEmpty()) {
                conditions.text = getString(R.string.bonus_details_conditions)
                statusCount.gone()
                progressBar.gone()
                tillNextStatus.gone()
                setLoading(false)
                return
            } else {
                level?.let {
                    statusCount.text = getString(
                        R.string.bonus_details_sum_interval,
                        PriceFormatter.format(currentSum),
                        PriceFormatter.format(it.sum ?: 0f)
                    )
                    // Hides the hint only when nothing remains and this is not the top level. The
                    // top level always gets a hint here, which the block further down then
                    // overwrites.
                    if (info.tillNextStatus == 0f && it != program.levels.last())
                        tillNextStatus.gone()
                    else
                        tillNextStatus.text = buildTillNextStatusText(info.tillNextStatus)

                }
            }

            // The bar is capped at the level sum. For example, sum 1500 with threshold 1000 gives
            // max 1000 and progress 1000, while 400.6 gives progress 401.
            val threshold = level?.sum
            if (threshold != null) {
                progressBar.max = threshold.roundToInt()
                progressBar.progress =
                    (if (currentSum > threshold) threshold else currentSum).roundToInt()
            } else {
                progressBar.progress = 0
            }

            // Levels are non-empty here, so last() cannot throw. A null level never equals it, so
            // the top-status texts apply only to a matched last level.
            if (level == program.levels.last()) {
                statusCount.text = getString(
                    R.string.bonus_details_next_status_sum,
                    PriceFormatter.format(level?.sum ?: 0f)
                )

            tillNextStatus.text = getString(R.string.bonus_details_max_status)
            }

        }

        setLoading(false)
    }

    override fun showProgram(program: BonusProgramInfo) {
        // An empty level list hides both the list and its header instead of showing an empty
        // adapter.
        if (program.levels.isNotEmpty()) adapter.setItems(program.levels)
        else {
            binding.bonusRecycler.gone()
            binding.bonusRecyclerHeader.gone()
        }

        // Only 1 to 365 inclusive are shown; for example, 0 or 400 hides the rule.
        if (program.days in 1..365) {
            binding.bonusFirstRule.text = getString(R.string.bonus_details_first_rule, program.days)
        } else {
            binding.bonusFirstRule.gone()
        }

        binding.programButton.text = program.description

        // Replaces the listener set in onViewCreated, so after this the button opens the
        // bonus-card info page.
        binding.programButton.setOnClickListener {
            router.navigateTo(AppScreens.bonusCard(InfoPageType.BONUS_CARD))
        }
    }

    override fun showRegistrationSuccess(name: String) {
        ToastHelper.show(this, getString(R.string.bonus_registration_success, name), Toast.LENGTH_SHORT)
    }

    override fun showSecondRule(bonusPoints: Int) {
        // The ruble sign is passed as a second format argument next to the points.
        binding.secondRule.text =
            getString(R.string.bonus_details_second_rule, bonusPoints, "\u20bd")
    }

    /**
     * true starts the shimmer and hides the content. false stops the shimmer, removes its layout
     * with gone, and shows the content.
     */
    private fun setLoading(isLoading: Boolean) {
        binding.apply {
            if (isLoading) {
                layoutShimmer.layoutShimmer.startShimmer()
                parentLayout.hide()
            } else {
                layoutShimmer.layoutShimmer.stopShimmer()

                layoutShimmer.layoutShimmer.gone()
                parentLayout.show()
            }
        }
    }

}
