package ftparams

import com.ixtafen.pool.StatePool
import state.value.StateValue
import java.util.Locale

/**
 * The flag of one A/B condition filter, pool key "$ft_<name>": true when the device meets the
 * condition the name gives, "country_<code>" (the locale's country) or "package_<name>" (the
 * app's package); any other name is false until the app puts true under the key.
 */
class FtValue(key: String) : StateValue() {
    private val name = key.removePrefix("\$ft_")

    override fun onLoad() {
        val matched = when {
            name.startsWith("country_") -> Locale.getDefault().country.equals(name.removePrefix("country_"), true)
            name.startsWith("package_") -> StatePool.getContext()?.packageName == name.removePrefix("package_")
            else -> false
        }
        // Below the pool's write level, so a value the app puts wins.
        setPending(matched, 150)
    }
}
