// Stand-in for the descriptors of Kotlin reflection (kotlin-reflect).
package descriptors

import names.ClassId
import names.Name
import scopes.MemberScope
import types.KotlinType

class ClassDescriptor(val classId: ClassId, supertypes: List<KotlinType> = emptyList(), memberScope: MemberScope = MemberScope(emptyList())) {
    val typeConstructor = TypeConstructor(supertypes)
    val defaultType = KotlinType(this, emptyList(), memberScope)
}

class TypeConstructor(val supertypes: List<KotlinType>)

interface CallableMember {
    val name: Name
}

class FunctionDescriptor(override val name: Name, val owner: ClassDescriptor?) : CallableMember

class TypeParameterDescriptor(val upperBounds: List<KotlinType>)

class ScopeHolder(val scopeFactory: (Any?) -> MemberScope, val argument: Any?)
