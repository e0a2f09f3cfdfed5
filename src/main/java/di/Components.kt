/*
 * Both AppComponent and ParentComponent are bound as instances, so build throws unless both are
 * set, and registrationModule supplies that module's instance. One built graph owns its FlowScope
 * objects, which the flow's screens share.
 */
package di

import bg.DepartmentsModule
import bg.FlowNavigationModule
import bg.FlowScope
import dagger.BindsInstance
import dagger.Component
import modules.RegistrationModule

/**
 * The component of the restaurants flow (feature screens), built by the flow for the screens
 * inside it.
 */
@FlowScope
@Component(modules = [RegistrationModule::class, FlowNavigationModule::class, DepartmentsModule::class])
interface Components : DepartmentsComponent, DepartmentsMapComponent {

    @Component.Builder
    interface Builder {
        @BindsInstance
        fun appComponent(appComponent: AppComponent): Builder

        @BindsInstance
        fun parentComponent(parentComponent: ParentComponent): Builder

        fun registrationModule(module: RegistrationModule): Builder

        fun build(): Components
    }
}
