package bg

import androidx.fragment.app.Fragment
import dagger.Module

/**
 * Ties a component to the screen that builds it; the screen's own bindings come from the
 * component's dependencies.
 */
@Module
class FragmentModule(val fragment: Fragment)
