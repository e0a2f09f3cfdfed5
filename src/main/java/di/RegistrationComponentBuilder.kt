package di

import dagger.Component
import module.RegistrationModule

/** The component a profile screen builds for itself and the dialogs it shows. */
@ScreenScope
@Component(dependencies = [AppComponent::class], modules = [RegistrationModule::class])
interface RegistrationComponentBuilder : AddressesComponent {

    @Component.Builder
    interface Builder {
        fun appComponent(appComponent: AppComponent): Builder

        fun registrationModule(module: RegistrationModule): Builder

        fun build(): RegistrationComponentBuilder
    }
}
