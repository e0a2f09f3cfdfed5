package module

import androidx.fragment.app.Fragment
import dagger.Module
import dagger.Provides
import javax.inject.Named

/** What a screen that builds its own component gives to it: the screen itself. */
@Module
class RegistrationModule(private val fragment: Fragment) {
    @Provides
    @Named("screen")
    fun screen(): Any = fragment
}
