// Stand-in for the reflected annotation arguments of Kotlin reflection (kotlin-reflect).
package reflectstructure

class EnumArgument(val value: Enum<*>)

class ArrayArgument(private val values: List<Any?>) {
    fun elements() = values
}
