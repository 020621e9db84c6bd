/*
 * Holds one shared PrayerCalendar, created lazily as a HijriCalendar with the shared DstRules, and
 * pushes the current AppSettings into it: language, 12 or 24 hour format, calculation method and
 * Hijri day adjustment. Each refresh method can be called alone after a setting changes and does
 * nothing while the calendar or the settings instance is still null.
 */
package com.evlalio.alsalah;

/**
 * Factory class for creating and retrieving hijri and gregorian calendars.
 * 
 */
public final class CalendarFactory {
    private static PrayerCalendar calendar;
    
    public static PrayerCalendar getCalendar() {
        // Also true while calendar is null, so the first call creates it.
        boolean firstBoot = !(calendar instanceof HijriCalendar);
        if (firstBoot) {
            calendar = new HijriCalendar();
            calendar.setDstRules(DstRules.getInstance());
            refreshAll();
        }
        return calendar;
    }

    public static PrayerCalendar refreshAll() {
        refreshLanguage();
        refreshAmPm();
        refreshCalcMethod();
        refreshHijriAdjust();
        return calendar;
    }

    public static void refreshAmPm() {
        if (calendar == null || AppSettings.instance == null) {
            return;
        }
        // 12 vs 24 hour
        if (AppSettings.instance.is24Hour()) {
            calendar.resetTo24Hour();
        } else {
            // The am marker is a space and the pm marker is the first character of the localized
            // pm string.
            calendar.setAmPmMarkers(' ', Strings.getString("pm").charAt(0));
        }
    }

    public static void refreshLanguage() {
        if (calendar == null || AppSettings.instance == null) {
            return;
        }
        // Hijri Languages
        PrayerCalendar.setLanguage(AppSettings.instance.getLanguage());
    }

    public static void refreshCalcMethod() {
        if (calendar == null || AppSettings.instance == null) {
            return;
        }
        // Prayer Calculation Methods
        calendar.setCalcMethod(AppSettings.instance.getImam());
    }

    public static void refreshHijriAdjust() {
        if (calendar == null || AppSettings.instance == null) {
            return;
        }
        // Hijri date adjustment in days
        calendar.setHijriAdjust(AppSettings.instance.getHijriAdjust());
    }

}
