/*
 * Defines the fragment-scoped Dagger component of the delivery flow screen, plus a factory for its
 * builder. The component takes its shared bindings from AppComponent as a dependency. The Activity
 * is bound as an instance, so the module's providers can ask for it.
 */
package ag

import android.app.Activity
import dagger.BindsInstance
import dagger.Component
import di.AppComponent
import di.FragmentScope
import bg.FragmentModule
import ru.obterel.android.view.activity.SelectDeliveryFlowFragment

/**
 * The component the delivery flow screen builds for itself.
 */
@FragmentScope
@Component(dependencies = [AppComponent::class], modules = [FragmentModule::class])
interface FragmentComponent {
    fun inject(fragment: SelectDeliveryFlowFragment)

    @Component.Builder
    interface Builder {
        // Dagger requires a component dependency to be set before build(), so this call is not
        // optional.
        fun appComponent(component: AppComponent): Builder
        @BindsInstance
        fun activityComponent(activity: Activity): Builder
        fun fragmentModule(module: FragmentModule): Builder
        fun build(): FragmentComponent
    }
}

object ComponentBuilder {
    fun builder(): FragmentComponent.Builder = DaggerFragmentComponent.builder()
}
