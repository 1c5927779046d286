/*
 * Holds one timing record; toString divides costTime by 1000 and prints it with an s suffix, and a
 * null costTime prints null.
 */
package com.cytelix.core.utils

/**
 * 追踪执行方法log,单位s
 */
data class Method(
        var startTime: Long? = 0,
        var log: String? = "",
        var costTime: Long? = 0) {

    override fun toString(): String {
        return "Method(开始合成时间=$startTime, 耗时=${(costTime ?: null)?.div(1000)}s " +
                "结束时间=$costTime " +
                "log=$log)"
    }

}
