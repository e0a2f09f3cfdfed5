package di

import bg.FragmentModule
import dagger.Component
import ru.obterel.android.view.fragment.RegistrationBonusFragment

/** The bonus card registration screen's own component (the older screen), on top of the app's. */
@FragmentScope
@Component(dependencies = [AppComponent::class], modules = [FragmentModule::class])
interface RegistrationBonusComponent {
    fun inject(fragment: RegistrationBonusFragment)

    @Component.Builder
    interface Builder {
        fun coreComponent(component: AppComponent): Builder
        fun fragmentModule(module: FragmentModule): Builder
        fun build(): RegistrationBonusComponent
    }
}
