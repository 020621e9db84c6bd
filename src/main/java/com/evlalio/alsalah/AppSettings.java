/*
 * Holds the user's display, locale, location and prayer-calculation preferences in one shared
 * instance, with platform subclasses supplying storage through initPlatform, saveSettings() and
 * clearSettings(). The constructor runs initDefaults, then initPlatform, then
 * CalendarFactory.refreshAll. Each setter that changes a value sets modified, refreshes the
 * affected CalendarFactory state where one applies, and passes the setting's name to the
 * PrayerController listener. loadSettings copies text values out of settingsStore into the fields,
 * and saveSettings(OutputStream) copies the fields back into it and writes it out as a properties
 * file.
 */
package com.evlalio.alsalah;

import com.evlalio.alsalah.midp.PrayerController;
import java.io.IOException;
import java.io.OutputStream;

public abstract class AppSettings {

    /**
     * Frame width
     */
    protected int width = 240;

    /**
     * Frame height
     */
    protected int height = 320;

    /**
     * Application font (name)
     */
    protected String fontName = "dialog";

    // Text
    protected String country = "US";
    protected String language = "en";
    protected String theme = "charcoal";

    // Location
    protected Location location = Location.parse("21 25 N, 39 49 E, 3, 0, Makkah, Saudia Arabia, 0");
    {
        // Instance initializers run before the constructor body, so the default location is
        // already flagged current when initDefaults and initPlatform run.
        location.current = true;
    }
    /**
     * Starts as the same object as location, so setLastLocation(null) returns early without
     * notifying until one of the two is replaced.
     */
    protected Location lastLocation = location;

    protected int     imam = 1;
    protected boolean showLast = false;        
    protected boolean showNextFajr = true;      

    protected boolean fullscreen = false;

    /**
     * Null until loaded or set; saveSettings writes no viewMode key while it is null.
     */
    protected String  viewMode;
    protected int hijriAdjust = 0;    
    protected boolean clock24h = true;         

    // History
    protected int historyMax = 5;

    /**
     * Set by every setter that changes a value and by loadSettings; isModified reports it, and
     * nothing in this class clears it.
     */
    protected transient boolean modified = false;

    protected PropertyTable settingsStore = new PropertyTable();

    protected PrayerController listener;

    // Singleton
    protected static AppSettings instance;
    /**
     * Both hooks run from the superclass constructor, so fields declared with initializers in a
     * subclass still hold their zero defaults when initDefaults and initPlatform run.
     */
    protected AppSettings() {
        initDefaults();
        initPlatform();
        CalendarFactory.refreshAll();
    }

    public final String getLanguage() {
        return language;
    }

    public final  Location getLocation() {
        return location;
    }

    public final Location getLastLocation() {
        return lastLocation;
    }

    public final String getCountry() {
        return country;
    }

    /**
     * Unlike the other setters there is no equality check, so passing the current value still
     * marks the settings modified, refreshes the calculation method and notifies the listener.
     */
    public final void setImam(int imam) {
        this.imam = imam;
        modified = true;
        CalendarFactory.refreshCalcMethod();
        notifyChange("imam");
    }

    public final String getTheme() {
        return theme;
    }

    public final int getImam() {
        return imam;
    }

    public final int getHijriAdjust() {
        return hijriAdjust;
    }

    public final boolean is24Hour() {
        return clock24h;
    }

    public final boolean isFullscreen() {
        return fullscreen;
    }

    public final int getHistoryMax() {
        return historyMax;
    }

    public final void setLanguage(String lang) {
        // A null lang throws NullPointerException here; setTheme and setViewMode behave the same
        // way.
        if (lang.equals(language)) return;
        language = lang;
        modified = true;
        CalendarFactory.refreshLanguage();
        notifyChange("language");
    }

    public final void setLocation(Location loc) {
        // Compared by identity, so an equal but distinct Location still replaces the current one;
        // the outgoing location loses its current flag.
        if (loc == location) return;
        if (location != null) location.current = false;
        location = loc;
        location.current = true;
        modified = true;
        notifyChange("location");
    }

    /**
     * Null means the current location. lastLocation is only saved while showLast is true (see
     * saveSettings), so only then does a new one mark the settings modified.
     */
    public final void setLastLocation(Location loc) {
        if (loc == null) loc = location;
        if (loc == lastLocation) return;
        lastLocation = loc;
        modified = modified || showLast;
        notifyChange("lastLocation");
    }

    public final void setTheme(String theme) {
        if (theme.equals(this.theme)) return;
        this.theme = theme;
        modified = true;
        notifyChange("theme");
    }

    public final void setHijriAdjust(int adjust) {
        if (adjust == hijriAdjust) return;
        this.hijriAdjust = adjust;
        modified = true;
        CalendarFactory.refreshHijriAdjust();
        notifyChange("hijriAdjust");
    }

    public final void setShowLast(boolean showLast) {
        if (showLast == this.showLast) return;
        this.showLast = showLast;
        modified = true;
        notifyChange("showLast");
    }

    public final void set24Hour(boolean c24) {
        if (c24 == clock24h) return;
        clock24h = c24;
        modified = true;
        CalendarFactory.refreshAmPm();
        notifyChange("24hour");
    }

