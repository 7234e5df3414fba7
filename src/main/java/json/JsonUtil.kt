/*
 * One Gson with default settings, shared by the converters and by log writing.
 */
package json

import com.google.gson.Gson

object JsonUtil {
    val gson = Gson()
}
