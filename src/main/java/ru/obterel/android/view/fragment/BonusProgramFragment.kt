package ru.obterel.android.view.fragment

import ag.AppComponent
import ag.DaggerAppComponent
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import bg.BonusProgramModule
import di.LinkSpan
import ih.hide
import kh.BonusProgramView
import mh.BonusAdapter
import moxy.presenter.InjectPresenter
import moxy.presenter.ProvidePresenter
import ne.Navigator
import og.BonusProgramInfo
import q9.applyInsetter
import ru.goulash.sytyikorol.R
import ru.obterel.android.presenter.BonusProgramPresenter
import s3.NavigatorHolder
import s3.Router
import sh.MvpFragment
import sh.viewBinding
import vg.InfoPageType
import yf.FragmentBonusProgramBinding
import zf.HasComponent

/**
 * Screen showing the bonus program items, an optional day-limit rule and a clickable link to the
 * bonus card info page.
 */
class BonusProgramFragment : MvpFragment(), BonusProgramView, HasComponent<AppComponent> {
    override val layoutId: Int
        get() = R.layout.fragment_bonus_program
    override val contentViewId: Int
        get() = R.id.content_view

    override lateinit var holder: NavigatorHolder
    override lateinit var router: Router

    private var component: AppComponent? = null

    private val adapter: BonusAdapter by lazy {
        BonusAdapter()
    }

    @InjectPresenter
    lateinit var presenter: BonusProgramPresenter

    private val binding by viewBinding(FragmentBonusProgramBinding::bind)

    /**
     * The builder starts empty, so index is 0 and the span covers the whole link text; for "Rules"
     * that is 0 to 5.
     */
    private fun createClickableText(link: String, start: Int): SpannableStringBuilder {
        return SpannableStringBuilder()
            .apply {
                val index = length
                append(link)
                setSpan(object : LinkSpan() {
                    override fun onClick(view: View) {
                        router.f(Navigator.infoPage(InfoPageType.BONUS_CARD))
                    }
                }, index, length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            }
    }

    private fun onToolbarNavigationClick(view: View) {
        router.e()
    }

    private fun initComponent() {
        component = DaggerAppComponent
            .builder()
            .appComponent(appComponent())
            .activityComponent(activityComponent())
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

    /**
     * Throws NullPointerException if called before onCreate has run initComponent().
     */
    override fun getComponent(): AppComponent = component!!

    @ProvidePresenter
    fun providePresenter(): BonusProgramPresenter {
        return presenter
    }

    override fun showProgram(program: BonusProgramInfo) {
        adapter.setItems(program.items)

        // The rule is shown only for 1 to 365 days; zero, negative or larger values hide the title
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
        // Without LinkMovementMethod the TextView does not deliver clicks to the LinkSpan.
        binding.description.movementMethod = LinkMovementMethod.getInstance()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The component is built and injected before super.onCreate so injected fields are set
        // before base-class setup runs.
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
                    d()
                }
            }

            toolbar.applyInsetter {
                type(false, false, true) {
                    d()
                }
            }

            // Any click on the toolbar, not only its navigation icon, is handled here.
            toolbar.setOnClickListener { onToolbarNavigationClick(it) }
        }
    }
}
