/*
 * Shows the bonus program screen. onCreate builds the Dagger component and injects the fragment
 * before the base class runs, so Moxy can get the presenter through providePresenter. The
 * presenter sends a BonusProgramInfo to showProgram. showProgram fills the card list, sets or
 * hides the day-based rule title, and shows a tappable description that opens the bonus card info
 * page. Toolbar taps leave the screen through the router.
 */
package ru.obterel.android.view.fragment

import di.BonusProgramComponent
import di.DaggerBonusProgramComponent
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import bg.BonusProgramModule
import spans.TextColorClickableSpan
import extensions.hide
import kh.BonusProgramView
import adapters.BonusProgramAdapter
import com.github.terrakok.cicerone.NavigatorHolder
import moxy.presenter.InjectPresenter
import moxy.presenter.ProvidePresenter
import og.BonusProgramInfo
import dev.chrisbanes.insetter.applyInsetter
import ru.obterel.android.AppScreens
import ru.goulash.sytyikorol.R
import ru.obterel.android.presenter.BonusProgramPresenter
import navigation.Router
import base.BaseFragment
import base.FlowScreen
import base.viewBinding
import vg.InfoPageType
import ru.obterel.android.databinding.FragmentBonusProgramBinding
import provider.ComponentProvider
import javax.inject.Inject
import javax.inject.Provider

class BonusProgramFragment : BaseFragment(), BonusProgramView, ComponentProvider<BonusProgramComponent>, FlowScreen {
    override val layoutId: Int
        get() = R.layout.fragment_bonus_program
    override val containerId: Int
        get() = R.id.content_view

    @Inject
    override lateinit var holder: NavigatorHolder
    @Inject
    override lateinit var router: Router

    /**
     * Null until initComponent runs. getComponent unwraps it with !!, so asking for it before
     * onCreate throws.
     */
    private var component: BonusProgramComponent? = null

    private val adapter: BonusProgramAdapter by lazy {
        BonusProgramAdapter()
    }

    @InjectPresenter
    lateinit var presenter: BonusProgramPresenter

    @Inject
    lateinit var presenterProvider: Provider<BonusProgramPresenter>

    private val binding by viewBinding(FragmentBonusProgramBinding::bind)

    /**
     * The builder starts empty, so index is 0 and the span covers the whole link text. For
     * example, a 12-character link gets a clickable span over 0 to 12.
     */
    private fun createClickableText(link: String, start: Int): SpannableStringBuilder {
        return SpannableStringBuilder()
            .apply {
                val index = length
                append(link)
                // SPAN_INCLUSIVE_EXCLUSIVE extends the span over text inserted at its start but
                // not over text appended after its end.
                setSpan(object : TextColorClickableSpan() {
                    override fun onClick(view: View) {
                        router.navigateTo(AppScreens.bonusCard(InfoPageType.BONUS_CARD))
                    }
                }, index, length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            }
    }

    private fun onToolbarNavigationClick(view: View) {
        router.exit()
    }

    /**
     * Must run before super.onCreate, so that holder, router and presenterProvider are set before
     * the base class or Moxy reads them.
     */
    private fun initComponent() {
        component = DaggerBonusProgramComponent
            .builder()
            .appComponent(appComponent())
            .bonusProgramModule(
                BonusProgramModule(this)
            )
            .build()
        component!!.inject(this)
    }

    companion object {
        fun create(): BonusProgramFragment {
            return BonusProgramFragment()
        }
    }

    override fun getComponent(): BonusProgramComponent = component!!

    /**
     * Moxy's binder calls this to create the presenter. It reads the injected Provider, so it only
     * works after initComponent has injected this fragment.
     */
    @ProvidePresenter
    fun providePresenter(): BonusProgramPresenter {
        return presenterProvider.get()
    }

    override fun showProgram(program: BonusProgramInfo) {
        adapter.setItems(program.cards)

        // The title is shown only for 1 to 365 days, inclusive. For example, 30 is formatted into
        // the rule string as "30". Values such as 0, a negative number or 366 hide the title view
        // instead.
        if (program.days in 1..365) {
            binding.title.text = getString(
                R.string.bonus_details_first_rule,
                program.days.toString()
            )
        } else {
            binding.title.hide()
        }

        binding.description.text = createClickableText(program.linkText, program.linkStart)
        // Without LinkMovementMethod the TextView does not pass taps to the ClickableSpan, so the
        // link would not navigate.
        binding.description.movementMethod = LinkMovementMethod.getInstance()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        initComponent()
        super.onCreate(savedInstanceState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        with(binding) {
            recycler.layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false)
            recycler.adapter = adapter
            recycler.isNestedScrollingEnabled = false

            firstRuleIcon.applyInsetter {
                type(false, true) {
                    padding()
                }
            }

            toolbar.applyInsetter {
                type(false, false, true) {
                    padding()
                }
            }

            // The listener is on the whole toolbar, so a tap anywhere on it, not just on a
            // navigation icon, exits through the router.
            toolbar.setOnClickListener { onToolbarNavigationClick(it) }
        }
    }
}
