/*
 * Shows the user's bonus card, level status, progress bar and the list of program levels, all
 * filled in by calls from the presenter. The screen starts under a loading shimmer, and
 * showBonusInfo binds the card, status, progress and levels and then reveals the content. showCode
 * loads the card's code image and first sizes its padding for the code type. The flag passed to
 * newInstance reaches the presenter through providePresenter, and injection happens before
 * super.onCreate so the provider is ready.
 */
package ru.obterel.android.feature.bonus.details

import base.BaseFragment
import base.viewBinding
import bonusadapter.BonusAdapter
import model.Settings.BonusSettings
import bonusview.BonusDetailsView
import decorations.ItemSpacingDecoration
import di.AddressesComponent
import model.BonusProgram
import model.UserInfo.BonusProgram as UserBonusProgram
import extensions.ToastHelper
import extensions.applyCardStyle
import extensions.gone
import extensions.invisible
import extensions.visible
import insets.applyInsets
import insets.padding
import navigation.Router
import spans.CustomTypefaceSpan
import utils.ImageLoader
import utils.PriceFormatter
import javax.inject.Inject
import javax.inject.Provider
import ru.obterel.android.databinding.FragmentBonusDetailsBinding
import ru.obterel.android.feature.bonus.details.dialog.BonusProgramInfoDialog

import moxy.presenter.InjectPresenter
import moxy.presenter.ProvidePresenter

import android.os.Bundle
import android.text.SpannedString
import android.view.View
import android.widget.Toast

import androidx.core.content.res.ResourcesCompat
import androidx.core.os.bundleOf
import androidx.core.text.buildSpannedString
import androidx.core.text.inSpans
import androidx.recyclerview.widget.LinearLayoutManager

import java.lang.ref.WeakReference

import kotlin.math.roundToInt

class BonusDetailsFragment : BaseFragment(), BonusDetailsView {

    @Inject
    lateinit var router: Router

    @Inject
    lateinit var presenterProvider: Provider<BonusDetailsPresenter>

    @InjectPresenter
    lateinit var presenter: BonusDetailsPresenter

    private val binding by viewBinding(FragmentBonusDetailsBinding::bind)

    private val adapter by lazy { BonusAdapter() }

    override val layoutId: Int = 2131492991

