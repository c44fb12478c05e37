package com.taltenex.atomcoach.model.program

/**
 * Holds the list read from a top-level programs key; the list is mutable.
 */
data class ProgramResponse(
    var programs: MutableList<Program>
)
