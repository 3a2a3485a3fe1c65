/*
 * Checks Additive's ordering, icon lookup and parcel round trip under Robolectric, which provides
 * a working Parcel. The additive helper fills every field from an id plus level and source ids, so
 * each test changes only the values it checks.
 */
package com.lorbevan.eaditivosapp

import android.os.Parcel
import com.lorbevan.eaditivosapp.commons.Additive
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AdditiveTest {
    private fun additive(id: String, levelId: String = "peligroso", sourceId: String = "quimico") =
        Additive(id, "$id Tartracina", "Tartracina", arrayOf("Tartracina", "E-102"), "<p>Amarillo</p>",
            "/e102.html", "Colorante", "Peligroso", levelId, "Químico", sourceId, "Colorantes")

    @Test
    fun ordersByTheNumberOfTheId() {
        // A plain string sort would give E100, E150a, E1520, E330; E1520 coming last shows the ids
        // are compared by their number.
        val sorted = listOf("E330", "E1520", "E100", "E150a").map { additive(it) }.sorted()
        assertEquals(listOf("E100", "E150a", "E330", "E1520"), sorted.map { it.id })
    }

    @Test
    fun iconsComeFromTheMapOrFallBackToIndeterminado() {
        assertEquals(R.string.icon_peligroso, additive("E102").getLevelIcon())
        assertEquals(R.string.icon_quimico, additive("E102").getSourceIcon())
        // Level and source ids that have no icon entry, here "otro", both fall back to the
        // indeterminado icon.
        assertEquals(R.string.icon_indeterminado, additive("E102", "otro", "otro").getLevelIcon())
        assertEquals(R.string.icon_indeterminado, additive("E102", "otro", "otro").getSourceIcon())
    }

    @Test
    fun parcelCarriesEverythingButTheNames() {
        val original = additive("E102")
        val parcel = Parcel.obtain()
        original.writeToParcel(parcel, 0)
        // Writing leaves the parcel positioned at its end, so it is rewound before reading back.
        parcel.setDataPosition(0)
        val copy = Additive.CREATOR.createFromParcel(parcel)!!
        assertArrayEquals(arrayOf(""), copy.names)
        // Arrays are compared by identity in a data class equals, so the original names array is
        // put back before comparing all the other fields.
        assertEquals(original, copy.copy(names = original.names))
    }
}
