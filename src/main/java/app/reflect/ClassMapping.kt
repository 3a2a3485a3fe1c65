/*
 * Maps a KClass to a Java class that can hold object values: primitive classes such as int become
 * boxed wrappers such as java.lang.Integer, and other classes come back unchanged.
 */
package app.reflect

import kotlin.reflect.KClass

inline fun <T: Any> KClass<T>.toWrapperClass(): Class<T> =
    when (java.isPrimitive) {
        true -> when (java.name) {
            "boolean" -> Boolean::class.javaObjectType
            "byte"    -> Byte   ::class.javaObjectType
            "char"    -> Char   ::class.javaObjectType
            "short"   -> Short  ::class.javaObjectType
            "int"     -> Int    ::class.javaObjectType
            "float"   -> Float  ::class.javaObjectType
            "long"    -> Long   ::class.javaObjectType
            "double"  -> Double ::class.javaObjectType
            else      -> this.java
        } as Class<T>
        else -> this.java
    }
