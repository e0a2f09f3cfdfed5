package di

import bg.BonusProgramModule
import dagger.Component
import ru.obterel.android.view.fragment.BonusProgramFragment

/** The bonus program screen's own component, on top of the app's. */
@FragmentScope
@Component(dependencies = [AppComponent::class], modules = [BonusProgramModule::class])
interface BonusProgramComponent {
    fun inject(fragment: BonusProgramFragment)

    @Component.Builder
    interface Builder {
        fun appComponent(component: AppComponent): Builder
        fun bonusProgramModule(module: BonusProgramModule): Builder
        fun build(): BonusProgramComponent
    }
}
