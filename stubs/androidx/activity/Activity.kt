// Stand-in for AndroidX Activity (androidx.activity:activity), under its obfuscated names.
package androidx.activity

import android.app.Activity
import androidx.lifecycle.O_2
import androidx.lifecycle.P_2
import androidx.lifecycle.h_2

/** An activity owning one view model store. */
open class i_2 : Activity(), P_2, h_2 {
    private val store = O_2()

    override fun c() = store
}
