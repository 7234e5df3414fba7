/*
 * Adapts a java.util.Random to the RandomSource API; nextBits keeps the top bits of a single
 * nextInt, and RandomChecks guards ranges and bounds.
 */
package app.random

import java.util.Random

/**
 * A RandomSource whose bits come from [random].
 */
abstract class RandomProvider : RandomSource() {
    abstract val random: Random

    override fun nextBits(bitCount: Int): Int =
        random.nextInt().ushr(32 - bitCount) and (-bitCount).shr(31)

    override fun nextInt(): Int = random.nextInt()

    override fun nextLong(): Long = random.nextLong()
}

/** Gives each thread its own Random. */
class Local : ThreadLocal<Random>() {
    override fun initialValue(): Random = Random()
}

object RandomChecks {
    fun checkRange(from: Long, until: Long) {
        require(until > from) { "Random range is empty: [$from, $until)." }
    }

    /**
     * The bit count of the power of two [n], read as unsigned (2^31 is Int.MIN_VALUE), so that
     * nextBits draws below n.
     */
    fun checkPositive(n: Int): Int {
        require(n != 0) { "Bound must be positive: $n." }
        // For n = 8 there are 28 leading zeros, so 31 - 28 gives 3.
        return 31 - Integer.numberOfLeadingZeros(n)
    }
}
