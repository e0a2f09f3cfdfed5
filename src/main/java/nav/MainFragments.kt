/*
 * Gives any fragment nested in the main screen a way to act on that screen.
 */
package nav

import androidx.fragment.app.Fragment
import ru.obterel.android.view.fragment.MainFragment

/** Runs the block on the main screen that holds this fragment, if one does. */
fun Fragment.withMainFragment(block: MainFragment.() -> Unit) {
    var current: Fragment? = this
    // Walks up the parentFragment chain until it reaches a MainFragment. If the chain runs out
    // first, block never runs.
    while (current != null && current !is MainFragment) current = current.parentFragment
    (current as? MainFragment)?.block()
}
