/*
 * Queues Runnables while networkConnected is false and otherwise runs them at once on the caller's
 * thread. A listener registered at construction drains the queue when connectivity returns.
 */
package com.ixtafen.ads

import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executor

// Runs commands at once while online; otherwise queues them until the network is back
internal class DeferredExecutor : Executor {
    private val pending = CopyOnWriteArrayList<Runnable>()

    init {
        addConnectivityListener(FlushListener())
    }

    override fun execute(command: Runnable) {
        if (networkConnected) {
            command.run()
        } else {
            pending.add(command)
        }
    }

    private inner class FlushListener : (Boolean) -> Unit {
        override fun invoke(isConnected: Boolean) {
            if (isConnected && pending.isNotEmpty()) {
                // forEach walks a snapshot of the copy-on-write list, so removing each command
                // after it runs does not disturb the loop.
                pending.forEach { it.run(); pending.remove(it) }
            }
        }
    }
}
