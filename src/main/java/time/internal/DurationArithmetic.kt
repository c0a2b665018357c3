package time.internal

import kotlin.time.Duration
import kotlin.time.DurationUnit
import kotlin.time.toDuration

private fun infinityFor(positive: Long): Duration = if (positive < 0) -Duration.INFINITE else Duration.INFINITE

fun minusDuration(left: Long, right: Long, unit: DurationUnit): Duration {
    // Inlined check for an infinite right value.
    if ((right - 1L) or 1L == Long.MAX_VALUE) return -infinityFor(right)
    return subtractChecked(left, right, unit)
}

private fun subtractChecked(left: Long, right: Long, unit: DurationUnit): Duration {
    val difference = left - right
    // Signed overflow happened when the result's sign differs from left while right had the
    // opposite sign to left.
    return if (((difference xor left) and (difference xor right).inv()) < 0) {
        // Units finer than milliseconds can still hold the true difference once it is split into
        // whole milliseconds and a remainder.
        if (unit < DurationUnit.MILLISECONDS) {
            val millis = convertDurationUnitOverflow(1L, DurationUnit.MILLISECONDS, unit)
            // Subtract whole milliseconds and the sub-millisecond remainders separately to avoid the overflow.
            (left / millis - right / millis).toDuration(DurationUnit.MILLISECONDS) +
                    ((left % millis - right % millis).toDuration(unit))
        } else {
            // left - right leads to an overflow.
            -infinityFor(difference)
        }
    } else difference.toDuration(unit)
}

fun minusInfinityAware(left: Long, right: Long, unit: DurationUnit): Duration {
    // Inlined check for an infinite right value.
    if ((right - 1L) or 1L == Long.MAX_VALUE) {
        // Two equal infinite readings subtract to zero rather than to an undefined infinity.
        return if (left == right)
            Duration.ZERO
        else
            -infinityFor(right)
    }
    // Inlined check for an infinite left value.
    if ((left - 1L) or 1L == Long.MAX_VALUE) {
        // With a finite right side, an infinite left side keeps its own sign.
        return infinityFor(left)
    }
    return subtractChecked(left, right, unit)
}
