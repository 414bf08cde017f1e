package com.evvavik.alqalam.business.search;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TextCleanerTest {

    @Test
    public void leavesNoSyntaxNoMarksAndNoEmptyWords() {
        assertEquals("", TextCleaner.cleanText(null));
        // A regex or LIKE character would break the pattern or widen the match.
        assertEquals("a b c", TextCleaner.cleanText("a(b%c"));
        // Leading or doubled spaces would give empty words, which match every title.
        assertEquals("the book", TextCleaner.cleanText("  the   book "));
        // Marks are matched optionally after each letter, so the query carries none.
        assertEquals("\u0643\u062a\u0627\u0628", TextCleaner.cleanText("\u0643\u0650\u062a\u064e\u0627\u0628"));
    }
}
