package bg

import androidx.fragment.app.Fragment
import dagger.Module

/**
 * Ties the restaurants flow's component to the flow that builds it: its navigation and the
 * presenters of the map and the list.
 */
@Module(includes = [FlowNavigationModule::class, DepartmentsModule::class])
class DepartmentsInfoModule(val fragment: Fragment)
