// Stand-in for the scope lookup of Kotlin reflection (kotlin-reflect).
package lookup

import scopes.MemberScope

object ScopeLookup {
    fun contributedDescriptors(scope: MemberScope, filter: ((Any) -> Boolean)?, defaults: Int): List<Any> =
        if (filter == null) scope.descriptors else scope.descriptors.filter(filter)
}
