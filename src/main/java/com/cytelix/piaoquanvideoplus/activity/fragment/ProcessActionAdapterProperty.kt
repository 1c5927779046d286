/*
 * Wraps MineVideoListFragment.mMineListAdapter as a mutable property reference bound to one
 * fragment. Reads and writes go straight to that fragment's field through the stored receiver.
 */
package com.cytelix.piaoquanvideoplus.activity.fragment

import com.cytelix.piaoquanvideoplus.adapter.MineListAdapter
import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

// Bound reference to the fragment's mMineListAdapter property
class ProcessActionAdapterProperty(fragment: MineVideoListFragment):MutablePropertyReference0(fragment){
    /**
     * The value must be a non-null MineListAdapter. Null or any other type makes the cast throw.
     */
    override fun set(value: Any?) {
        (receiver as MineVideoListFragment).mMineListAdapter = value as MineListAdapter
    }

    override fun get(): Any {
        return (receiver as MineVideoListFragment).mMineListAdapter
    }

    override val name: String
        get() = "mMineListAdapter"

    override fun getOwner(): KDeclarationContainer {
        return Reflection.getOrCreateKotlinClass(MineVideoListFragment::class.java)
    }

    /**
     * The getter's JVM name and descriptor. Reflection uses it, with name and owner, to identify
     * the property.
     */
    override fun getSignature(): String {
        return "getMMineListAdapter()Lcom/cytelix/piaoquanvideoplus/adapter/MineListAdapter;"
    }
}