    public final void setFullscreen(boolean yes) {
        if (yes == fullscreen) return;
        fullscreen = yes;
        modified = true;
        notifyChange("fullscreen");
    }

    public final boolean isShowLast() {
        return showLast;
    }

    public final boolean isShowNextFajr() {
        return showNextFajr;
    }

    public final void setShowNextFajr(boolean shownext) {
        if (showNextFajr == shownext) return;
        this.showNextFajr = shownext;
        modified = true;
        notifyChange("showNextFajr");
    }

    public final void setHistoryMax(int max) {
        if (max == historyMax) return;
        historyMax = max;
        modified = true;
        notifyChange("historyMax");
    }

    public final String getViewMode() {
        return viewMode;
    }

    public final void setViewMode(String mode) {
        if (mode.equals(viewMode)) return;
        viewMode = mode;
        modified = true;
        notifyChange("viewMode");
    }

    protected void initDefaults() {

    }

    protected abstract void initPlatform();

    public abstract void saveSettings();

    public abstract void clearSettings();

    public final boolean isModified() {
        return modified;
    }

    public final void setListener(PrayerController ctrl) {
        listener = ctrl;
    }

    /**
     * The name passed is the same key saveSettings uses in settingsStore, for example set24Hour
     * sends "24hour".
     */
    protected final void notifyChange(String setting) {
        if (listener != null)
            listener.onSettingChanged(setting);
    }

    /**
     * Integer fields go through Integer.parseInt, so a non-numeric stored value throws
     * NumberFormatException. Boolean fields are true only for "true" in any case, and any other
     * text reads as false. Missing keys fall back to the current field value for fontName,
     * country, language and theme, to fixed literals for the rest, and to null for viewMode.
     */
    protected final void loadSettings() {
        width  = Integer.parseInt(settingsStore.getStringOrDefault("width", "240"));
        height = Integer.parseInt(settingsStore.getStringOrDefault("height", "320"));
        fontName = settingsStore.getStringOrDefault("fontName", fontName);
        country = settingsStore.getStringOrDefault("country", country);
        language = settingsStore.getStringOrDefault("language", language);
        theme = settingsStore.getStringOrDefault("theme", theme);
        // Each parse builds a new object, so location and lastLocation are separate objects after
        // loading even when their stored text is equal.
        location = Location.parse(settingsStore.getStringOrDefault("location", "21 25 N, 39 49 E, 3, 0, Makkah, Saudia Arabia, 0"));
        lastLocation = Location.parse(settingsStore.getStringOrDefault("lastLocation", "21 25 N, 39 49 E, 3, 0, Makkah, Saudia Arabia, 0"));
        showLast = settingsStore.getStringOrDefault("showLast", "false")
                                .toLowerCase()
                                .equals("true");
        imam = Integer.parseInt(settingsStore.getStringOrDefault("imam", "1"));
        historyMax = Integer.parseInt(settingsStore.getStringOrDefault("historyMax", "5"));
        viewMode = settingsStore.getString("viewMode");        
        clock24h = settingsStore.getStringOrDefault("24hour", "true")
                                .toLowerCase()
                                .equals("true");
        fullscreen = settingsStore.getStringOrDefault("fullscreen", "false")
                                  .toLowerCase()
                                  .equals("true");
        hijriAdjust = Integer.parseInt(settingsStore.getStringOrDefault("hijriAdjust", "0"));
        showNextFajr = settingsStore.getStringOrDefault("showNextFajr", "true")
                                    .toLowerCase()
                                    .equals("true");
        // Only the new location is flagged current; the replaced objects keep whatever flags they
        // had. Loading also marks the settings modified, so isModified is true right after a load
        // even when nothing differs from the store.
        location.current = true;
        modified = true;
    }

    /**
     * Fills settingsStore from the fields and writes it to out; an IOException is printed and not
     * rethrown.
     */
    protected final void saveSettings(OutputStream out) {
        try {
            settingsStore.setProperty("width",    "" + width);
            settingsStore.setProperty("height",   "" + height);
            settingsStore.setProperty("fontName", fontName);
            settingsStore.setProperty("country",  country);
            settingsStore.setProperty("language", language);
            settingsStore.setProperty("theme",    theme);
            settingsStore.setProperty("location", location.serialize());
            // When showLast is false the current location is written under lastLocation as well,
            // so the next load restores both from the same text.
            settingsStore.setProperty("lastLocation", (showLast? lastLocation : location).serialize());
            settingsStore.setProperty("showLast", (showLast? "true" : "false"));
            settingsStore.setProperty("imam",     "" + imam);
            settingsStore.setProperty("24hour",    (clock24h? "true" : "false"));
            settingsStore.setProperty("fullscreen", (fullscreen? "true" : "false"));
            settingsStore.setProperty("hijriAdjust", "" + hijriAdjust);
            settingsStore.setProperty("showNextFajr", (showNextFajr? "true" : "false"));
            settingsStore.setProperty("historyMax", "" + historyMax);
            // A null viewMode writes nothing, but a value already in settingsStore from an earlier
            // load or save stays and is written again.
            if (viewMode != null)
                settingsStore.setProperty("viewMode", viewMode);
            settingsStore.store(out, "AlSalah.properties");
        }
        catch (IOException ioe) {
            ioe.printStackTrace();
        }
    }

}
