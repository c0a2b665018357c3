/*
 * Holds listeners of type T in a copy-on-write set, so each is stored once and notifyListeners
 * iterates a snapshot even if listeners register or unregister during a callback.
 */
package com.ixtafen.policy.util

import java.util.concurrent.CopyOnWriteArraySet

/**
 * ListenerRegistry<T>
 *
 * 监听器注册基类，内部使用 [CopyOnWriteArraySet] 保存监听器。
 *
 * @param T 监听器类型。
 */
open class ListenerRegistry<T : Any> {

    private val observers = CopyOnWriteArraySet<T>()

    open fun addListener(listener: T) {
        observers.add(listener)
    }

    open fun removeListener(listener: T) {
        observers.remove(listener)
    }

    /**
     * 通知所有已注册监听器执行 [block]。
     */
    fun notifyListeners(fromMain: Boolean = true, block: T.() -> Unit) {
        if (observers.isEmpty()) return
        observers.forEach { it.block() }
    }
}
