/*
 * Covers only the view.fragment launch screen. FragmentComponent injects the feature one.
 */
package di

/** Injects the launch screen of the older version. */
interface LaunchComponent {
    fun inject(fragment: ru.obterel.android.view.fragment.LaunchFragment)
}
