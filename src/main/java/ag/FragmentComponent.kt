package ag

import ru.obterel.android.view.fragment.MessagesFragment

interface FragmentComponent {
    fun inject(fragment: MessagesFragment)
}
