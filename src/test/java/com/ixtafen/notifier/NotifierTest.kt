/*
 * Tests three listener helpers. Notifier calls listeners at once on the main thread but posts the
 * call when notified from another thread. NotifyList reports inserts, moves and its transitions
 * between empty and non-empty. ObserverSet skips observers removed while a dispatch is running.
 */
package com.ixtafen.notifier

import android.os.Looper
import app.events.ObserverSet
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class NotifierTest {
    interface Counter {
        fun count(by: Int)
    }

    @Test
    fun notifierPostsToTheMainThreadWhenCalledOffIt() {
        var total = 0
        val notifier = Notifier<Counter>()
        notifier.addListener(object : Counter {
            override fun count(by: Int) {
                total += by
            }
        })
        notifier.notifyListeners { count(1) }
        assertEquals(1, total)
        val worker = Thread { notifier.notifyListeners { count(10) } }
        worker.start()
        worker.join()
        // The worker thread's call is queued on the main looper, so the total stays unchanged
        // until the looper is idled.
        assertEquals(1, total)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(11, total)
    }

    @Test
    fun notifyListReportsTransitionsAndMoves() {
        val events = ArrayList<String>()
        val list = NotifyList<String>()
        list.addListener(object : NotifyListener {
            override fun onNotEmpty() { events.add("notEmpty") }
            override fun onEmpty() { events.add("empty") }
            override fun onItemInserted(index: Int, item: Any?) { events.add("+$index") }
            override fun onItemChanged(index: Int, item: Any?, flag: Int) { events.add("~$index $item") }
        })
        list.add("a")
        list.add("b")
        list.move(0, 1, flag = 1)
        list.clear()
        // In the expected order, the insert callback comes before notEmpty. Moving item 0 to index
        // 1 is reported as a change at index 1 that carries the moved item, and clear reports
        // empty.
        assertEquals(listOf("+0", "notEmpty", "+1", "~1 a", "empty"), events)
    }

    @Test
    fun observerSetSkipsObserversRemovedDuringDispatch() {
        val set = ObserverSet<Counter>()
        val calls = ArrayList<Int>()
        lateinit var second: Counter
        val first = object : Counter {
            override fun count(by: Int) {
                calls.add(1)
                set.remove(second)
            }
        }
        second = object : Counter {
            override fun count(by: Int) {
                calls.add(2)
                set.remove(first)
            }
        }
        set.add(first)
        set.add(second)
        set.dispatch { count(0) }
        // Whichever observer runs first removes the other, and because removed observers are
        // skipped, exactly one call is recorded.
        assertEquals(1, calls.size)
    }
}
