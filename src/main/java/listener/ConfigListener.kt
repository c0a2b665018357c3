package listener

import listeners.ParamLoadedListener

/** The platforms' name for [ParamLoadedListener]. */
typealias ConfigListener = ParamLoadedListener
