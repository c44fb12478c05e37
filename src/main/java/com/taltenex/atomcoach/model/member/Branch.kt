/*
 * Holds a branch's id, name, address and type as mutable fields.
 */
package com.taltenex.atomcoach.model.member

data class Branch(
    var id: Int,
    var name: String,
    var address: String,
    var type: String
)
