package app.cast

/** The key that config2's ConfigListener callbacks are keyed by. */
class ConfigKey(val name: String)
