/*
 * Hosts the departments screen: a title bar, a map/list type switcher, loading and error overlays,
 * and a child container where the router places the map or list screen. It builds its own
 * DepartmentsComponent in onCreate and hands it to child screens through getComponent. The
 * presenter decides the display mode and calls showDepartments with the list to show. The switcher
 * and the retry button only forward user choices to the presenter.
 */
package ru.obterel.android.feature.burger.departments

import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import base.BaseFragment
import base.FlowScreen
import base.viewBinding
import di.DaggerComponents
import di.DepartmentsComponent
import insets.applyInsets
import javax.inject.Inject
import javax.inject.Provider
import kh.DepartmentsInfoView
import model.Department
import modules.RegistrationModule
import moxy.presenter.InjectPresenter
import moxy.presenter.ProvidePresenter
import navigation.Router
import com.github.terrakok.cicerone.NavigatorHolder
import provider.ComponentProvider
import ru.obterel.android.AppScreens
import ru.obterel.android.R
import ru.obterel.android.databinding.FragmentDepartmentsBinding
import ru.obterel.android.presenter.profile.DepartmentsInfoPresenter
import ru.obterel.android.view.activity.DepartmentsInfoFlowFragment.ViewMode
import ru.obterel.android.view.fragment.DepartmentsMapFragment

class DepartmentsInfoFlowFragment : BaseFragment(), DepartmentsInfoView,
    ComponentProvider<DepartmentsComponent>, FlowScreen {

    @Inject
    override lateinit var router: Router

    @Inject
    override lateinit var holder: NavigatorHolder

    @Inject
    lateinit var presenterProvider: Provider<DepartmentsInfoPresenter>

    @InjectPresenter
    lateinit var presenter: DepartmentsInfoPresenter

    private var component: DepartmentsComponent? = null

    private val binding: FragmentDepartmentsBinding by viewBinding(FragmentDepartmentsBinding::bind)

    override val layoutId: Int = R.layout.fragment_departments

    override val containerId: Int
        get() = R.id.departments_container

    /**
     * Chains the app component and the parent component into a new component; RegistrationModule
     * receives this fragment.
     */
    private fun initComponent() {
        component = DaggerComponents
            .builder()
            .appComponent(appComponent())
            .parentComponent(parentComponent())
            .registrationModule(RegistrationModule(this))
            .build()
    }

    /**
     * The component must exist and inject router, holder and presenterProvider before
     * super.onCreate, where the presenter is provided.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        initComponent()
        component!!.inject(this)
        super.onCreate(savedInstanceState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.title.apply {
            setTitleText(getString(R.string.departments_title))
            // In map mode with the sheet open, the first tap only closes the sheet; in every other
            // case the tap leaves the flow through router.exit().
            setOnClickListener {
                val currentFragment = childFragmentManager.findFragmentById(containerId)
                if (presenter.displayType == ViewMode.MAP && currentFragment is DepartmentsMapFragment) {
                    val handled = currentFragment.isSheetOpen
                    if (handled) {
                        currentFragment.hideSheetIfOpen()
                        return@setOnClickListener
                    } else {
                        router.exit()
                    }
                } else {
                    router.exit()
                }
            }
        }
        binding.typeSwitcher.apply {
            setCheckedBackgroundTintColor(ContextCompat.getColor(requireContext(), R.color.blue_100))
            setTextColors(
                ContextCompat.getColor(requireContext(), R.color.gray),
                ContextCompat.getColor(requireContext(), R.color.blue_200)
            )
            // If the group is null or has no view for the checked id, the change is ignored; any
            // tag other than "MAP" selects LIST.
            setOnCheckedChangeListener { group, id ->
                val button = group?.findViewById<View>(id)
                button ?: return@setOnCheckedChangeListener
                presenter.setDisplayType(if (button.tag == "MAP") ViewMode.MAP else ViewMode.LIST)
                group.invalidate()
            }
        }
        binding.error.retry.setOnClickListener {
            refresh()
        }
    }

    fun refresh() {
        presenter.refresh()
    }

    @ProvidePresenter
    fun providePresenter(): DepartmentsInfoPresenter = presenterProvider.get()

    override fun showDepartments(type: ViewMode, departments: List<Department>) {

        when (type) {
            // replaceScreen swaps the current child screen rather than adding one, so toggling
            // modes does not grow the stack.
            ViewMode.MAP -> router.replaceScreen(AppScreens.mapScreen(departments))
            ViewMode.LIST -> router.replaceScreen(AppScreens.listScreen(departments))
        }
    }

    /**
     * Both overlays use GONE when hidden, so they take no layout space.
     */
    override fun setLoading(isVisible: Boolean) =
        binding.progress.root.setVisibility(if (isVisible) View.VISIBLE else View.GONE)

    override fun setError(isVisible: Boolean) =
        binding.error.root.setVisibility(if (isVisible) View.VISIBLE else View.GONE)

    /**
     * Throws a NullPointerException if called before onCreate has built the component.
     */
    override fun getComponent(): DepartmentsComponent = component!!

    /**
     * Pads the title by the status bar height at the top, and the container by the navigation bar
     * height at the bottom.
     */
    override fun applyInsets() {
        super.applyInsets()
        binding.title.applyInsets {
            type(statusBars = true) { padding(top = true) }
        }
        binding.departmentsContainer.applyInsets {
            type(navigationBars = true) { padding(bottom = true) }
        }
    }
}
