/*
 * Groups an integer id with price and duration, both kept as strings.
 */
package com.taltenex.atomcoach.model.user

data class MembershipOptions(var id: Int, var price: String, var duration: String)
