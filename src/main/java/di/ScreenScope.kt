package di

import javax.inject.Scope

/** Lives as long as the screen that built its component. */
@Scope
@Retention(AnnotationRetention.RUNTIME)
annotation class ScreenScope
