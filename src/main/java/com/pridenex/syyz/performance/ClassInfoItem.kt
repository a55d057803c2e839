/*
 * Holds one class entry: title, description and drawable resource id.
 */
package com.pridenex.syyz.performance

data class ClassInfoItem(
    val title: String,
    val desc: String,
    val imgRes: Int
)
