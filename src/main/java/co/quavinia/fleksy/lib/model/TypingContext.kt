/*
 * Holds context text plus a cursor range fixed by the constructors; the cursor properties stay out
 * of equals and copy.
 */
package co.quavinia.fleksy.lib.model

import co.quavinia.fleksy.lib.extensions.getEmojiCompatLength

data class TypingContext(val context: String) {
    // By default the cursor sits at the end of the context
    var cursorStart: Int = getEmojiCompatLength(context)
    private set
    var cursorEnd: Int = getEmojiCompatLength(context)
    private set

    /**
     * Moves only the start; cursorEnd keeps its default end-of-context value.
     */
    constructor(context: String, cursor: Int) : this(context) {
        this.cursorStart = cursor
    }

    constructor(context: String, cursorStart: Int, cursorEnd: Int): this(context) {
        this.cursorStart = cursorStart
        this.cursorEnd = cursorEnd
    }
}