    @ProvidePresenter
    fun providePresenter(): BonusDetailsPresenter =
        presenterProvider.get().apply {
            arguments?.let {
                // A missing key reads as false.
                val isAfterRegistration = it.getBoolean("ru.goulash.sytyikorol.ARG_BONUS_DETAILS")
                setAfterRegistration(isAfterRegistration = isAfterRegistration)
            }
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        getComponent(AddressesComponent::class.java).inject(this)
        super.onCreate(savedInstanceState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Content stays hidden until showBonusInfo calls setLoading(false).
        setLoading(true)
        with(binding.parentLayout) {
            applyInsets { padding(bottom = true) }
        }
        with(binding.toolbar) {
            applyInsets { padding(top = true) }
        }
        binding.card.applyCardStyle()
        with(binding) {
            toolbar.setOnClickListener {
                router.exit()
            }
            bonusProgramInfo.setOnClickListener {
                presenter.onBonusProgramInfoClick()
            }
        }
        setupRecyclerView()
    }

    override fun showSecondRule(paymentPercent: Int) {
        with(binding.bonusSecondRule) {
            // The rule text is formatted with the payment percent and a fixed symbol, then made
            // visible.
            text = getString(2131820643, paymentPercent, "\u20bd")
            visible()
        }
    }

    override fun showCode(url: String?, typeCode: BonusSettings.CodeType) {
        updateCodeLayout(typeCode)
        // The load callbacks hold only a weak reference, so a late callback does not keep a
        // destroyed view alive and does nothing once the view is gone.
        val codeImageRef = WeakReference(binding.codeImage)
        ImageLoader.loadImage(
            binding.codeImage,
            url,
            { codeImageRef.get()?.visible() },
            { codeImageRef.get()?.gone() }
        )
    }

    private fun updateCodeLayout(typeCode: BonusSettings.CodeType) {
        with(binding.codeImage) {
            // A QR code gets no padding and a bar code gets equal padding on all sides from one
            // dimension resource. With NOT_SELECTED the image is hidden before the load starts.
            when (typeCode) {
                BonusSettings.CodeType.QR_CODE -> setPadding(
                    0,
                    0,
                    0,
                    0
                )
                BonusSettings.CodeType.BAR_CODE -> resources.getDimensionPixelOffset(2131099790).let { padding ->
                    setPadding(
                        padding,
                        padding,
                        padding,
                        padding
                    )
                }
                BonusSettings.CodeType.NOT_SELECTED -> gone()
            }
        }
    }

    private fun setupRecyclerView() {
        with(binding.levelsList) {
            layoutManager = LinearLayoutManager(context)
            adapter = this@BonusDetailsFragment.adapter
            addItemDecoration(ItemSpacingDecoration(resources.getDimensionPixelOffset(2131099783)))
        }
    }

    override fun showBonusInfo(info: UserBonusProgram, program: BonusProgram) {
        // The user's level is matched by id. With no match, level is null and bindProgress hides
        // the progress bar.
        val level = program.levels.find { it.id == info.levelId }
        val currentSum = info.purchaseSum
        bindCard(info)
        bindStatus(info, program)
        bindProgress(currentSum, level?.sum)
        adapter.setItems(program.levels)
        setLoading(false)
    }

    private fun bindCard(card: UserBonusProgram) {
        // The balance string is parsed as a whole number, so null or a value such as "12.5" shows
        // as 0.
        binding.balance.text = PriceFormatter.formatAmount(card.balance?.toIntOrNull() ?: 0)
        binding.cardNumber.text = card.number
        // The percent is truncated, not rounded: 7.9 is shown as 7.
        binding.bonusPercent.text = card.bonusPercent.toInt().toString()
            .let {
                getString(2131820644, it)
            }
    }

    private fun bindStatus(info: UserBonusProgram, program: BonusProgram) {
        val level = program.levels.find { it.id == info.levelId }
        // Both sides must hold. With an empty level list, lastOrNull and level are both null, and
        // without the null check that would count as the last level.
        val isLastLevel = level == program.levels.lastOrNull() && level != null
        val currentSum = info.purchaseSum
        val nextLevelSum = level?.sum
        if (nextLevelSum != null) {
            // The level's sum serves as the threshold. For threshold 5000 and current 3200 the
            // text shows both amounts; at 7200 it shows only the threshold. At exactly 5000 it
            // still takes the two-amount branch.
            binding.statusCount.text = if (currentSum > nextLevelSum) {
                getString(2131820642, PriceFormatter.formatPrice(nextLevelSum))
            } else {
                getString(
                    2131820646,
                    PriceFormatter.formatPrice(currentSum),
                    PriceFormatter.formatPrice(nextLevelSum)
                )
            }
            binding.statusCount.visible()
            // The last level always shows its fixed text, even when the sum is above the
            // threshold. On any other level, passing the threshold hides the line; otherwise it
            // shows the presenter-supplied sumToNextLevel.
            if (isLastLevel) {
                binding.tillNextStatus.text = getString(2131820641)
                binding.tillNextStatus.visible()
            } else if (nextLevelSum < currentSum) {
                binding.tillNextStatus.gone()
            } else {
                binding.tillNextStatus.text = buildNextLevelText(info.sumToNextLevel)
                binding.tillNextStatus.visible()
            }
        } else {
            binding.statusCount.gone()
            binding.tillNextStatus.gone()
        }
    }

    private fun bindProgress(currentSum: Float, nextLevelSum: Float?) {
        if (nextLevelSum != null) {
            // Both values are rounded to Int for the bar. With threshold 5000.4 and current
            // 3200.6, max is 5000 and progress is 3201. A current sum of 7200 is capped at 5000 so
            // the bar reads full.
            val progressMax = nextLevelSum.roundToInt()
            binding.progressBar.max = progressMax
            binding.progressBar.progress = when {
                currentSum > nextLevelSum -> progressMax
                else -> currentSum.roundToInt()
            }
            binding.progressBar.visible()
        } else {
            binding.progressBar.gone()
        }
    }

    private fun buildNextLevelText(sumToNextLevel: Float): SpannedString {
        val nextLevelText = getString(2131820647)
        val sumToNextLevelText = PriceFormatter.formatPrice(sumToNextLevel)
        val customTypeface = ResourcesCompat.getFont(requireContext(), 2131230720)
        // Builds the label, a space and then the amount, with only the amount drawn in the custom
        // font.
        return buildSpannedString {
            append(nextLevelText)
            append(" ")
            inSpans(CustomTypefaceSpan(customTypeface)) {
                append(sumToNextLevelText)
            }
        }
    }

    override fun showMessage(name: String?) {
        // The name is formatted into the message string; a null name appears as the text "null".
        ToastHelper.show(this, getString(2131820668, name), Toast.LENGTH_SHORT)
    }

    override fun showBonusProgramInfo(bonusProgram: BonusProgram, paymentPercent: Int) {
        // The dialog is shown on the child fragment manager, so it is tied to this fragment's
        // lifecycle.
        BonusProgramInfoDialog
            .create(
                bonusProgram = bonusProgram,
                paymentPercent = paymentPercent
            )
            .show(childFragmentManager, "BonusProgramInfoDialog.TAG")
    }

    private fun setLoading(isLoading: Boolean) {
        with(binding) {
            // The content is made invisible, not gone, so it keeps its layout space while the
            // shimmer runs. Finishing stops the shimmer and removes it from the layout.
            if (isLoading) {
                loadingLayout.layoutShimmer.startShimmer()
                parentLayout.invisible()
            } else {
                loadingLayout.layoutShimmer.stopShimmer()
                loadingLayout.layoutShimmer.gone()
                parentLayout.visible()
            }
        }
    }

    companion object {

        fun newInstance(isAfterRegistration: Boolean) = BonusDetailsFragment().apply {
            // The flag is stored under the same key that providePresenter reads.
            arguments = bundleOf("ru.goulash.sytyikorol.ARG_BONUS_DETAILS" to isAfterRegistration)
        }
    }
}
