/*
 * Defines a random source from three primitives and derives from them a uniform long in [from,
 * until). The Default companion forwards every call to one platform source, created when the
 * companion is initialised.
 */
package app.random

import app.device.InstanceHolder
import java.io.Serializable

abstract class RandomSource {
    abstract fun nextBits(bitCount: Int): Int
    abstract fun nextInt(): Int
    abstract fun nextLong(): Long

    open fun nextLong(from: Long, until: Long): Long {
        RandomChecks.checkRange(from, until)

        val n = until - from

        val rnd: Long
        if (n > 0) {
            // n and -n equals n only for a power of two, whose range is filled from raw bits in
            // 32-bit halves; nHigh == 1 means n is 2^32, covered exactly by one unsigned int.
            if (n and -n == n) {
                val nLow = n.toInt()
                val nHigh = (n ushr 32).toInt()

                rnd = if (nLow != 0) {
                    nextBits(RandomChecks.checkPositive(nLow)).toLong() and 0xFFFFFFFFL
                } else if (nHigh == 1) {
                    nextInt().toLong() and 0xFFFFFFFFL
                } else {
                    val high = nextBits(RandomChecks.checkPositive(nHigh)).toLong()
                    val low = nextInt().toLong() and 0xFFFFFFFFL
                    (high shl 32) + low
                }
            } else {
                var bits: Long
                var v: Long
                do {
                    bits = nextLong() ushr 1
                    v = bits % n
                } while (bits - v + (n - 1) < 0L)
                rnd = v
            }

            return from + rnd
        } else {
            // A non-positive n means until - from overflowed, so full-range longs are drawn until
            // one falls in [from, until).
            var s: Long
            while ((nextLong().also { s = it }).let { from > it || it >= until })
                continue
            return s
        }
    }

    companion object Default : RandomSource(), Serializable {
        private val platformRandom: RandomSource = InstanceHolder.instance.createRandom()

        override fun nextBits(bitCount: Int): Int {
            return platformRandom.nextBits(bitCount)
        }

        override fun nextInt(): Int {
            return platformRandom.nextInt()
        }

        override fun nextLong(): Long {
            return platformRandom.nextLong()
        }

        override fun nextLong(from: Long, until: Long): Long {
            return platformRandom.nextLong(from, until)
        }
    }
}
