/*
 * Unchecked exception thrown when a JSON date string fits no supported pattern; its message embeds
 * the raw text and the language code.
 */
package com.gitlab.obverio.cebula.expirydate.gson.exception;

public class UnableToParseStringAsDateException extends RuntimeException {
    public UnableToParseStringAsDateException(String jsonAsString, String language) {
        super("Unable to parse as date: [" + jsonAsString + "], current language: [" + language + "]");
    }
}
