/*
 * Subclasses name their layout through layoutId(), which feeds the inherited property. component()
 * passes the type on to getComponent.
 */
package dialogs

import analytics.Analytics2
import base.BaseDialogFragment

/**
 * A dialog screen that names its layout by a method, finds its component and reports to the
 * analytics.
 */
abstract class BaseDialog : BaseDialogFragment() {

    abstract fun layoutId(): Int

    override val layoutId: Int get() = layoutId()

    fun <T> component(type: Class<T>): T = getComponent(type)

    /**
     * Each call makes a new Analytics2.
     */
    fun analytics(): Analytics2 = Analytics2()
}
