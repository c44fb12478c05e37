/*
 * Holds a branch's id, name, address and type as non-null properties.
 */
package com.taltenex.atomcoach.model.user

data class Branch (
    var id: Int,
    var name: String,
    var address: String,
    var type: String
)
