package di

import bg.DepartmentsModule
import dagger.BindsInstance
import dagger.Component
import modules.RegistrationModule

/**
 * The component of the restaurants flow (feature screens), built by the flow for the screens
 * inside it.
 */
@Component(modules = [RegistrationModule::class, DepartmentsModule::class])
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
