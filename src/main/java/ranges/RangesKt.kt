/*
 * Provides min and max helpers, clamping, and range builders on top of IntRange and
 * IntProgression.
 */
package ranges

fun minInt(a: Int, b: Int): Int
{
    return if (a > b) b else a
}

fun maxInt(a: Int, b: Int): Int
{
    return if (a < b) b else a
}

fun minLong(a: Long, b: Long): Long
{
    return if (a > b) b else a
}

fun maxLong(a: Long, b: Long): Long
{
    return if (a < b) b else a
}

fun Int.coerceIn(minimumValue: Int, maximumValue: Int): Int {
    // Reversed bounds are rejected before clamping: 5.coerceIn(1, 3) gives 3, and 0.coerceIn(1, 3)
    // gives 1.
    if (minimumValue > maximumValue) throw IllegalArgumentException("Cannot coerce value to an empty range: maximum $maximumValue is less than minimum $minimumValue.")
    if (this < minimumValue) return minimumValue
    if (this > maximumValue) return maximumValue
    return this
}

fun Long.coerceInLong(minimumValue: Long, maximumValue: Long): Long {
    if (minimumValue > maximumValue) throw IllegalArgumentException("Cannot coerce value to an empty range: maximum $maximumValue is less than minimum $minimumValue.")
    if (this < minimumValue) return minimumValue
    if (this > maximumValue) return maximumValue
    return this
}

infix fun Int.downTo(to: Int): IntProgression {
    return IntProgression.fromClosedRange(this, to, -1)
}

infix fun IntProgression.step(step: Int): IntProgression {
    require(step > 0) { "Step must be positive, was: $step." }
    // The new step takes the old step's sign, so (10 downTo 1) step 3 stays descending: 10, 7, 4,
    // 1.
    return IntProgression.fromClosedRange(first, last, if (this.step > 0) step else -step)
}

infix fun Int.until(to: Int): IntRange {
    // No Int lies below MIN_VALUE and to - 1 would overflow, so the empty range is returned; 0
    // until 3 gives 0..2.
    if (to <= Int.MIN_VALUE) return IntRange.getEmpty()
    return IntRange(this, to - 1)
}
