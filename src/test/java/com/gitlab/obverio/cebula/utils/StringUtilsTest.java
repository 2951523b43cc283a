/*
 * Unit tests for how StringUtils matches a typed query against a name, and for how it labels the
 * number of days something stays fresh after opening.
 */
package com.gitlab.obverio.cebula.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StringUtilsTest {

    @Test
    public void queryWordsMatchConsecutiveNameWordsAndTheLastMayBeAPrefix() {
        assertTrue(StringUtils.matchWords("green tea", "green te"));
        assertTrue(StringUtils.matchWords("whole milk", "mi"));
        // Expects accents to be ignored, so "cafe" matches "café".
        assertTrue(StringUtils.matchWords("café au lait", "cafe au"));
        // Expects no match because "iced" sits between "green" and "tea", so the query words are
        // not consecutive in the name.
        assertFalse(StringUtils.matchWords("green iced tea", "green te"));
        // Expects a query of only spaces to match nothing.
        assertFalse(StringUtils.matchWords("green tea", "  "));
    }

    @Test
    public void freshDaysSayDayOnlyForOne() {
        assertEquals("1 day", StringUtils.getFreshDaysAfterOpen(1));
        assertEquals("3 days", StringUtils.getFreshDaysAfterOpen(3));
    }
}
