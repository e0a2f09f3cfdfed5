/*
 * Two classes share the name DepartmentsListFragment, so the feature package's class is imported
 * under an alias and each class gets its own overload. Components extends both of these
 * interfaces.
 */
package di

import ru.obterel.android.feature.burger.departments.DepartmentsInfoFlowFragment
import ru.obterel.android.view.fragment.DepartmentsListFragment
import ru.obterel.android.view.fragment.DepartmentsMapFragment
import ru.obterel.android.feature.burger.departments.DepartmentsListFragment as FeatureDepartmentsListFragment

/** Injects the restaurant screens. */
interface DepartmentsComponent {
    fun inject(fragment: DepartmentsInfoFlowFragment)

    fun inject(fragment: FeatureDepartmentsListFragment)

    fun inject(fragment: DepartmentsListFragment)
}

/** Injects the restaurants map. */
interface DepartmentsMapComponent {
    fun inject(fragment: DepartmentsMapFragment)
}
