// Stands in for RxStore 6 (au.com.gridstone.rxstore), which no registry serves: a list kept in a
// file, with only the members that AdditivesManager calls.
package au.com.gridstone.rxstore

import au.com.gridstone.rxstore.converters.MoshiConverter
import com.squareup.moshi.Types
import java.io.File
import java.lang.reflect.Type

object RxStore {
    fun <T> list(file: File, converter: MoshiConverter, type: Type): ListStore<T> =
        ListStore(file, converter, Types.newParameterizedType(List::class.java, type))
}

class ListStore<T>(private val file: File, private val converter: MoshiConverter, private val type: Type) {

    /** The list last put, or an empty one when nothing was put yet. */
    fun blockingGet(): List<T> = if (file.exists()) converter.read(file, type) else emptyList()

    fun put(list: List<T>) = converter.write(list, type, file)
}
