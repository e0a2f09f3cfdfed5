/*
 * AppComponent is bound as an instance rather than declared as a dependency, so the graph can
 * inject the component itself, and @BindsInstance makes build throw when appComponent was not set.
 * FlowScope objects live as long as one built component.
 */
package di

import bg.BonusProgramModule
import bg.BonusAppBindings
import bg.FlowNavigationModule
import bg.FlowScope
import dagger.BindsInstance
import dagger.Component
import module.BonusModule
import ru.obterel.android.view.fragment.BonusProgramFragment

/** The bonus program screen's own component, on top of the app's: the router of the screens inside it. */
@FlowScope
@Component(modules = [BonusAppBindings::class, BonusModule::class, BonusProgramModule::class, FlowNavigationModule::class])
interface BonusProgramComponent : ParentComponent, FragmentInjector {
    fun inject(fragment: BonusProgramFragment)

    @Component.Builder
    interface Builder {
        @BindsInstance
        fun appComponent(component: AppComponent): Builder
        fun bonusProgramModule(module: BonusProgramModule): Builder
        fun build(): BonusProgramComponent
    }
}
