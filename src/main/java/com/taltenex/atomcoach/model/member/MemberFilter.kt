/*
 * Carries member-list query settings, all as strings, plus an initial-load flag.
 */
package com.taltenex.atomcoach.model.member

data class MemberFilter(
    var branchId: String,
    var state: String,
    var membershipId: String,
    var sortBy: String,
    var sortDirection: String,
    var page: String,
    var filter: String,
    var isInitLoad: Boolean
) {
    /**
     * Defaults: every setting empty, isInitLoad true.
     */
    constructor() : this("", "", "", "", "", "", "", true)
}
