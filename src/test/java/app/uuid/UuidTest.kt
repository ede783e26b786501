/*
 * Checks that Uuid formats like java.util.UUID, orders by the most significant half and then the
 * least, comparing both as unsigned, and keeps equals and hashCode consistent.
 */
package app.uuid

import org.junit.Assert.*
import org.junit.Test
import java.util.UUID

class UuidTest {
    @Test
    fun formatsComparesAndEquals() {
        val m = 0x0123456789ABCDEFL
        val l = -0x123456789abcdf0L
        assertEquals(UUID(m, l).toString(), Uuid(m, l).toString())
        assertEquals(UUID(0, 0).toString(), Uuid.NIL.toString())
        assertTrue(Uuid(Long.MIN_VALUE, 0) > Uuid(Long.MAX_VALUE, 0))
        // As unsigned values, -1 is the largest, so (0, -1) sorts above (0, 1).
        assertTrue(Uuid(0, -1) > Uuid(0, 1) && Uuid(1, 5) < Uuid(2, 0))
        val u = Uuid(m, l)
        assertTrue(u == Uuid(m, l) && u.hashCode() == Uuid(m, l).hashCode() && u != Uuid(l, m))
    }
}
