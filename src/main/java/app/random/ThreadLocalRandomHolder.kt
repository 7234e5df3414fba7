/*
 * Supplies random by reading the Local holder on every access.
 */
package app.random

import java.util.Random

class ThreadLocalRandomHolder : RandomProvider() {
    private val threadLocalRandom =
        Local()

    override val random: Random
        get() = threadLocalRandom.get()
}
