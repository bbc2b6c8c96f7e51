// Stand-in for the types of Kotlin reflection (kotlin-reflect).
package types

import descriptors.ClassDescriptor
import scopes.MemberScope

data class KotlinType(val classDescriptor: ClassDescriptor, val arguments: List<TypeProjection>, val memberScope: MemberScope)

interface TypeProjection {
    val type: KotlinType
}

class TypeArgument(val projectionKind: Int, override val type: KotlinType) : TypeProjection

object TypeReplacements {
    fun replace(type: KotlinType, arguments: List<TypeProjection>, annotations: Any?, defaults: Int) =
        type.copy(arguments = arguments)
}
