package params

/** The events SDK's name for an entry of the params config. */
typealias ParamsConfig = JsonHelper
