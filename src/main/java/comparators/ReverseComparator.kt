/*
 * Orders values opposite to their own compareTo by swapping operands, and its reversed() returns
 * NaturalComparator.
 */
package comparators

internal object ReverseComparator : Comparator<Comparable<Any>> {
        override fun compare(a: Comparable<Any>, b: Comparable<Any>): Int {
            return b.compareTo(a)
        }

        override fun reversed(): Comparator<Comparable<Any>> {
            return NaturalComparator
        }
    }
