package com.ixtafen.notifier

import java.util.concurrent.CopyOnWriteArraySet

/**
 * 通知类
 */
open class Notifier {
    /**
     * A copy-on-write set lets listeners add or remove themselves during dispatch without breaking
     * iteration.
     */
    private val listeners = CopyOnWriteArraySet<Any>()


    /**
     * 添加监听者
     */
    open fun addListener(any: Any) {
        listeners.add(any)
    }


    /**
     * 所有的监听者
     */
    val allListeners: CopyOnWriteArraySet<Any> get() = listeners

    /**
     * 遍历监听者
     */
    fun dispatch(isMainThread: Boolean = true, call: (l: Any) -> Unit) {
        // With isMainThread true and the caller off the main thread, the calls are posted and run
        // later, after dispatch returns.
        if (listeners.isEmpty()) return
        MainThreadDispatcher.runOnMainThread(isMainThread) {
            allListeners.forEach {
                call(it)
            }
        }
    }

    /**
     * 移除监听者
     */
    open fun removeListener(any: Any) {
        listeners.remove(any)
    }
}
