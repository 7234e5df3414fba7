/*
 * Returns a country code: while cacheValid is false, the configuration locale's country,
 * uppercased and possibly empty. Otherwise it returns a non-empty cachedCountry, then a non-empty
 * overrideCountry, else null.
 */
package app.device

import android.content.Context
import java.util.Locale

object CountryUtil {
    var overrideCountry: String? = null
    var cacheValid = false
    var cachedCountry: String? = null

    @JvmStatic
    fun getCountryCode(context: Context): String? {
        if (!cacheValid) {
            return context.resources.configuration.locale.country.uppercase(Locale.getDefault())
        }
        if (cachedCountry != null && !cachedCountry!!.isEmpty())
            return cachedCountry
        if (overrideCountry != null && !overrideCountry!!.isEmpty())
            return overrideCountry
        return null
    }
}
