/*
 * Declares a class with no members, so its instances carry no data.
 */
package com.taltenex.atomcoach.model

class PublicResponse {
}
