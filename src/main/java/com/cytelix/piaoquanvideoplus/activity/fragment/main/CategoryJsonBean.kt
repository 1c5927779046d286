/*
 * Immutable value holding one category id, with data-class equality and copy.
 */
package com.cytelix.piaoquanvideoplus.activity.fragment.main

data class CategoryJsonBean(val categoryId: Int)
