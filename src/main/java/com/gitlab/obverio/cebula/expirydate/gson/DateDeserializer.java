/*
 * Turns a JSON string into a Date for Gson by trying two English month-name patterns in turn: a
 * 12-hour clock with an AM/PM marker first, then a 24-hour clock. When both fail it throws an
 * unchecked exception that carries the raw text and the device's first preferred language.
 */
package com.gitlab.obverio.cebula.expirydate.gson;

import android.os.LocaleList;

import com.gitlab.obverio.cebula.expirydate.gson.exception.UnableToParseStringAsDateException;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateDeserializer implements JsonDeserializer<Date> {
    @Override
    public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        String jsonAsString = json.getAsString();
        try {
            // Locale.ENGLISH keeps the month names and the AM/PM marker English whatever the
            // device locale. A new formatter is built on each call, so no SimpleDateFormat
            // instance is shared between calls.
            return new SimpleDateFormat("MMM dd, yyyy h:mm:ss a", Locale.ENGLISH).parse(jsonAsString);
        } catch (ParseException e1) {
            e1.printStackTrace();
            try {
                // The fallback takes a 24-hour HH:mm:ss with no AM/PM marker, read with US month
                // names.
                return new SimpleDateFormat("MMM dd, yyyy HH:mm:ss", Locale.US).parse(jsonAsString);
            } catch (ParseException e2) {
                e2.printStackTrace();
                // Reached only when neither pattern matches. The exception is unchecked, so it
                // leaves this method without a declared throws clause.
                throw new UnableToParseStringAsDateException(jsonAsString, getCurrentLanguage());
            }
        }
    }

    /**
     * Takes the language code of the first entry in the default LocaleList, e.g. "en". It is used
     * only in the error message.
     */
    private String getCurrentLanguage() {
        return LocaleList.getDefault().get(0).getLanguage();
    }

}
