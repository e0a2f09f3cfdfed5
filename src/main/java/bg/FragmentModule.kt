package bg

import androidx.fragment.app.Fragment
import dagger.Module
import dagger.Provides

/**
 * The screen that built the component.
 */
@Module
class FragmentModule(private val fragment: Fragment) {
    @Provides
    fun fragment(): Fragment = fragment
}
