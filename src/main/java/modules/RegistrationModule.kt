package modules

import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import com.github.terrakok.cicerone.Cicerone
import com.github.terrakok.cicerone.androidx.AppNavigator
import dagger.Module
import dagger.Provides
import navigation.BonusHolder
import navigation.Router
import provider.ComponentProvider

/**
 * The navigation inside a flow screen: its own router, whose screens show in the flow's container
 * while the flow is resumed.
 */
@Module
class RegistrationModule(private val flow: Fragment) {

    private val cicerone = Cicerone.create(Router())

    init {
        flow.lifecycle.addObserver(LifecycleEventObserver { _, event ->
            when (event) {
                Lifecycle.Event.ON_RESUME -> {
                    val containerId = (flow as ComponentProvider<*>).containerId
                    cicerone.getNavigatorHolder().setNavigator(AppNavigator(flow.requireActivity(), containerId, flow.childFragmentManager))
                }
                Lifecycle.Event.ON_PAUSE -> cicerone.getNavigatorHolder().removeNavigator()
                else -> Unit
            }
        })
    }

    @Provides
    fun router(): Router = cicerone.router

    @Provides
    fun holder(): BonusHolder = cicerone.getNavigatorHolder()
}
