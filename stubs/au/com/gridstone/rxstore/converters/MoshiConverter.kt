// Stands in for RxStore 6's MoshiConverter (see RxStore.kt): hands the JSON to Moshi.
package au.com.gridstone.rxstore.converters

import com.squareup.moshi.Moshi
import java.io.File
import java.lang.reflect.Type

class MoshiConverter {
    private val moshi = Moshi.Builder().build()

    fun <T> write(data: T, type: Type, file: File) = file.writeText(moshi.adapter<T>(type).toJson(data))

    fun <T> read(file: File, type: Type): T = moshi.adapter<T>(type).fromJson(file.readText())!!
}
