// Stand-in for the runtime components of Kotlin reflection (kotlin-reflect).
package runtime

import descriptors.FunctionDescriptor
import javapackages.PackageFragment
import java.lang.reflect.Modifier
import names.Name
import scopes.MemberScope

class RuntimeComponents(val scopeFactory: PartScopeFactory)

class PartScopeFactory {
    /** The static methods of [part] as functions; null where it has none. */
    fun createScope(fragment: PackageFragment, part: Class<*>): MemberScope? =
        part.declaredMethods.filter { Modifier.isStatic(it.modifiers) }
            .map { FunctionDescriptor(Name.identifier(it.name), null) }
            .ifEmpty { null }
            ?.let(::MemberScope)
}
