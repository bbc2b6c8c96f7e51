// Stand-in for the class deserializer of Kotlin reflection (kotlin-reflect).
package deserializer

import names.ClassId
import names.FqName

object ClassDeserializer {
    val excludedClassIds = setOf(ClassId.topLevel(FqName("kotlin.Cloneable")))
}
