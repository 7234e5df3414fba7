/*
 * Marks one throwable as suppressed by another, using the JVM's own addSuppressed when the Android
 * SDK level, read once by reflection, is 19 or above, and the inherited PlatformSupport behavior
 * otherwise.
 */
package platform

import platformcore.PlatformSupport

abstract class PlatformThrowableSuppressor : PlatformSupport() {

    override fun addSuppressed(cause: Throwable, exception: Throwable) {
        if (SdkVersion.isAtLeastSdk(19)) {
            cause.addSuppressed(exception)
        } else {
            super.addSuppressed(cause, exception)
        }
    }

    private object SdkVersion {
        val sdkInt = run {
            val sdkInt = try {
                Class.forName("android.os.Build\$VERSION")
                    .getField("SDK_INT")
                    .get(null) as? Int
            } catch (e: Throwable) {
                null
            }

            // A missing class or field, a failed read, a non-Int value or a non-positive number
            // all end as null.
            return@run if (sdkInt != null && sdkInt > 0) sdkInt else null
        }

        // An unknown SDK level counts as new enough
        fun isAtLeastSdk(sdk: Int) = (sdkInt ?: Int.MAX_VALUE) >= sdk
    }
}
