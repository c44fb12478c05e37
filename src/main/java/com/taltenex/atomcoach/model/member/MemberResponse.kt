/*
 * Holds a member list together with its page count and total.
 */
package com.taltenex.atomcoach.model.member

import com.taltenex.atomcoach.model.user.Member

data class MemberResponse(
    var members: List<Member>,
    var pages: Int,
    var total: Int,
)
