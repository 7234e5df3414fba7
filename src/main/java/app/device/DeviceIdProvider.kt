/*
 * Builds a device identifier by hashing a fingerprint of build properties, the serial and the
 * secure Android ID into uppercase MD5 hex, prefixed M_. When hashing throws, it falls back to H_
 * plus the bare fingerprint. The companion hands out one shared provider built from NNG.context on
 * first request.
 */
package app.device

import android.content.Context
import android.os.Build
import android.provider.Settings
import app.nng.NNG
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.Locale

class DeviceIdProvider(private val context: Context) {

    fun getDeviceUniqueId(): String {
        val fp: String = getDeviceFingerprint()
        val serial = Build.SERIAL
        val androidId: String = Settings.Secure.getString(context.getContentResolver(), "android_id")
        val result = fp + serial + androidId
        var m: String? = null
        // Any exception from md5Hex leaves m null, which selects the H_ fallback below.
        try {
            m = "M_" + md5Hex(result)
        } catch (ignore: Exception) {
        }
        if (m == null || m.isEmpty()) {
            m = "H_" + getDeviceFingerprint()
        }
        return m
    }

    @Throws(NoSuchAlgorithmException::class)
    fun md5Hex(str: String?): String? {
        if (str == null || str.isEmpty()) {
            return str
        }
        val buf = StringBuffer()
        val md = MessageDigest.getInstance("MD5")
        val bytes: ByteArray = str.toByteArray(Charsets.UTF_8)
        md.update(bytes, 0, str.length)
        // Each digest byte becomes two hex digits, and values up to 0xf get a leading zero, so
        // byte 0x0A gives 0A and the 16-byte digest gives 32 characters.
        for (b in md.digest()) {
            val i: Int = b.toInt() and 0xff
            if (i <= 0xf) {
                buf.append("0")
            }
            buf.append(Integer.toHexString(i))
        }
        return buf.toString().uppercase(Locale.getDefault())
    }

    /**
     * After the fixed prefix, each of thirteen Build strings adds one digit, its length modulo 10;
     * for example a BRAND of length 6 adds 6, and one of length 12 adds 2.
     */
    fun getDeviceFingerprint(): String {
        return StringBuffer().append("35").append(Build.BOARD.length % 10) //板子
                .append(Build.BRAND.length % 10) //品牌
                .append(Build.CPU_ABI.length % 10) //cpu指令集
                .append(Build.DEVICE.length % 10)
                .append(Build.DISPLAY.length % 10)
                .append(Build.HOST.length % 10).append(Build.ID.length % 10)
                .append(Build.MANUFACTURER.length % 10) //产商
                .append(Build.MODEL.length % 10) //机型
                .append(Build.PRODUCT.length % 10)
                .append(Build.TAGS.length % 10) //描述build的标签
                .append(Build.TYPE.length % 10)
                .append(Build.USER.length % 10).toString()
    }

    companion object {
        @JvmField
        var instance: DeviceIdProvider? = null

        fun getInstance(): DeviceIdProvider? {
            val i = instance
            if (i != null) {
                return i
            }
            synchronized(this) {
                val instance = DeviceIdProvider(NNG.context)
                DeviceIdProvider.instance = instance
                return instance
            }
        }
    }
}
