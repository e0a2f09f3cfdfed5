/*
 * Like RegistrationBonusComponent, but for the feature package's registration screen.
 * RegistrationModule and RegistrationBonusModule take the place of FragmentModule.
 */
package di

import bg.BonusAppBindings
import bg.FlowNavigationModule
import bg.FlowScope
import dagger.BindsInstance
import dagger.Component
import module.BonusModule
import modules.RegistrationBonusModule
import modules.RegistrationModule
import ru.obterel.android.feature.bonus.registration.RegistrationBonusFragment

/** The bonus card registration screen's own component, on top of the app's. */
@FlowScope
@Component(modules = [BonusAppBindings::class, BonusModule::class, RegistrationModule::class, FlowNavigationModule::class, RegistrationBonusModule::class])
interface RegistrationComponentBuilder : ParentComponent, FragmentInjector {
    fun inject(fragment: RegistrationBonusFragment)

    @Component.Builder
    interface Builder {
        // Required: build() throws IllegalStateException unless this was called first. The app
        // component then joins the graph.
        @BindsInstance
        fun appComponent(component: AppComponent): Builder
        // The RegistrationModule instance the caller hands in.
        fun registrationModule(module: RegistrationModule): Builder
        fun build(): RegistrationComponentBuilder
    }
}
