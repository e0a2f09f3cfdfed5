/*
 * Defines the flow-scoped Dagger component of the restaurants flow, plus a factory for its
 * builder. The builder takes the app component and the parent component as bound instances, along
 * with the module. The component that build() returns also acts as the map component and the list
 * component, so those screens inject from the same graph.
 */
package ag

import bg.DepartmentsInfoModule
import bg.FlowScope
import dagger.BindsInstance
import dagger.Component
import di.AppComponent
import di.DepartmentsComponent
import di.DepartmentsMapComponent
import di.ParentComponent
import ru.obterel.android.view.activity.DepartmentsInfoFlowFragment

/**
 * The component of the restaurants flow, built by the flow for the map and the list inside it.
 */
@FlowScope
@Component(modules = [DepartmentsInfoModule::class])
interface DepartmentsInfoComponent : DepartmentsComponent, DepartmentsMapComponent {

    fun inject(fragment: DepartmentsInfoFlowFragment)

    @Component.Builder
    interface Builder {
        // Each @BindsInstance puts that object itself into the graph, so that object can be
        // injected directly.
        @BindsInstance
        fun dependencies(appComponent: AppComponent): Builder

        @BindsInstance
        fun parentComponent(parentComponent: ParentComponent): Builder

        fun departmentsInfoModule(module: DepartmentsInfoModule): Builder

        fun build(): DepartmentsInfoComponent
    }
}

object ComponentFactory {
    fun builder(): DepartmentsInfoComponent.Builder = DaggerDepartmentsInfoComponent.builder()
}
