/*
 * Dagger component for the SMS sign-in fragments, scoped to one flow. It takes outside objects
 * from FlowDependencies and bindings from RegistrationModule and FlowNavigationModule. The
 * dependencies must be set on the builder before build(), which otherwise throws.
 * FlowNavigationModule has no builder method, so Dagger creates it itself.
 */
package injection

import bg.FlowNavigationModule
import bg.FlowScope
import dagger.Component
import di.FlowDependencies
import modules.RegistrationModule

/**
 * The sign-in flow (login.SmsFragment) and its screens: the phone, then the code.
 */
@FlowScope
@Component(dependencies = [FlowDependencies::class], modules = [RegistrationModule::class, FlowNavigationModule::class])
interface SmsComponent {
    /**
     * The overloads differ only by fragment type; several share a simple name across packages, so
     * the full names are needed.
     */
    fun inject(fragment: login.SmsFragment)

    fun inject(fragment: ru.obterel.android.feature.login.LoginFromCartFragment)

    fun inject(fragment: ru.obterel.android.view.fragment.LoginFromCartFragment)

    fun inject(fragment: ru.obterel.android.feature.login.sms.SmsFragment)

    fun inject(fragment: ru.obterel.android.view.fragment.SmsFragment)

    @Component.Builder
    interface Builder {
        fun appComponent(dependencies: FlowDependencies): Builder

        fun registrationModule(module: RegistrationModule): Builder

        fun build(): SmsComponent
    }
}
