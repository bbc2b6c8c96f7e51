// Stand-in for the list utilities of Kotlin reflection (kotlin-reflect).
package listutil

import java.util.Collections

object ListSupport {
    fun <T> readOnly(list: List<T>): List<T> = Collections.unmodifiableList(list)
}
