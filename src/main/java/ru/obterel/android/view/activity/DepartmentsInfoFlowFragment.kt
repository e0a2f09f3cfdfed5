/*
 * Hosts the departments screens as a flow: it builds its own component, takes its presenter from
 * it, and swaps a child container between map and list screens through the router when the
 * presenter calls showDepartments. The mode switcher feeds setDisplayType, back first closes an
 * open map sheet before leaving, and the presenter toggles the loading and error overlays, whose
 * retry button asks it to refresh.
 */
package ru.obterel.android.view.activity

import ag.ComponentFactory
import ag.DepartmentsInfoComponent
import android.os.Bundle
import android.view.View
import android.widget.RadioGroup
import androidx.core.content.ContextCompat
import base.BaseFragment
import base.FlowScreen
import base.viewBinding
import bg.DepartmentsInfoModule
import com.github.terrakok.cicerone.NavigatorHolder
import dev.chrisbanes.insetter.applyInsetter
import gh.ColorPalette
import javax.inject.Inject
import javax.inject.Provider
import kh.DepartmentsInfoView
import model.Department
import moxy.presenter.InjectPresenter
import moxy.presenter.ProvidePresenter
import navigation.Router
import provider.ComponentProvider
import ru.obterel.android.AppScreens
import ru.goulash.sytyikorol.R
import ru.obterel.android.databinding.FragmentDepartmentsBinding
import ru.obterel.android.presenter.profile.DepartmentsInfoPresenter
import ru.obterel.android.view.fragment.DepartmentsMapFragment

class DepartmentsInfoFlowFragment : BaseFragment(), DepartmentsInfoView,
    ComponentProvider<DepartmentsInfoComponent>, FlowScreen {

    private var component: DepartmentsInfoComponent? = null

    @Inject
    lateinit var presenterProvider: Provider<DepartmentsInfoPresenter>

    @InjectPresenter
    lateinit var presenter: DepartmentsInfoPresenter

    @Inject
    override lateinit var router: Router

    @Inject
    override lateinit var holder: NavigatorHolder

    @Inject
    lateinit var palette: ColorPalette

    private val binding by viewBinding(FragmentDepartmentsBinding::bind)

    /**
     * Display modes the switcher chooses between; showDepartments opens the matching child screen.
     */
    enum class ViewMode {
        MAP,
        LIST
    }

    /**
     * The component is built and injected before super.onCreate, so presenterProvider, router and
     * holder are set before the base class's creation runs.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        initComponent()
        component!!.inject(this)
        super.onCreate(savedInstanceState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.title.setTitleText(getString(R.string.toolbar_title_departments))
        binding.title.setOnClickListener { onBackClick(it) }
        // The switcher's checked tint comes from the palette, and its text colors pair a fixed
        // color resource with a palette color.
        binding.typeSwitcher.setCheckedBackgroundTintColor(
            palette.getColor(ColorPalette.Key.CONTROL_COLOR_SECONDARY.value)
        )
        binding.typeSwitcher.setTextColors(
            ContextCompat.getColor(requireContext(), R.color.mono_600),
            palette.getColor(ColorPalette.Key.CONTROL_ON_COLOR_SECONDARY.value)
        )
        binding.typeSwitcher.setOnCheckedChangeListener { group, checkedId ->
            onViewModeChanged(group, checkedId)
        }
        binding.error.retry.setOnClickListener { onRetryClick(it) }
    }

    /**
     * Child screens are placed in this container; onBackClick looks up the current child by the
     * same id.
     */
    override val containerId: Int
        get() = R.id.departments_container

    override val layoutId = R.layout.fragment_departments

    override fun applyInsets() {
        super.applyInsets()
        // Status-bar padding goes on the title and navigation-bar padding on the content
        // container, so neither draws under system bars.
        binding.title.applyInsetter {
            type(statusBars = true) { padding() }
        }
        binding.departmentsContainer.applyInsetter {
            type(navigationBars = true) { padding() }
        }
    }

    /**
     * Throws if called before onCreate has built the component.
     */
    override fun getComponent(): DepartmentsInfoComponent = component!!

    fun retry() {
        presenter.refresh()
    }

    /**
     * Moxy gets a presenter built by the component instead of constructing its own.
     */
    @ProvidePresenter
    fun createPresenter() = presenterProvider.get()

    override fun setLoading(visible: Boolean) {
        binding.progress.root.visibility = if (visible) View.VISIBLE else View.GONE
    }

    override fun showDepartments(type: ViewMode, departments: List<Department>) {
        when (type) {
            // replaceScreen swaps the current child rather than stacking it, so toggling modes
            // does not grow the back stack.
            ViewMode.MAP -> router.replaceScreen(AppScreens.mapScreen(departments))
            ViewMode.LIST -> router.replaceScreen(AppScreens.listScreen(departments))
        }
    }

    override fun setError(visible: Boolean) {
        binding.error.root.visibility = if (visible) View.VISIBLE else View.GONE
    }

    private fun initComponent() {
        component = ComponentFactory.builder()
            .dependencies(appComponent())
            .parentComponent(parentComponent())
            .departmentsInfoModule(DepartmentsInfoModule(this))
            .build()
    }

    private fun onBackClick(view: View) {
        // Back closes an open sheet on the map first; only when the map is not shown or its sheet
        // is closed does it leave the flow.
        val fragment = childFragmentManager.findFragmentById(containerId)
        if (presenter.displayType == ViewMode.MAP &&
            fragment is DepartmentsMapFragment && fragment.isSheetOpen
        ) {
            fragment.hideSheetIfOpen()
        } else {
            router.exit()
        }
    }

    private fun onViewModeChanged(group: RadioGroup?, checkedId: Int) {
        val checkedButton = group?.findViewById<View>(checkedId)
        if (checkedButton != null) {
            // A button tagged "MAP" selects map mode; any other tag selects the list.
            presenter.setDisplayType(if (checkedButton.tag == "MAP") ViewMode.MAP else ViewMode.LIST)
            group?.invalidate()
        }
    }

    private fun onRetryClick(view: View) {
        retry()
    }
}
