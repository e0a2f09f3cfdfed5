/*
 * Runs the app without a device to see its first real screen; printed output, not assertions, is
 * the result. The texts predicate decides when some visible text has appeared, and print walks the
 * same view tree to dump it.
 */
package ru.obterel.android

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import ru.obterel.android.testing.TestBackend

/**
 * The README's run command: starts the backend replacement, then the app through its launcher
 * intent, and prints what the screen shows. Not part of the test run.
 */
@RunWith(RobolectricTestRunner::class)
class RunApp {
    @Test
    fun run() {
        println("Backend replacement at ${TestBackend.backend.url}")
        val app = RuntimeEnvironment.getApplication()
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val activity = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        // The launch screen's logo shows first; the app then moves on to the screen it starts at.
        runCatching { TestBackend.await(advanceClock = true) { texts(activity.window.decorView) } }
        println("Screen: " + activity.supportFragmentManager.fragments.joinToString { it.javaClass.simpleName })
        print(activity.window.decorView, "")
    }

    /**
     * True once any visible TextView in the tree has non-blank text; a hidden ViewGroup hides its
     * whole subtree, because visibility is checked before recursing.
     */
    private fun texts(view: View): Boolean = view.visibility == View.VISIBLE &&
        ((view as? TextView)?.text?.isNotBlank() == true ||
            (view is ViewGroup && (0 until view.childCount).any { texts(view.getChildAt(it)) }))

    private fun print(view: View, indent: String) {
        if (view.visibility != View.VISIBLE) return
        val text = (view as? TextView)?.text?.takeIf { it.isNotBlank() }?.let { " \"$it\"" }.orEmpty()
        // getResourceEntryName throws for ids missing from the resources, such as generated ones;
        // in that case the id part is simply left empty.
        val id = if (view.id != View.NO_ID) runCatching { " #" + view.resources.getResourceEntryName(view.id) }.getOrDefault("") else ""
        println(indent + view.javaClass.simpleName + id + text)
        // Each level of nesting adds two spaces of indent.
        if (view is ViewGroup) for (i in 0 until view.childCount) print(view.getChildAt(i), "$indent  ")
    }
}
