/*
 * Unit tests of ValidateUtils' checks on empty or blank values, sizes, string values, digit-only
 * text and the kind of JSON a string holds, including how each handles null.
 */
package com.telneno.tracktrace;

import com.telneno.tracktrace.util.ValidateUtils;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;

import static com.telneno.tracktrace.util.ValidateUtils.JSON_TYPE;
import static org.junit.Assert.*;

public class ValidateUtilsTest {

    @Test
    public void textCountsOnlyWhenNotBlankAndOtherObjectsWhenNotNull() {
        assertFalse(ValidateUtils.notEmptyOrNull(null));
        assertFalse(ValidateUtils.notEmptyOrNull(""));
        // Whitespace-only text counts as empty even when it is a StringBuilder rather than a
        // String.
        assertFalse(ValidateUtils.notEmptyOrNull(new StringBuilder("  ")));
        assertTrue(ValidateUtils.notEmptyOrNull("EF1"));
        // Objects that are not text count only by being non-null, so an empty list passes.
        assertTrue(ValidateUtils.notEmptyOrNull(new ArrayList<String>()));
        assertTrue(ValidateUtils.emptyOrNull(""));
        assertFalse(ValidateUtils.emptyOrNull("&tracking_number[]=A"));
        assertTrue(ValidateUtils.empty(null));
        assertTrue(ValidateUtils.empty(" "));
        assertFalse(ValidateUtils.empty("http://x"));
    }

    @Test
    public void sizesValuesAndNumbers() {
        assertEquals(0, ValidateUtils.sizeOf(null));
        assertEquals(2, ValidateUtils.sizeOf(Arrays.asList(1, 2)));
        // A null value becomes "", and any other object gives its text.
        assertEquals("", ValidateUtils.value(null));
        assertEquals("EF1", ValidateUtils.value(new StringBuilder("EF1")));
        assertTrue(ValidateUtils.isNumeric("200"));
        assertFalse(ValidateUtils.isNumeric("20a"));
        // Empty and null strings are not numeric, so the check does not accept an empty run of
        // digits.
        assertFalse(ValidateUtils.isNumeric(""));
        assertFalse(ValidateUtils.isNumeric(null));
    }

    @Test
    public void jsonKinds() {
        assertEquals(JSON_TYPE.Object, ValidateUtils.isJSONValid("{\"a\":1}"));
        assertEquals(JSON_TYPE.Array, ValidateUtils.isJSONValid("[1]"));
        assertEquals(JSON_TYPE.Invalid, ValidateUtils.isJSONValid("plain"));
        // A null string yields Invalid rather than throwing.
        assertEquals(JSON_TYPE.Invalid, ValidateUtils.isJSONValid(null));
    }
}
