/*
 * Installs an accessibility delegate on the view, so the caller's block can edit the node info
 * each time a service asks for it; it replaces any delegate the view had before.
 */
package accessibility

import android.view.View
import androidx.core.view.AccessibilityDelegateCompat
import androidx.core.view.ViewCompat
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat

/**
 * Adjusts what accessibility services are told about the view (its role, for one).
 */
fun applyAccessibilityInfo(view: View, block: (AccessibilityNodeInfoCompat) -> Unit) {
    ViewCompat.setAccessibilityDelegate(view, object : AccessibilityDelegateCompat() {
        override fun onInitializeAccessibilityNodeInfo(host: View, info: AccessibilityNodeInfoCompat) {
            // The default fill runs first, so the block only overrides what it sets.
            super.onInitializeAccessibilityNodeInfo(host, info)
            block(info)
        }
    })
}
