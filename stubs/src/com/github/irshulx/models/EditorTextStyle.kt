// Small replacement for EditorTextStyle of the rich-text editor library (com.github.irshulx),
// written for this project from its callers: the styles Editor.updateTextStyle applies.
package com.github.irshulx.models

enum class EditorTextStyle {
    H1, H2, H3, BOLD, ITALIC, INDENT, OUTDENT, BLOCKQUOTE, NORMAL
}
