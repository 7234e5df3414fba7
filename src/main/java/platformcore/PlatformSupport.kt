/*
 * Base platform hooks: a suppression hook that does nothing and a thread-local random source,
 * either of which a subclass can override.
 */
package platformcore

import app.random.RandomSource
import app.random.ThreadLocalRandomHolder

open class PlatformSupport {
    /** Old platforms keep no suppressed exceptions, so the base form drops it. */
    open fun addSuppressed(cause: Throwable, exception: Throwable) {
    }

    open fun createRandom(): RandomSource = ThreadLocalRandomHolder()
}
