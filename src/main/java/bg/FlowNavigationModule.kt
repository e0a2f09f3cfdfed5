/*
 * Gives each flow component one Cicerone and hands out its router and navigator holder.
 */
package bg

import com.github.terrakok.cicerone.Cicerone
import com.github.terrakok.cicerone.NavigatorHolder
import dagger.Module
import dagger.Provides
import javax.inject.Scope
import navigation.Router

/** One flow screen's component: it lives as long as the flow. */
@Scope
@Retention(AnnotationRetention.RUNTIME)
annotation class FlowScope

/**
 * A flow screen's own navigation: the router and navigator holder of the screens inside it.
 */
@Module
object FlowNavigationModule {

    /**
     * Scoped to FlowScope, so the router and the holder come from the same Cicerone. If it were
     * unscoped, they would belong to different instances, and router commands would never reach
     * the navigator set on the holder.
     */
    @Provides
    @FlowScope
    fun cicerone(): Cicerone<Router> = Cicerone.create(Router())

    @Provides
    fun router(cicerone: Cicerone<Router>): Router = cicerone.router

    @Provides
    fun holder(cicerone: Cicerone<Router>): NavigatorHolder = cicerone.getNavigatorHolder()
}
