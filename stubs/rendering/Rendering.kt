// Stand-in for the descriptor renderer of Kotlin reflection (kotlin-reflect).
package rendering

import names.FqName
import kotlin.reflect.KProperty

class OptionProperty(var value: Any?, private val owner: RendererOptions) {
    @Suppress("UNCHECKED_CAST")
    operator fun <T> getValue(thisRef: Any?, property: KProperty<*>): T = value as T

    operator fun setValue(thisRef: Any?, property: KProperty<*>, newValue: Any?) {
        check(!owner.locked) { "Cannot modify readonly RendererOptions" }
        value = newValue
    }
}

class RendererOptions {
    var locked = false
    var excludedAnnotations: Set<FqName> by OptionProperty(emptySet<FqName>(), this)
}

class Renderer(val options: RendererOptions)
