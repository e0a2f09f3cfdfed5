/*
 * Base activity that inflates activity_main and gives subclasses the app component, the router and
 * a PauseResumeHandler tied to this activity's fragment container. Nothing here attaches the
 * navigator, so subclasses must call resume and pause on the handler.
 */
package ru.obterel.android.view.base

import android.os.Bundle
import android.view.View
import com.github.terrakok.cicerone.androidx.AppNavigator
import di.AppComponent
import moxy.MvpAppCompatActivity
import navigation.Router
import ru.obterel.android.ObterelApplication
import ru.obterel.android.R

/**
 * An activity that shows the app's screens in one container, through the app's router.
 */
abstract class BaseActivity : MvpAppCompatActivity() {

    val appComponent: AppComponent
        get() = (application as ObterelApplication).getAppComponent()!!

    /**
     * Built on the first pauseResumeHandler() call, which is also when fragmentContainerId() is
     * read. The navigator places fragments in the view with that id.
     */
    private val pauseResumeHandler by lazy {
        PauseResumeHandler(appComponent.navigatorHolder(), AppNavigator(this, fragmentContainerId()))
    }

    val contentView: View
        get() = findViewById(android.R.id.content)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
    }

    open fun fragmentContainerId(): Int = R.id.container

    fun router(): Router = appComponent.router()

    fun pauseResumeHandler(): PauseResumeHandler = pauseResumeHandler
}
