/*
 * Checks that DateDeserializer reads a JSON string as a Date in either a 12-hour form with AM/PM
 * or a 24-hour form, both giving the same moment. Any other text raises
 * UnableToParseStringAsDateException, whose message quotes the input and the current language.
 */
package com.gitlab.obverio.cebula.expirydate.gson;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.gitlab.obverio.cebula.expirydate.gson.exception.UnableToParseStringAsDateException;
import com.google.gson.JsonPrimitive;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class DateDeserializerTest {

    private static Date read(String text) {
        // The context argument is null, so these cases do not rely on it.
        return new DateDeserializer().deserialize(new JsonPrimitive(text), Date.class, null);
    }

    @Test
    public void readsBothPatternsAndRefusesOtherText() throws Exception {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        assertEquals(format.parse("2023-01-05 15:04:05"), read("Jan 05, 2023 3:04:05 PM"));
        assertEquals(format.parse("2023-01-05 15:04:05"), read("Jan 05, 2023 15:04:05"));

        UnableToParseStringAsDateException refused = assertThrows(UnableToParseStringAsDateException.class, () -> read("2023-01-05"));
        assertEquals("Unable to parse as date: [2023-01-05], current language: [en]", refused.getMessage());
    }
}
