/*
 * Orders values by their own compareTo, and its reversed() returns the ReverseComparator
 * singleton.
 */
package comparators

internal object NaturalComparator : Comparator<Comparable<Any>> {
        override fun compare(a: Comparable<Any>, b: Comparable<Any>): Int {
            return a.compareTo(b)
        }

        override fun reversed(): Comparator<Comparable<Any>> {
            return ReverseComparator
        }
    }
