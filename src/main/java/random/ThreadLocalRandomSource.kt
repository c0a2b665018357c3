/*
 * Supplies random numbers from the calling thread's ThreadLocalRandom, fetching the current
 * instance on each call so no generator is shared across threads.
 */
package random

import java.util.Random
import java.util.concurrent.ThreadLocalRandom
import util.math.RandomBase

class ThreadLocalRandomSource : RandomBase() {
    override fun defaultRandom(): Random  {
        return ThreadLocalRandom.current()
    }

    override fun nextDouble(until: Double): Double  {
        return ThreadLocalRandom.current().nextDouble(until)
    }

    /**
     * Upper bounds are exclusive and from must be below until, or ThreadLocalRandom throws
     * IllegalArgumentException.
     */
    override fun nextInt(from: Int, until: Int): Int  {
        return ThreadLocalRandom.current().nextInt(from, until)
    }

    override fun nextLong(until: Long): Long  {
        return ThreadLocalRandom.current().nextLong(until)
    }

    override fun nextLong(from: Long, until: Long): Long  {
        return ThreadLocalRandom.current().nextLong(from, until)
    }
}
