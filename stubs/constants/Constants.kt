// Stand-in for the constant values of Kotlin reflection (kotlin-reflect).
package constants

import modules.ModuleDescriptorImpl
import names.ClassId
import names.Name
import types.KotlinType

data class EnumValue(val enumClassId: ClassId, val enumEntryName: Name)

class IntegerLiteralType(val module: ModuleDescriptorImpl, val type: KotlinType, val possibleTypes: Collection<KotlinType>)
