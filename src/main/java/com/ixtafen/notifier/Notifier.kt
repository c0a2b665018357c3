/*
 * Keeps a set of listeners of type T, ignoring duplicates, and runs a callback on each; by default
 * the loop runs on the main thread through MainThreadDispatcher, posted when called from another
 * thread.
 */
package com.ixtafen.notifier

import java.util.concurrent.CopyOnWriteArraySet

/**
 * 通知类
 */
open class Notifier<T> {
    /**
     * Copy-on-write, so iteration sees a snapshot while listeners are added or removed.
     */
    private val listeners = CopyOnWriteArraySet<T>()


    /**
     * 添加监听者
     */
    open fun addListener(any: T) {
        listeners.add(any)
    }


    /**
     * 所有的监听者
     */
    val allListeners: CopyOnWriteArraySet<T> get() = listeners

    /**
     * 遍历监听者
     */
    fun notifyListeners(isMainThread: Boolean = true, call: T.() -> Unit) {
        if (listeners.isEmpty()) return
        MainThreadDispatcher.runOnMainThread(isMainThread) {
            allListeners.forEach {
                it.call()
            }
        }
    }

    /**
     * 移除监听者
     */
    open fun removeListener(any: T) {
        listeners.remove(any)
    }

    /**
     * The first listener, or null when there is none.
     */
    fun get(): T? = listeners.firstOrNull()
}
