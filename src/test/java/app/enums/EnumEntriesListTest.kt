/*
 * Checks the list that enumEntries builds over an enum array: that it equals an ordinary list,
 * answers membership and index lookups, enforces bounds on get, and survives Java serialization as
 * an equal list. Each test builds its own list, so no test depends on another.
 */
package app.enums

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class EnumEntriesListTest {
    enum class Shade { LIGHT, MID, DARK }

    @Test
    fun entriesAreFoundAtTheirOrdinals() {
        // All three constants are passed in declaration order, so each one sits at the index equal
        // to its ordinal.
        val all = enumEntries(Shade.values())
        assertEquals(listOf(Shade.LIGHT, Shade.MID, Shade.DARK), all)
        assertTrue(Shade.DARK in all)
        assertEquals(1, all.indexOf(Shade.MID))
        assertEquals(2, all.lastIndexOf(Shade.DARK))

        val firstTwo = enumEntries(arrayOf(Shade.LIGHT, Shade.MID))
        assertFalse(Shade.DARK in firstTwo)
        assertEquals(-1, firstTwo.indexOf(Shade.DARK))
        // The array holding only MID puts MID at index 0, while its ordinal is 1, and the expected
        // result is -1. So an entry counts as found only at the index equal to its ordinal.
        assertEquals(-1, enumEntries(arrayOf(Shade.MID)).indexOf(Shade.MID))
    }

    @Test(expected = IndexOutOfBoundsException::class)
    fun getOutsideTheArrayThrows() {
        // Index 3 is one past the last of the three constants.
        enumEntries(Shade.values())[3]
    }

    @Test
    fun serializesAsAnEqualList() {
        val bytes = ByteArrayOutputStream()
        ObjectOutputStream(bytes).use { it.writeObject(enumEntries(Shade.values())) }
        val read = ObjectInputStream(ByteArrayInputStream(bytes.toByteArray())).use { it.readObject() }
        // The object read back is compared with a plain List, so its deserialized form must equal
        // a list of the same constants in the same order.
        assertEquals(Shade.values().toList(), read)
    }
}
