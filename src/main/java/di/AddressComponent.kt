/*
 * AddressFlowComponent takes AppComponent as a dependency, so besides its two modules it sees only
 * what AppComponent exposes through provision methods. ComponentBuilder returns Dagger's
 * implementation of the builder. AppComponent also extends AddressComponent, so the same screens
 * can be injected from either graph.
 */
package di

import ru.obterel.android.feature.address.SelectDeliveryFlowFragment
import ru.obterel.android.feature.address.screen.city.SelectCityDialog
import ru.obterel.android.feature.address.screen.city.SelectCityFragment
import ru.obterel.android.feature.address.screen.map.SelectAddressOnMapFragment

/**
 * Injects the address screens: the address flow, the city picker and the address map.
 */
interface AddressComponent {
    fun inject(fragment: SelectDeliveryFlowFragment)

    fun inject(dialog: SelectCityDialog)

    fun inject(fragment: SelectCityFragment)

    fun inject(fragment: SelectAddressOnMapFragment)
}

/**
 * The address flow's own component, which its screens reach through the flow.
 */
@FragmentScope
@dagger.Component(dependencies = [AppComponent::class], modules = [module.AddressModule::class, modules.RegistrationModule::class])
interface AddressFlowComponent : AddressComponent {
    @dagger.Component.Builder
    interface Builder {
        /**
         * Required: Dagger's build throws IllegalStateException when a dependency component is
         * missing.
         */
        fun parentComponent(component: AppComponent): Builder
        fun module(module: module.AddressModule): Builder
        fun registrationModule(module: modules.RegistrationModule): Builder
        fun build(): AddressFlowComponent
    }
}

object ComponentBuilder {
    fun builder(): AddressFlowComponent.Builder = DaggerAddressFlowComponent.builder()
}
