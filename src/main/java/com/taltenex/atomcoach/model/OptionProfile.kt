/*
 * Holds an image int, a title and a subtitle, each with a default.
 */
package com.taltenex.atomcoach.model

data class OptionProfile (var image: Int = 0, var title: String = "", var subTitle: String = "")
