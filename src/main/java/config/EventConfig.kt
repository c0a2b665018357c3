package config

import com.ixtafen.notifier.Notifier

/**
 * The listeners of the events SDK, told of each logged event and each user property set (on the
 * main thread).
 */
class EventConfig : Notifier<EventConfig.Listener>() {

    interface Listener {
        fun onEvent(event: String, params: Map<String, Any>?)

        fun onPropertySet(name: String, value: String)
    }
}
