/*
 * Serializable description of a firmware release; string fields default to empty and languages to
 * an empty list. isValid needs version, release date and product name, plus either OTA support or
 * a support URL.
 */
package com.cylarex.jabraservice;

import java.io.Serializable;
import java.util.ArrayList;

public class FirmwareInfo implements Serializable {

    private static final long serialVersionUID = 6844876726556721267L;

    public FirmwareInfo() {
    }

    public String productName = "";
    public String releaseDate = "";
    public String version = "";
    public String supportUrl = "";
    public String releaseNotesUrl = "";
    public ArrayList<LanguageDefinition> languages = new ArrayList<LanguageDefinition>();
    public boolean supportsOTA;

    public boolean isValid() {
        return isSet(version) && (supportsOTA || isSet(supportUrl)) && isSet(releaseDate) && isSet(productName);
    }

    /**
     * Null and empty count as unset; a string of only whitespace counts as set.
     */
    public static boolean isSet(String stringField) {
        return stringField != null && !stringField.isEmpty();
    }
}
