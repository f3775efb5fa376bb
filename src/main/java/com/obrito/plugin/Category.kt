/*
 * Plain holder of a category title, description and integer value.
 */
package com.obrito.plugin

data class Category(
    var title: String = "",
    var description: String = "",
    var value: Int = 0)
