// Stand-in for the lazy class type references of Kotlin reflection (kotlin-reflect).
package descriptorimpl

import deserialization.ClassIndex
import names.ClassId

class ClassTypeRef(val owner: ClassIndex, val key: ClassId)
