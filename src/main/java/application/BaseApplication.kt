package application

import android.app.Application

/**
 * Base of the application class.
 */
open class BaseApplication : Application()
