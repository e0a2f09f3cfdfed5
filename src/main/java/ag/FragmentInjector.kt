package ag

import ru.obterel.android.view.fragment.AgreementFragment

interface FragmentInjector {
    fun inject(fragment: AgreementFragment)
}
