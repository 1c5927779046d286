/*
 * Exposes the activity's mCoverAdapter as a mutable Kotlin property reference. It reports the
 * owner class, name and getter signature, and reads or writes the field on the given activity
 * instance.
 */
package com.cytelix.piaoquanvideoplus.activity.upload

import com.cytelix.piaoquanvideoplus.adapter.CoverAdapter
import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

internal class CoverAdapterPropertyReference(
    private val context: ChooseCoverActivity
) :
    MutablePropertyReference0(context) {
    override fun getOwner(): KDeclarationContainer =
        Reflection.getOrCreateKotlinClass(ChooseCoverActivity::class.java)

    override val name: String
        get() = "mCoverAdapter"

    override fun getSignature(): String {
        return "getMCoverAdapter()Lcom/cytelix/piaoquanvideoplus/adapter/CoverAdapter;"
    }

    override fun get(): Any? {
        return context.mCoverAdapter
    }

    override fun set(value: Any?) {
        // Any value that is not a CoverAdapter, null included, fails the cast.
        context.mCoverAdapter = value as CoverAdapter
    }
}
