/*
 * Shows a horizontal, snapping list of combo modifiers for one group and returns the user's pick
 * to the previous screen. The modifiers and group title travel through the fragment arguments into
 * the presenter, which is built in providePresenter. The presenter then calls showComboModifiers
 * to fill the list. A tap goes to the presenter, and onComboModifierSelected sends the result
 * through the router and closes the screen. Dependency injection must run before the presenter is
 * created, because creating it reads presenterProvider.
 */
package ru.obterel.android.view.fragment

import adapters.ComboAdapter
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSnapHelper
import base.BaseFragment
import base.viewBinding
import decorations.SeparatorDecoration
import dev.chrisbanes.insetter.applyInsetter
import catalog.ComboModifier
import com.github.terrakok.cicerone.NavigatorHolder
import di.CatalogComponent
import javax.inject.Inject
import javax.inject.Provider
import kh.SelectorOfComboMenuItemsView
import navigation.Router
import moxy.presenter.InjectPresenter
import moxy.presenter.ProvidePresenter
import ru.obterel.android.R
import ru.obterel.android.presenter.CartItemPresenter
import ru.obterel.android.data.cache.AppCache
import ru.obterel.android.databinding.FragmentSelectComboMenuItemsBinding
import ru.obterel.android.presenter.SelectorOfComboMenuItemsPresenter
import gh.ColorPalette

class SelectorOfComboMenuItemsFragment : BaseFragment(), SelectorOfComboMenuItemsView {

    companion object {
        fun newInstance(
            comboModifiers: List<ComboModifier>,
            groupTitle: String,
        ): SelectorOfComboMenuItemsFragment {
            // The argument keys written here must match the ones read in providePresenter, or the
            // read there fails.
            return SelectorOfComboMenuItemsFragment().apply {
                arguments = Bundle().apply {
                    putParcelableArray("arg_models", comboModifiers.toTypedArray())
                    putString("arg_group_title", groupTitle)
                }
            }
        }
    }

    @Inject
    lateinit var router: Router

    @Inject
    lateinit var presenterProvider: Provider<SelectorOfComboMenuItemsPresenter>

    @InjectPresenter
    lateinit var presenter: SelectorOfComboMenuItemsPresenter

    @Inject
    lateinit var holder: NavigatorHolder

    @Inject
    lateinit var palette: ColorPalette

    @Inject
    lateinit var appCache: AppCache

    private val binding by viewBinding(FragmentSelectComboMenuItemsBinding::bind)

    /**
     * The adapter starts empty and is filled later by showComboModifiers; each item tap is passed
     * to the presenter rather than handled here.
     */
    private val adapter by lazy {
        ComboAdapter(
            emptyList(),
        ) { comboModifier -> presenter.selectComboModifier(comboModifier) }
    }

    override val layoutId: Int
        get() = R.layout.fragment_select_combo_menu_items

    @ProvidePresenter
    fun providePresenter(): SelectorOfComboMenuItemsPresenter {
        // The !! throws if the fragment was not made by newInstance; each parcelable is cast back
        // to ComboModifier.
        val comboModifiers = requireArguments().getParcelableArray("arg_models")!!
            .map { it as ComboModifier }
            .toList()
        val presenter = presenterProvider.get()
        // If the title argument is absent, setComboData is skipped and the presenter receives no
        // modifiers either.
        requireArguments().getString("arg_group_title")?.let {
            presenter.setComboData(comboModifiers, it)
        }
        return presenter
    }

    override fun onComboModifierSelected(comboModifier: ComboModifier) {
        // The result is sent before exit so the receiving screen gets the pair tagged as an ADD
        // action.
        router
            .sendResult("selected_combo_modifier", comboModifier to CartItemPresenter.ModifierAction.Type.ADD)
        router.exit()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection happens before super.onCreate so presenterProvider is already set if presenter
        // creation runs during that call.
        initComponent()
        super.onCreate(savedInstanceState)
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?,
    ) {
        super.onViewCreated(view, savedInstanceState)
        binding.toolbar.setOnClickListener(::onBackClick)
        binding.comboItemsRecyclerView.adapter = adapter
        binding.comboItemsRecyclerView.layoutManager = LinearLayoutManager(
            binding.root.context,
            LinearLayoutManager.HORIZONTAL,
            false,
        )
        // The snap helper settles the horizontal list on the nearest item after a scroll or fling.
        LinearSnapHelper().attachToRecyclerView(binding.comboItemsRecyclerView)
        binding.comboItemsRecyclerView.addItemDecoration(
            SeparatorDecoration(palette.getColor(R.color.mono_900)),
        )
    }

    override fun applyInsets() {
        super.applyInsets()
        // The list is padded for the navigation bar and the toolbar for the status bar, so neither
        // sits under system bars.
        binding.comboItemsRecyclerView.applyInsetter {
            type(navigationBars = true) {
                padding()
            }
        }
        binding.toolbar.applyInsetter {
            type(statusBars = true) {
                padding()
            }
        }
    }

    override fun showComboModifiers(
        comboModifiers: List<ComboModifier>,
        groupTitle: String,
    ) {
        adapter.setItems(comboModifiers)
        // The first selected modifier decides the scroll target; for example, if the item at index
        // 2 is selected, the list scrolls to position 2.
        val selectedComboModifierPosition = comboModifiers.indexOfFirst { it.isSelected }
        binding.toolbar.title = groupTitle
        binding.comboItemsRecyclerView.scrollToPosition(selectedComboModifierPosition)
    }

    private fun onBackClick(view: View) {
        router.exit()
    }

    private fun initComponent() {
        getComponent(CatalogComponent::class.java).inject(this)
    }
}
