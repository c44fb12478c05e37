// Small replacement for Editor of the rich-text editor library (com.github.irshulx), written for
// this project from its callers: a view holding an EditText whose text carries spans for headings,
// bold, italic, indents, block quotes, lists, dividers and links; render() reads HTML into it
// (android.text.Html) and getContentAsHTML() writes it back out as HTML, one block per paragraph.
package com.github.irshulx

import android.app.AlertDialog
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Typeface
import android.text.Editable
import android.text.Html
import android.text.InputType
import android.text.Layout
import android.text.Spanned
import android.text.TextPaint
import android.text.TextUtils
import android.text.style.BulletSpan
import android.text.style.CharacterStyle
import android.text.style.LeadingMarginSpan
import android.text.style.LineBackgroundSpan
import android.text.style.MetricAffectingSpan
import android.text.style.ParagraphStyle
import android.text.style.QuoteSpan
import android.text.style.RelativeSizeSpan
import android.text.style.StyleSpan
import android.text.style.URLSpan
import android.util.AttributeSet
import android.view.Gravity
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import com.github.irshulx.models.EditorTextStyle
import kotlin.math.max
import kotlin.math.min

class Editor @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    private val editText = EditText(context).apply {
        gravity = Gravity.TOP or Gravity.START
        inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_MULTI_LINE or
                InputType.TYPE_TEXT_FLAG_CAP_SENTENCES
        background = null
    }
    private val text: Editable get() = editText.text
    private val margin = (24 * resources.displayMetrics.density).toInt()

    init {
        orientation = VERTICAL
        // Weighted, so the text field fills the editor's whole height (e.g. its minHeight) and
        // takes the taps there.
        addView(editText, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f))
    }

    /** The same HTML as getContentAsHTML(), for property-style callers. */
    val contentAsHTML: String
        @JvmName("contentAsHTML") get() = getContentAsHTML()

    /** Replaces the content with [html]. */
    fun render(html: String) {
        editText.setText(Html.fromHtml(html, Html.FROM_HTML_MODE_COMPACT, null) { opening, tag, output, _ ->
            if (opening && tag.equals("hr", true)) {
                if (output.isNotEmpty() && !output.endsWith("\n")) output.append('\n')
                val at = output.length
                output.append(PLACEHOLDER).append('\n')
                output.setSpan(Divider(), at, output.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        })
    }

    fun clearAllContents() {
        editText.setText("")
    }

    /**
     * Bold and italic toggle on the selection, or on the paragraph when nothing is selected;
     * the other styles apply to the paragraphs the selection touches.
     */
    fun updateTextStyle(style: EditorTextStyle) {
        val (start, end) = paragraphs()
        when (style) {
            EditorTextStyle.H1, EditorTextStyle.H2, EditorTextStyle.H3 -> {
                remove(start, end, RelativeSizeSpan::class.java)
                text.setSpan(Heading(HEADING_SIZES[style.ordinal]), start, end, FLAGS)
            }
            EditorTextStyle.BOLD -> toggle(Typeface.BOLD)
            EditorTextStyle.ITALIC -> toggle(Typeface.ITALIC)
            EditorTextStyle.INDENT -> text.setSpan(LeadingMarginSpan.Standard(margin), start, end, FLAGS)
            EditorTextStyle.OUTDENT ->
                text.getSpans(start, end, LeadingMarginSpan.Standard::class.java).lastOrNull()
                    ?.let { text.removeSpan(it) }
            EditorTextStyle.BLOCKQUOTE ->
                if (text.getSpans(start, end, QuoteSpan::class.java).isEmpty()) {
                    text.setSpan(QuoteSpan(editText.currentTextColor), start, end, FLAGS)
                } else {
                    remove(start, end, QuoteSpan::class.java)
                }
            EditorTextStyle.NORMAL -> {
                remove(start, end, RelativeSizeSpan::class.java)
                remove(start, end, StyleSpan::class.java)
                remove(start, end, QuoteSpan::class.java)
                remove(start, end, LeadingMarginSpan.Standard::class.java)
            }
        }
    }

    /** Starts a bulleted (or numbered) item: the current paragraph when empty, else a new line after it. */
    fun insertList(ordered: Boolean) {
        val (start, end) = paragraphs()
        val item = if (end == start + 1 && text[start] == PLACEHOLDER) start else newLine(end)
        if (text.getSpans(item, item + 1, ListItem::class.java).none { it.ordered == ordered }) {
            text.setSpan(ListItem(ordered), item, item + 1, FLAGS)
        }
        editText.setSelection(item + 1)
    }

    /** Puts a divider line after the current paragraph and the cursor on a new line below it. */
    fun insertDivider() {
        val divider = newLine(paragraphs().second)
        text.setSpan(Divider(), divider, divider + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        editText.setSelection(newLine(divider + 1) + 1)
    }

    /** Asks for an address and links the selection to it, or inserts the address as a link. */
    fun insertLink() {
        val start = min(editText.selectionStart, editText.selectionEnd).coerceAtLeast(0)
        val end = max(editText.selectionStart, editText.selectionEnd).coerceAtLeast(0)
        val input = EditText(context).apply {
            hint = "https://"
            inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_URI
        }
        AlertDialog.Builder(context)
            .setTitle("URL")
            .setView(input)
            .setPositiveButton(android.R.string.ok) { _, _ ->
                val url = input.text.toString().trim()
                if (url.isNotEmpty()) {
                    var linkEnd = end
                    if (start == end) {
                        text.insert(start, url)
                        linkEnd = start + url.length
                    }
                    text.setSpan(URLSpan(url), start, linkEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    editText.setSelection(linkEnd)
                }
            }
            .setNegativeButton(android.R.string.cancel, null)
            .show()
    }

    /**
     * One block per paragraph: <h1>-<h3> for headings, <li> inside <ul>/<ol> for list items,
     * <hr> for dividers, <div> otherwise (with a left margin per indent), each wrapped in a
     * <blockquote> per quote; <b>, <i> and <a href> inside.
     */
    fun getContentAsHTML(): String {
        val html = StringBuilder()
        var openList = ""
        var start = 0
        while (start < text.length) {
            val end = TextUtils.indexOf(text, '\n', start).let { if (it < 0) text.length else it }
            val items = text.getSpans(start, end, ListItem::class.java)
            val list = when {
                start == end -> ""
                items.any { it.ordered } -> "ol"
                items.isNotEmpty() || text.getSpans(start, end, BulletSpan::class.java).isNotEmpty() -> "ul"
                else -> ""
            }
            if (list != openList) {
                if (openList.isNotEmpty()) html.append("</").append(openList).append('>')
                if (list.isNotEmpty()) html.append('<').append(list).append('>')
                openList = list
            }
            if (start == end) {
                html.append("<br>")
                start = end + 1
                continue
            }
            val quotes = text.getSpans(start, end, QuoteSpan::class.java).size
            val indents = text.getSpans(start, end, LeadingMarginSpan.Standard::class.java).size
            val level = text.getSpans(start, end, RelativeSizeSpan::class.java)
                .map { HEADING_SIZES.indexOf(it.sizeChange) }.firstOrNull { it >= 0 }
            val tag = when {
                list.isNotEmpty() -> "li"
                level != null -> "h${level + 1}"
                else -> "div"
            }
            repeat(quotes) { html.append("<blockquote>") }
            val body = inline(start, end)
            val divider = text.getSpans(start, end, Divider::class.java).isNotEmpty()
            if (divider) html.append("<hr>")
            if (body.isNotEmpty() || tag == "li") {
                html.append('<').append(tag)
                if (indents > 0) html.append(" style=\"margin-left:").append(indents * 2).append("em\"")
                html.append('>').append(body).append("</").append(tag).append('>')
            } else if (!divider) {
                html.append("<br>")
            }
            repeat(quotes) { html.append("</blockquote>") }
            start = end + 1
        }
        if (openList.isNotEmpty()) html.append("</").append(openList).append('>')
        return html.toString()
    }

    private fun inline(start: Int, end: Int): String {
        val html = StringBuilder()
        var i = start
        while (i < end) {
            val next = text.nextSpanTransition(i, end, CharacterStyle::class.java)
            val tags = text.getSpans(i, next, CharacterStyle::class.java).mapNotNull {
                when {
                    it is URLSpan -> "a href=\"" + TextUtils.htmlEncode(it.url) + "\""
                    it is StyleSpan && it.style == Typeface.BOLD -> "b"
                    it is StyleSpan && it.style == Typeface.ITALIC -> "i"
                    else -> null
                }
            }
            tags.forEach { html.append('<').append(it).append('>') }
            html.append(TextUtils.htmlEncode(text.substring(i, next).replace(PLACEHOLDER.toString(), "")))
            tags.asReversed().forEach { html.append("</").append(it.substringBefore(' ')).append('>') }
            i = next
        }
        return html.toString()
    }

    /**
     * Start and end of the paragraphs the selection touches. An empty paragraph first gets a
     * placeholder character (left out of the HTML), so that spans set on it grow with the typing.
     */
    private fun paragraphs(): Pair<Int, Int> {
        val selectionStart = min(editText.selectionStart, editText.selectionEnd)
        val selectionEnd = max(editText.selectionStart, editText.selectionEnd)
        val start = text.lastIndexOf('\n', selectionStart - 1) + 1
        var end = TextUtils.indexOf(text, '\n', max(start, selectionEnd))
            .let { if (it < 0) text.length else it }
        if (start == end) {
            text.insert(start, PLACEHOLDER.toString())
            end++
            editText.setSelection(end)
        }
        return start to end
    }

    /**
     * Inserts a new paragraph (holding a placeholder) at [at], the end of a paragraph, and ends
     * there the styles of that paragraph, which would otherwise grow over the new one.
     */
    private fun newLine(at: Int): Int {
        text.insert(at, "\n$PLACEHOLDER")
        val spans = text.getSpans(at + 1, at + 2, ParagraphStyle::class.java).toList() +
                text.getSpans(at + 1, at + 2, MetricAffectingSpan::class.java)
        for (span in spans) {
            val spanStart = text.getSpanStart(span)
            if (spanStart < at && text.getSpanEnd(span) <= at + 2) {
                text.setSpan(span, spanStart, at, FLAGS)
            }
        }
        return at + 1
    }

    private fun toggle(style: Int) {
        var start = min(editText.selectionStart, editText.selectionEnd)
        var end = max(editText.selectionStart, editText.selectionEnd)
        if (start == end) paragraphs().let { start = it.first; end = it.second }
        val spans = text.getSpans(start, end, StyleSpan::class.java).filter { it.style == style }
        val styled = spans.any { text.getSpanStart(it) <= start && text.getSpanEnd(it) >= end }
        var from = start
        var to = end
        for (span in spans) {
            val spanStart = text.getSpanStart(span)
            val spanEnd = text.getSpanEnd(span)
            text.removeSpan(span)
            if (styled) {
                if (spanStart < start) text.setSpan(StyleSpan(style), spanStart, start, FLAGS)
                if (spanEnd > end) text.setSpan(StyleSpan(style), end, spanEnd, FLAGS)
            } else {
                from = min(from, spanStart)
                to = max(to, spanEnd)
            }
        }
        if (!styled) text.setSpan(StyleSpan(style), from, to, FLAGS)
    }

    private fun <T> remove(start: Int, end: Int, type: Class<T>) {
        text.getSpans(start, end, type).forEach { text.removeSpan(it) }
    }

    /** A heading: larger and bold. */
    private class Heading(size: Float) : RelativeSizeSpan(size) {
        override fun updateDrawState(ds: TextPaint) {
            super.updateDrawState(ds)
            ds.typeface = Typeface.create(ds.typeface, Typeface.BOLD)
        }

        override fun updateMeasureState(ds: TextPaint) {
            super.updateMeasureState(ds)
            ds.typeface = Typeface.create(ds.typeface, Typeface.BOLD)
        }
    }

    /** A list item: a bullet, or its number among the list items right above it, in the margin. */
    private class ListItem(val ordered: Boolean) : LeadingMarginSpan {
        override fun getLeadingMargin(first: Boolean) = 48

        override fun drawLeadingMargin(
            c: Canvas, p: Paint, x: Int, dir: Int, top: Int, baseline: Int, bottom: Int,
            text: CharSequence, start: Int, end: Int, first: Boolean, layout: Layout?
        ) {
            if (!first || text !is Spanned) return
            var number = 1
            var paragraph = start
            while (ordered && paragraph > 0) {
                val previous = text.lastIndexOf('\n', paragraph - 2) + 1
                if (text.getSpans(previous, paragraph - 1, ListItem::class.java).none { it.ordered }) break
                number++
                paragraph = previous
            }
            c.drawText(if (ordered) "$number." else "\u2022", x.toFloat(), baseline.toFloat(), p)
        }
    }

    /** A divider: a line across the width of its (placeholder) paragraph. */
    private class Divider : LineBackgroundSpan {
        override fun drawBackground(
            canvas: Canvas, paint: Paint, left: Int, right: Int, top: Int, baseline: Int,
            bottom: Int, text: CharSequence, start: Int, end: Int, lineNumber: Int
        ) {
            val middle = (top + bottom) / 2f
            canvas.drawLine(left.toFloat(), middle, right.toFloat(), middle, paint)
        }
    }

    companion object {
        /** Zero-width space: holds an empty paragraph so its spans have a character to cover. */
        private const val PLACEHOLDER = '\u200B'
        private const val FLAGS = Spanned.SPAN_EXCLUSIVE_INCLUSIVE
        /** The sizes Html.fromHtml gives <h1>, <h2> and <h3>. */
        private val HEADING_SIZES = listOf(1.5f, 1.4f, 1.3f)
    }
}
