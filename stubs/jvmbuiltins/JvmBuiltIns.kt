// Stand-in for the JVM built-ins of Kotlin reflection (kotlin-reflect).
package jvmbuiltins

import builtins.PrimitiveType
import descriptors.ClassDescriptor
import names.ClassId
import names.FqName

class BuiltInsSettings

class JvmBuiltIns {
    var settingsComputation: (() -> BuiltInsSettings)? = null

    private val classes = HashMap<String, ClassDescriptor>()

    fun classByName(name: String) = classes.getOrPut(name) { ClassDescriptor(ClassId.topLevel(FqName("kotlin.$name"))) }

    fun primitiveType(type: PrimitiveType) = classByName(type.name.lowercase().replaceFirstChar(Char::uppercaseChar)).defaultType
}
