package co.quavinia.fleksy.lib.extensions

import java.text.BreakIterator

/**
 * Gets the content length of the String using [BreakIterator] to account for emojis.
 */
val String.emojiCompatLength: Int
    get() {
        val iterator = BreakIterator.getCharacterInstance()
        // Counts grapheme clusters, not chars, so a multi-char emoji counts once; empty text gives
        // 0.
        iterator.setText(this)

        var count = 0
        while (iterator.next() != BreakIterator.DONE) {
            count++
        }

        return count
    }
