/*
 * Orders queue entries so that PriorityRunnable tasks come before plain Runnables, which tie with
 * each other.
 */
package app.thread

import java.util.Comparator

class PriorityComparator : Comparator<Runnable> {

    override fun compare(o1: Runnable, o2: Runnable) = when {
        o1 is PriorityRunnable -> o1.compareTo(o2)
        o2 is PriorityRunnable -> 1
        else -> 0
    }
}
