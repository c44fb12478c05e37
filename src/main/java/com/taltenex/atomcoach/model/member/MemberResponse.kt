package com.taltenex.atomcoach.model.member

data class MemberResponse(
    var members: List<Member>,
    var pages: Int,
    var total: Int,
)
