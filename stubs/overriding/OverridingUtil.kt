// Stand-in for the overriding rules of Kotlin reflection (kotlin-reflect).
package overriding

import descriptors.CallableMember
import descriptors.ClassDescriptor
import descriptors.FunctionDescriptor
import names.Name
import scopes.FakeOverrideCollector

class OverridingUtil {
    /** A declared function overrides the inherited ones of its name; else they get one fake override. */
    fun generateOverrides(
        name: Name,
        inherited: List<CallableMember>,
        declared: List<FunctionDescriptor>,
        owner: ClassDescriptor,
        collector: FakeOverrideCollector
    ) {
        if (declared.isEmpty()) collector.add(FunctionDescriptor(name, owner))
    }

    companion object {
        @JvmField
        val DEFAULT = OverridingUtil()
    }
}
