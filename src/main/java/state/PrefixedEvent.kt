package state

import com.ixtafen.event.EwEventSDK
import state.value.StateValue

/**
 * Pool value of key "pp_<name>": the user property [name] as the events SDK saved it.
 */
class PrefixedEvent(private val name: String) : StateValue() {
    override fun getValue(): Any? = EwEventSDK.getUserProperty(name)
}
