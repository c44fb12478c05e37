/*
 * Mutable record of an id plus value and text strings; every field has a default, so it can be
 * built without arguments.
 */
package com.taltenex.atomcoach.model

data class StaticData(
    var id: Int = 0,
    var value: String = "",
    var text: String = ""
)
