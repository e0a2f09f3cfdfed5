package di

import dagger.Component
import modules.RegistrationModule
import ru.obterel.android.feature.bonus.registration.RegistrationBonusFragment

/** The component of the flow screens that build their own, on top of the app's. */
@FragmentScope
@Component(dependencies = [AppComponent::class], modules = [RegistrationModule::class])
interface RegistrationComponentBuilder {
    fun inject(fragment: RegistrationBonusFragment)

    @Component.Builder
    interface Builder {
        fun appComponent(component: AppComponent): Builder
        fun registrationModule(module: RegistrationModule): Builder
        fun build(): RegistrationComponentBuilder
    }
}
