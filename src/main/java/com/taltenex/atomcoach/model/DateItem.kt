/*
 * Holds a text label plus short, long and server date strings, all defaulted.
 */
package com.taltenex.atomcoach.model

data class DateItem (var text: String = "", var shortDate: String = "", var longDate: String = "", var dateServer: String = "")
