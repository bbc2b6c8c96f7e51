// Stand-in for the module descriptors of Kotlin reflection (kotlin-reflect).
package modules

import javapackages.PackageFragment
import jvmbuiltins.JvmBuiltIns
import names.Name

class ModuleDependencies(val modules: List<ModuleDescriptorImpl>)

class ModuleDescriptorImpl(val name: Name, val builtIns: JvmBuiltIns) {
    var dependencies: ModuleDependencies? = null
    var contentProvider: CompositeProvider? = null
    var isValid = true

    fun assertValid() = check(isValid) { "Accessing invalid module descriptor $name" }
}

class CompositeProvider(val debugName: String, val providers: List<CompositeProvider>)

class LazyPackageView(val fragments: Lazy<List<PackageFragment>>)
