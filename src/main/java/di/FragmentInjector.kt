/*
 * A component that extends this can also set the agreement page's injected fields.
 */
package di

import ru.obterel.android.view.fragment.AgreementFragment

/** Injects an info page shown inside a screen that has its own component. */
interface FragmentInjector {
    fun inject(fragment: AgreementFragment)
}
