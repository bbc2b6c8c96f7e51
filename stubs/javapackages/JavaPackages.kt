// Stand-in for the Java package scopes of Kotlin reflection (kotlin-reflect).
package javapackages

class PackageFragment(val binaryClasses: Map<String, Class<*>>)

class ResolverContext(val components: Any)

class JvmPackageScope(val context: ResolverContext, val packageFragment: PackageFragment)
