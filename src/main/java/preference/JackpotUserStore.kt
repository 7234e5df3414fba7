/*
 * Reads the "jackpot_user" preferences; get returns the stored value of any type, or default when
 * the key is absent.
 */
package preference

import android.content.Context
import app.nng.NNG

/**
 * The Jackpot user's values, in SharedPreferences.
 */
class JackpotUserStore {
    val userKey = "user_key"

    private val preferences = NNG.context.getSharedPreferences("jackpot_user", Context.MODE_PRIVATE)

    fun get(key: String, default: Any): Any = preferences.all[key] ?: default
}
