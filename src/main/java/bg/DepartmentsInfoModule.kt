package bg

import android.content.Context
import androidx.fragment.app.Fragment
import com.github.terrakok.cicerone.Cicerone
import com.github.terrakok.cicerone.NavigatorHolder
import dagger.Module
import dagger.Provides
import navigation.Router

/**
 * The restaurants flow's own navigation: the router and navigator holder of the map and the list.
 */
@Module(includes = [DepartmentsModule::class])
class DepartmentsInfoModule(private val fragment: Fragment) {

    private val cicerone = Cicerone.create(Router())

    @Provides
    fun context(): Context = fragment.requireContext().applicationContext

    @Provides
    fun router(): Router = cicerone.router

    @Provides
    fun holder(): NavigatorHolder = cicerone.getNavigatorHolder()
}
