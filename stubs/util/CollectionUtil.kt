// Stand-in for the collection utilities of Kotlin reflection (kotlin-reflect).
package util

object CollectionUtil {
    fun <T> compact(list: ArrayList<T>): List<T> = when (list.size) {
        0 -> emptyList()
        1 -> listOf(list[0])
        else -> list.apply { trimToSize() }
    }
}
