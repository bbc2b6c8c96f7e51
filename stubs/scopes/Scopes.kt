// Stand-in for the member scopes of Kotlin reflection (kotlin-reflect).
package scopes

import descriptors.ClassDescriptor
import descriptors.FunctionDescriptor

class MemberScope(val descriptors: List<Any>)

class DelegatingScope(val delegate: MemberScope, val transform: (List<Any>) -> List<Any>)

class GivenFunctionsScope(val containingClass: ClassDescriptor, val declaredFunctions: () -> List<FunctionDescriptor>)

class FakeOverrideCollector(private val fakeOverrides: MutableList<FunctionDescriptor>, scope: GivenFunctionsScope) {
    fun add(fakeOverride: FunctionDescriptor) {
        fakeOverrides.add(fakeOverride)
    }
}
