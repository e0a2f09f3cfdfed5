/*
 * Keeps the Application and exposes its application context, which lives as long as the process.
 */
package initializer

import android.app.Application
import android.content.Context

/**
 * Hands the application context to the component graph.
 */
class ComponentInitializer(val application: Application) {
    val context: Context get() = application.applicationContext
}
