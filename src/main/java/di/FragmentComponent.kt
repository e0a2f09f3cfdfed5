/*
 * There is one inject overload per screen type. A screen passes itself, and the component sets its
 * injected fields from app-wide objects.
 */
package di

import ru.obterel.android.view.fragment.GiftTypeFragment

/** Injects screens that need only the app's objects. */
interface FragmentComponent {
    fun inject(fragment: GiftTypeFragment)


    fun inject(fragment: ru.obterel.android.feature.launch.LaunchFragment)

    fun inject(fragment: tutorial.TutorialFlowFragment)

    fun inject(fragment: ru.obterel.android.view.fragment.MessagesFragment)
}
