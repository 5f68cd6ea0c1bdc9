/*
 * Wraps a lambda as a LiveData Observer whose equality and hash come from that lambda, so two
 * adapters wrapping one lambda match.
 */
package app.game.bet

import androidx.lifecycle.Observer
import kotlin.jvm.internal.FunctionAdapter

internal class LiveDataObserverAdapter(private val function: (stateBean: Any?) -> Unit) : Observer<Any?>, FunctionAdapter {
    override fun getFunctionDelegate(): kotlin.Function<*> = function

    override fun onChanged(value: Any?) {
        function(value)
    }

    override fun equals(other: Any?): Boolean {
        // An object that is not both an Observer and a FunctionAdapter is never equal.
        return if ((other !is Observer<*>) || (other !is FunctionAdapter)) false else getFunctionDelegate() == other.functionDelegate
    }

    override fun hashCode(): Int {
        return getFunctionDelegate().hashCode()
    }
}
