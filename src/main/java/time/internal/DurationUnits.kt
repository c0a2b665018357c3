package time.internal

import kotlin.time.DurationUnit
import kotlin.time.toTimeUnit

/**
 * Converts value from sourceUnit to targetUnit; a result out of Long's range is clamped to
 * Long.MIN_VALUE or Long.MAX_VALUE, as TimeUnit.convert does.
 */
fun convertDurationUnitOverflow(value: Long, sourceUnit: DurationUnit, targetUnit: DurationUnit): Long =
    targetUnit.toTimeUnit().convert(value, sourceUnit.toTimeUnit())
