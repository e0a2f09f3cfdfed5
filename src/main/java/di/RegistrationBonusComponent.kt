/*
 * Dagger builds this from the app component and four modules. FlowScope objects live as long as
 * one built instance.
 */
package di

import bg.FragmentModule
import bg.BonusAppBindings
import bg.FlowNavigationModule
import bg.FlowScope
import dagger.BindsInstance
import dagger.Component
import module.BonusModule
import ru.obterel.android.view.fragment.RegistrationBonusFragment

/** The bonus card registration screen's own component (the older screen), on top of the app's. */
@FlowScope
@Component(modules = [BonusAppBindings::class, BonusModule::class, FragmentModule::class, FlowNavigationModule::class])
interface RegistrationBonusComponent : ParentComponent, FragmentInjector {
    fun inject(fragment: RegistrationBonusFragment)

    @Component.Builder
    interface Builder {
        // Required: build() throws IllegalStateException if this was not called first.
        @BindsInstance
        fun coreComponent(component: AppComponent): Builder
        // The module instance the caller hands in.
        fun fragmentModule(module: FragmentModule): Builder
        fun build(): RegistrationBonusComponent
    }
}
