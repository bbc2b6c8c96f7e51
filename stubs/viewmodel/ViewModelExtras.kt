// Stand-in for the creation extras of AndroidX Lifecycle (androidx.lifecycle:lifecycle-viewmodel).
package viewmodel

abstract class ViewModelExtras {
    val values: MutableMap<Any, Any?> = LinkedHashMap()
}

class EmptyViewModelExtras private constructor() : ViewModelExtras() {
    companion object {
        @JvmField
        val INSTANCE = EmptyViewModelExtras()
    }
}

class MutableViewModelExtras(initial: ViewModelExtras) : ViewModelExtras() {
    init {
        values.putAll(initial.values)
    }
}

class InitializerEntry(
    val modelClass: Class<*>,
    val initializer: (ViewModelExtras) -> Any? = { modelClass.getDeclaredConstructor().newInstance() }
)
