// Stand-in for the deserialized class index of Kotlin reflection (kotlin-reflect).
package deserialization

import descriptors.ClassDescriptor
import names.ClassId

class ClassIndex(val classesById: LinkedHashMap<ClassId, ClassDescriptor>) {
    fun resolve(id: ClassId) = classesById.getValue(id)
}

class PackageClassIndex(val index: ClassIndex)
