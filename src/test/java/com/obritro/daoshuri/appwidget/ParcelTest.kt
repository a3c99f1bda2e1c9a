/*
 * Writes each value into a Parcel, rewinds it, reads it back and compares the result with equals.
 * The values are one entity with every optional field set, one with the nulls, and the two wrapper
 * classes holding null, empty and filled values.
 */
package com.obritro.daoshuri.appwidget

import android.os.Parcel
import android.os.Parcelable
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ParcelTest {
    private val withEnd = CountdownAppWidgetEntity("a", "A", 1_700_000_000_000, 1_800_000_000_000, 3, false, "/bg.png", true, true, true)
    private val withoutEnd = CountdownAppWidgetEntity("b", "B", 1_700_000_000_000, null, 1, true, null, false, false, false)

    /**
     * reified T lets the read name the class and its loader; the parcel is recycled once the value
     * is read.
     */
    private inline fun <reified T : Parcelable> roundTrip(value: T): T {
        val parcel = Parcel.obtain()
        parcel.writeParcelable(value, 0)
        parcel.setDataPosition(0)
        // Uses the typed readParcelable overload; !! fails the test when nothing comes back.
        return parcel.readParcelable(T::class.java.classLoader, T::class.java)!!.also { parcel.recycle() }
    }

    @Test
    fun entityKeepsEveryFieldWithAndWithoutEndDate() {
        assertEquals(withEnd, roundTrip(withEnd))
        assertEquals(withoutEnd, roundTrip(withoutEnd))
    }

    @Test
    fun wrappersKeepNullApartFromEmpty() {
        // A null list, an empty list and a two-item list under three keys must all come back as
        // they were.
        val wrapper4x4 = CountdownAppWidgetDataWrapper4x4(mapOf("1" to null, "2" to emptyList(), "3" to listOf(withEnd, withoutEnd)))
        assertEquals(wrapper4x4, roundTrip(wrapper4x4))
        // A null map must stay null after the round trip.
        assertNull(roundTrip(CountdownAppWidgetDataWrapper4x4(null)).dataMap)
        val wrapper4x2 = CountdownAppWidgetDataWrapper4x2(mapOf("1" to withEnd, "2" to null))
        assertEquals(wrapper4x2, roundTrip(wrapper4x2))
    }
}
