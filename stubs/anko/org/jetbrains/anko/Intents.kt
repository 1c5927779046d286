// Stand-in for anko's Context.startActivity<T>(pairs) (org.jetbrains.anko): starts T with the pairs as extras.
package org.jetbrains.anko

import android.app.Activity
import android.content.Context
import org.jetbrains.anko.internals.AnkoInternals

inline fun <reified T : Activity> Context.startActivity(vararg params: Pair<String, Any?>) {
    startActivity(AnkoInternals.createIntent(this, T::class.java, params))
}
