/*
 * Finds, loads and serves the localized UI strings. Bundles are classpath properties resources
 * named by a path prefix, an underscore with the language, and an extension; the English file is
 * used when the language's own file is absent. getString looks keys up in the current bundle, and
 * setLocale swaps the bundle only when the language or country actually changes.
 */
package com.evlalio.alsalah;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

/**
 * Holds the active language and country and the string bundle loaded for them. The static block
 * copies the locale from AppSettings.instance when one exists; otherwise "en" and "US" stay.
 */
public class Strings {

    private static String language = "en";
    private static String country = "US";
    protected static PropertyTable bundle;
    private static Vector themes;

    static {
        if (AppSettings.instance != null) {
            language = AppSettings.instance.language;
            country = AppSettings.instance.country;
        }
        // Loaded once when the class initialises, so an AppSettings created later does not change it
        // until setLocale is called.
        bundle = loadDefaultBundle();
    }

    private static PropertyTable loadDefaultBundle() {
        return loadProperties("/com/evlalio/alsalah/locale/lang", "properties", null);
    }

    /**
     * For locale "fr" this tries lang_fr.properties, then lang_en.properties. An empty locale goes
     * straight to the English name, a suffix ending in "en" gets no second attempt, and null comes
     * back when neither file exists. The getClass call yields String.class, and the leading '/'
     * resolves the path from the classpath root.
     */
    protected static InputStream openStream(String propFile, String ext, String locale) {
        String localeSuffix;
        localeSuffix = locale.length() > 0? '_' + locale : "_en";
        InputStream in;
        in = "/com/evlalio/alsalah/locale/".getClass().getResourceAsStream(propFile + localeSuffix + '.' + ext);
        if (in != null)
            return in;
        if (!localeSuffix.endsWith("en"))
            in = "/com/evlalio/alsalah/locale/".getClass().getResourceAsStream(propFile + "_en." + ext);
        return in;
    }

    /**
     * A missing key is printed to System.err and the key itself is returned, so the UI shows the
     * key rather than failing.
     */
    public static String getString(String key) {
        String value;
        value = bundle.getString(key);
        if (value == null) {
            System.err.println("Missing Resource String! Couldn't find value for: " + key);
            return key;
        }
        return value;
    }

    /**
     * A null locale clears both fields to "", which loads the English file. Only the language
     * picks the file; the country is just stored and compared.
     */
    public static void setLocale(String locale, String country) {
        if (locale == null) {
            locale = country = "";
        }
        else if (country == null) {
            country = "";
        }
        if (Strings.country.equals(country) && Strings.language.equals(locale)) {
            return;
        }
        Strings.language = locale;
        Strings.country = country;
        bundle = loadDefaultBundle();
    }

    public static PropertyTable getLanguages() {
        return loadBundle("/com/evlalio/alsalah/locale/locale.properties");
    }

    public static PropertyTable loadBundle(String resourceName) {
        return loadProperties(resourceName, null, null);
    }

    /**
     * A passed-in table is loaded into and returned, so new entries are merged over what it holds.
     * With ext null, propFile is the full resource path. A missing resource leaves the table
     * unchanged, and errors from close are ignored.
     */
    public static PropertyTable loadProperties(String propFile, String ext, PropertyTable props) {
        if (props == null) {
            props = new PropertyTable();
        }
        InputStream in = null;
        try {
            try {
                in = ext == null? "/com/evlalio/alsalah/locale/".getClass().getResourceAsStream(propFile)
                                : openStream(propFile, ext, language);
                if (in != null) {
                    props.load(in);
                }
            }
            catch (IOException ioe) {
                System.err.println("Error loading properties: " + propFile);
                ioe.printStackTrace();
            }
        }
        finally {
            try {
                if (in != null) {
                    in.close();
                }
            }
            catch (IOException ioe2) {}
        }
        return props;
    }

    /**
     * Built on the first call and then shared, so changes a caller makes to the Vector are seen by
     * every later caller.
     */
    public static Vector getThemes() {
        if (themes == null) {
            themes = new Vector(5);
            themes.addElement("charcoal");
            themes.addElement("midnight");
            themes.addElement("ocean");
            themes.addElement("paper");
            themes.addElement("monochrome");
        }
        return themes;
    }


}
