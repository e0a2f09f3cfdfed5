/*
 * Lets a Moxy view state build its commands from lambdas. Each command goes into the command queue
 * under its strategy before it runs, so views that attach later get it replayed.
 */
package base

import moxy.MvpView
import moxy.viewstate.MvpViewState
import moxy.viewstate.ViewCommand
import moxy.viewstate.strategy.AddToEndSingleStrategy
import moxy.viewstate.strategy.AddToEndSingleTagStrategy
import moxy.viewstate.strategy.StateStrategy
import kotlin.reflect.KClass

/**
 * A Moxy view state whose commands are lambdas: each is kept by its strategy, applied to the
 * attached views and replayed to views that attach later.
 */
abstract class BaseViewState<V : MvpView> : MvpViewState<V>() {

    protected fun command(tag: String, strategy: KClass<out StateStrategy>, action: (V) -> Unit) {
        // AddToEndSingleStrategy tells commands apart by class, and these all share one class: the
        // tag, the method's name, tells them apart instead.
        val kind = if (strategy == AddToEndSingleStrategy::class) AddToEndSingleTagStrategy::class else strategy
        val command = object : ViewCommand<V>(tag, kind.java) {
            override fun apply(view: V) = action(view)
        }
        // Recorded before the check below, so a command sent while no view is attached still
        // reaches the next view to attach.
        viewCommands.beforeApply(command)
        if (hasNotView()) return
        views.forEach(action)
        // afterApply runs only once views have received the command, which lets strategies that
        // apply a command once drop it at that point.
        viewCommands.afterApply(command)
    }
}
