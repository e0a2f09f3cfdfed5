package modules

import androidx.fragment.app.Fragment
import dagger.Module
import dagger.Provides

/**
 * Registers the screen that builds a component, for what is injected inside it.
 */
@Module
class RegistrationModule(private val fragment: Fragment) {
    @Provides
    fun fragment(): Fragment = fragment
}
