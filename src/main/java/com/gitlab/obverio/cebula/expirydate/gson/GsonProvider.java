package com.gitlab.obverio.cebula.expirydate.gson;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.Date;

/**
 * The Gson that storage and clipboard export share. Dates are written in the first pattern that
 * DateDeserializer reads, since Gson's default date text depends on the platform's locale data and
 * may match neither of its patterns.
 */
public class GsonProvider {

    /**
     * Every call builds a new Gson with the same date format and deserializer, so storage and
     * export read each other's dates.
     */
    public static Gson provide() {
        return new GsonBuilder()
                .setDateFormat("MMM dd, yyyy h:mm:ss a")
                .registerTypeAdapter(Date.class, new DateDeserializer())
                .create();
    }
}
