package di

import ru.obterel.android.view.fragment.GiftTypeFragment

/** Injects screens that need only the app's objects. */
interface FragmentComponent {
    fun inject(fragment: GiftTypeFragment)
}
