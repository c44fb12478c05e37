/*
 * Wraps a single Member in a mutable data class with value-based equality.
 */
package com.taltenex.atomcoach.model.user

data class MemberResponse(var member: Member)
