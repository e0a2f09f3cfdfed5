package di

import javax.inject.Scope

/** What lives as long as the screen that built its own component. */
@Scope
@Retention(AnnotationRetention.RUNTIME)
annotation class FragmentScope
