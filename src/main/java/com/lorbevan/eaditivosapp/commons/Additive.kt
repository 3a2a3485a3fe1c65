/*
 * Models one food additive that Moshi fills from the JSON keys named in its annotations, and that
 * can be passed between screens as a Parcelable. Ordering compares the digits pulled out of the
 * id. Search uses a lowercased join of a few fields. The level and source ids map to icon string
 * resources through one lookup table that every instance shares. Reading a parcel must follow the
 * exact field order used when writing it, with names left out.
 */
package com.lorbevan.eaditivosapp.commons

import android.os.Parcel
import android.os.Parcelable
import com.lorbevan.eaditivosapp.R
import com.squareup.moshi.Json
import java.util.Locale

data class Additive(
    @field:Json(name = "id")
    val id: String,

    @field:Json(name = "title")
    val title: String,

    @field:Json(name = "name")
    val name: String,

    @field:Json(name = "names")
    val names: Array<String>,

    @field:Json(name = "description")
    val description: String,

    @field:Json(name = "href")
    val href: String,

    @field:Json(name = "type")
    val type: String,

    @field:Json(name = "level")
    val level: String,

    @field:Json(name = "levelId")
    val levelId: String,

    @field:Json(name = "source")
    val source: String,

    @field:Json(name = "sourceId")
    val sourceId: String,

    @field:Json(name = "family")
    val family: String,
) : Parcelable, Comparable<Additive> {

    // names are not written to the parcel, so a placeholder array is used here
    private constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        arrayOf(""),
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!
    )

    companion object {
        // Built once and shared by every instance; an icon is found only when levelId or sourceId
        // equals one of these keys exactly.
        private val iconResources = IconMap()

        // @JvmField exposes CREATOR as a plain static field, which is where the Android framework
        // looks for it when rebuilding the object from a parcel.
        @JvmField
        val CREATOR: Parcelable.Creator<Additive?> = object : Parcelable.Creator<Additive?> {
            override fun createFromParcel(parcel: Parcel): Additive {
                return Additive(parcel)
            }

            override fun newArray(size: Int): Array<Additive?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Returns a string resource id whose text is the icon glyph; any levelId missing from the
     * table falls back to the indeterminate icon.
     */
    fun getLevelIcon(): Int {
        return iconResources[levelId] ?: R.string.icon_indeterminado

    }

    fun getSourceIcon(): Int {
        return iconResources[sourceId] ?: R.string.icon_indeterminado
    }

    /**
     * Strips every non-digit, so an id like "E-150a" yields 150; an id with no digits leaves an
     * empty string, and toInt then throws NumberFormatException.
     */
    private fun parseIdNumber(): Int {
        val numericValue = id.replace("[^0-9]".toRegex(), "")
        return numericValue.toInt()
    }

    override fun compareTo(other: Additive): Int {
        return parseIdNumber() - other.parseIdNumber()
    }

    /**
     * Lowercased with the default locale, the same way the adapter's filter lowercases its query,
     * so the substring match ignores case.
     */
    fun getSearchText(): String {
        return "$id $name $type $level".lowercase(Locale.getDefault())
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The write order must stay in step with the reading constructor; names is skipped, so after a
     * round trip names holds a single empty string.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(this.id)
        dest.writeString(this.title)
        dest.writeString(this.name)
        dest.writeString(this.description)
        dest.writeString(this.href)
        dest.writeString(this.type)
        dest.writeString(this.level)
        dest.writeString(this.levelId)
        dest.writeString(this.source)
        dest.writeString(this.sourceId)
        dest.writeString(this.family)
    }

    fun hasId(): Boolean {
        return id != null
    }

    private class IconMap : HashMap<String, Int>() {
        init {
            this["vegetal"] = R.string.icon_vegetal
            this["quimico"] = R.string.icon_quimico
            this["indeterminado"] = R.string.icon_indeterminado
            this["animal"] = R.string.icon_animal
            this["peligroso"] = R.string.icon_peligroso
            this["sospechoso"] = R.string.icon_sospechoso
            this["nonocivo"] = R.string.icon_nonocivo
        }
    }
}
