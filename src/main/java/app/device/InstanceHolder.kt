/*
 * Creates one PlatformSupport, an anonymous PlatformThrowableSuppressor subclass, when the object
 * first loads.
 */
package app.device

import platform.PlatformThrowableSuppressor
import platformcore.PlatformSupport

object InstanceHolder {
    /** The platform support of this runtime. */
    @JvmField
    val instance: PlatformSupport = object : PlatformThrowableSuppressor() {}
}
