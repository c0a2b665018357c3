package location

import android.content.Context
import android.telephony.TelephonyManager
import java.util.Locale

/**
 * Where the device probably is, as a country code.
 */
object LocationUtils {
    /** The SIM's country, else the network's, else the locale's; upper case, "" when none is known. */
    fun getPredictionLocationCountryCode(context: Context): String {
        val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager?
        val code = tm?.simCountryIso?.takeIf { it.isNotEmpty() }
            ?: tm?.networkCountryIso?.takeIf { it.isNotEmpty() }
            ?: Locale.getDefault().country
        return code.uppercase()
    }
}
