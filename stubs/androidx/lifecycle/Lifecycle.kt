// Stand-in for AndroidX Lifecycle (androidx.lifecycle:lifecycle-viewmodel), under its obfuscated names.
package androidx.lifecycle

/** A view model. */
open class L_2 {
    var cleared = false

    fun a() {
        cleared = true
    }
}

/** The view model of the saved state handles. */
class J_2 : L_2()

/** A view model store. */
class O_2 {
    val a = HashMap<String, L_2>()
}

/** A view model store owner. */
interface P_2 {
    fun c(): O_2
}

/** An owner with a default view model factory. */
interface h_2

/** Extras keys: the application, the view model's key. */
object M_2 {
    val a = Any()
    val b = Any()
}

/** Extras keys: the saved state registry owner, the view model store owner, the default arguments. */
object H_2 {
    val a = Any()
    val b = Any()
    val c = Any()
}
