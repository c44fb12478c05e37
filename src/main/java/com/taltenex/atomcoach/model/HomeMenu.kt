package com.taltenex.atomcoach.model

/**
 * Drawer menu entry. id is the key navigateFragment handles; a null icon keeps the layout's image.
 * A new item is visible.
 */
data class HomeMenu(
    var id: Int? = null,
    var text: String? = null,
    var iconResource: Int? = null,
    var visibility: Boolean? = true
)
