// Stands in for androidx.viewbinding.ViewBinding (the Android Gradle plugin's view binding runtime,
// which no registry here serves): the interface that Balloon's own layout bindings implement.
package androidx.viewbinding

import android.view.View

interface ViewBinding {
    fun getRoot(): View
}
