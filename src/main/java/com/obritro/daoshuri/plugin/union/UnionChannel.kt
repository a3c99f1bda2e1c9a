/*
 * Maps each distribution channel name to a fixed integer key through per-constant overrides of
 * getKey; the keys are not contiguous, and OTHER uses 999.
 */
package com.obritro.daoshuri.plugin.union

enum class UnionChannel(val channel: String) {
    BAIDU("baidu") {
        override fun getKey() = 1
    },
    OPPO("oppo") {
        override fun getKey() = 6
    },
    VIVO("vivo") {
        override fun getKey() = 7
    },
    HUAWEI("huawei") {
        override fun getKey() = 8
    },
    YYB("yyb") {
        override fun getKey() = 9
    },
    XIAOMI("xiaomi") {
        override fun getKey() = 10
    },
    MEIZU("meizu") {
        override fun getKey() = 13
    },
    OTHER("other") {
        override fun getKey() = 999
    };

    abstract fun getKey(): Int

}
