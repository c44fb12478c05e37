/*
 * Carries a reset code, a new password and its confirmation, all mutable.
 */
package com.taltenex.atomcoach.model

data class ChangePassword (var code: String, var password: String, var confirmPassword: String)
