package com.evlalio.alsalah;

import java.util.Calendar;
import java.util.Date;

/**
 * Calendar implementation that supports prayer times related computation.
 * 
 */
public abstract class PrayerCalendar {
    
    /**
     * Indexes 0 to 11 follow the same month order as englishMonthNames, which getMonthName relies
     * on.
     */
    protected static final String[] arabicMonthNames = {
        "\u0645\u062d\u0631\u0651\u0645",
        "\u0635\u0641\u0631",
        "\u0631\u0628\u064a\u0639 \u0627\u0644\u0623\u0648\u0644",
        "\u0631\u0628\u064a\u0639 \u0627\u0644\u062b\u0627\u0646\u064a",
        "\u062c\u0645\u0627\u062f\u0649 \u0627\u0644\u0623\u0648\u0644",
        "\u062c\u0645\u0627\u062f\u0649 \u0627\u0644\u062b\u0627\u0646\u064a",
        "\u0631\u062c\u0628",
        "\u0634\u0639\u0628\u0627\u0646",
        "\u0631\u0645\u0636\u0627\u0646",
        "\u0634\u0648\u0651\u0627\u0644",
        "\u0630\u0648 \u0627\u0644\u0642\u0639\u062f\u0629",
        "\u0630\u0648 \u0627\u0644\u062d\u062c\u0629"
    };

    protected static final String[] englishMonthNames = {
        "Muharram",
        "Safar",
        "Rabi`ulawwal",
        "Rabi`ulThaani",
        "Jumadi alAwwal",
        "Jumadi alThaani",
        "Rajab",
        "Sha`baan",
        "Ramadhan",
        "Shawwal",
        "Zil-Qa`dah",
        "Zil-Hijjah"
    };

    /**
     * Shared by every calendar instance. setLanguage replaces it globally.
     */
    protected static String[] monthNames = englishMonthNames;

    protected static final char[] compassLetters = {
        'E', // East
        'W', // West
        'N', // North
        'S', // South
    };
    
    /**
     * Set to 1 or 2 depending on the calculation method.
     */
    protected int asrFactor = 2;
    
    /**
     * Fajr angle, 18 degrees by default.
     */
    protected int fajrAngle = 18;
    
    protected int hijriAdjust = 0;

    private int calcMethod;
    private boolean use24Hour = true;
    private char amMarker, pmMarker;

    protected Calendar calendar = Calendar.getInstance();
    private PrayerTimesData cachedTimes;
    private DstRules dstRules;

    protected PrayerCalendar() {
    }
    
    /**
     * Arabic, Farsi and Urdu all use the Arabic-script month names. Any other code, null included,
     * selects English.
     */
    public static void setLanguage(final String language) {
        String[] names;
        if ("ar".equals(language) ||
            "fa".equals(language) ||
            "ur".equals(language)
        ) {
            names = arabicMonthNames;
        } else {
            names = englishMonthNames;
        }
        monthNames = names;
    }

    /**
     * Each setter that changes formatting or input clears cachedTimes, so the next getter
     * recomputes. A new setter must do the same.
     */
    public final void resetTo24Hour() {
        cachedTimes = null;
        use24Hour = true;
    }

    public final void setAmPmMarkers(final char am, final char pm) {
        cachedTimes = null;
        use24Hour = false;
        this.amMarker = am;
        this.pmMarker = pm;
    }

    protected abstract PrayerTimesData computeTimes();

    protected abstract void setLatitude(String latitudeString);
    protected abstract void setLongitude(String longitudeString);
    protected abstract boolean parseTimeZone(String timeZoneString);
    protected abstract String formatHijriDate(boolean shortFormat);

    public abstract String getVersion();

    public abstract boolean isValidLatitude(String latitude);
    public abstract boolean isValidLongitude(String longitude);
    public abstract boolean isValidOffset(String offset);

    /**
     * Input is trimmed and upper-cased. Null or blank falls back to the Mecca coordinate.
     */
    public final void setLatitudeText(final String str) {
        cachedTimes = null;
        String latitude = str != null ? str.trim().toUpperCase() : "";
        if (latitude.length() == 0) {
            // Default: saudi arabia (Mecca)
            latitude = "21 25 N";
        }
        setLatitude(latitude);
    }

    public final void setLongitudeText(final String str) {
        cachedTimes = null;
        String longitude = str != null ? str.trim().toUpperCase() : "";
        if (longitude.length() == 0) {
            // Default: saudi arabia (Mecca)
            longitude = "39 49 E";
        }
        setLongitude(longitude);
    }

    public final void setDate(final Date date) {
        cachedTimes = null;
        calendar.setTime(date);
        refresh();
    }

    /**
     * Only null or an empty string triggers the default. Whitespace is passed to parseTimeZone
     * unchanged, and its boolean result is ignored.
     */
    public final void setTimeZone(final String timezone) {
        cachedTimes = null;
        String zone = (timezone != null && timezone.length() != 0)
            ? timezone
            : "3";     // Default: Mecca
        parseTimeZone(zone);
    }

    public final String getFajrTime() {
        return getCachedTimes().fajr;
    }

    public final String getSunriseTime() {
        return getCachedTimes().sunrise;
    }

    public final String getDhuhrTime() {
        return getCachedTimes().dhuhr;
    }

    public final String getAsrTime() {
        return getCachedTimes().asr;
    }

    public final String getMaghribTime() {
        return getCachedTimes().maghrib;
    }

    public final String getIshaTime() {
        return getCachedTimes().isha;
    }

    public final String getQiblaDirection() {
        return getCachedTimes().qiblaDirection;
    }

    public final String getQibla() {
        return getCachedTimes().qibla;
    }

    /**
     * Minutes by which fajr moves from the current date to the next day.
     */
    public abstract int getFajrDelta();

    public abstract int getSunriseDelta(); // Minutes by which sunrise moves to the next day

    /** Hijri month name in the current language for a zero-based month index. */
    public static String getMonthName(int month) {
        return PrayerCalendar.monthNames[month];
    }

    /**
     * Unlike the other setters, this does not clear cachedTimes, so already computed times stay in
     * use until another setter clears them.
     */
    public final void setHijriAdjust(int days) {
        this.hijriAdjust = days;
    }

    /**
     * Methods 2 to 4 use asrFactor 1. Any other value is normalized to method 1 with asrFactor 2,
     * so getCalcMethod never returns an unsupported value.
     */
    public final void setCalcMethod(int method) {
        cachedTimes = null;
        this.calcMethod = method;
        switch (method) {
        case 2:
        case 3:
        case 4:
            asrFactor = 1;
            break;
        default:
            this.calcMethod = 1;
            asrFactor = 2;
            break;
        }
    }

    public final int getCalcMethod() {
        return calcMethod;
    }

    /**
     * Returns the year of the current date.
     */
    protected final int getYear() {
        return calendar.get(Calendar.YEAR);
    }

    /**
     * Returns the one based month of the current date.
     */
    protected final int getMonth() {
        return calendar.get(Calendar.MONTH) + 1;
    }

    /**
     * Returns the day of month of the current date.
     */
    protected final int getDay() {
        return calendar.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * Sets the daylight saving time rules used by isDst.
     */
    public final void setDstRules(DstRules rules) {
        dstRules = rules;
    }

    /**
     * Without rules, no date is in DST.
     */
    public final boolean isDst(Date date) {
        if (dstRules != null) {
            if (dstRules.isInDst(date)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sets the daylight saving region of the DST rules.
     */
    public final void notifyDst(int region) {
        if (dstRules != null) {
            dstRules.setRegion(region);
        }
    }

    public final String getDateString() {
        return getMonth() + "." + getDay() + "." + getYear();
    }

    protected void refresh() {
        updateYear();
    }

    protected final void updateYear() {
        getYear();
    }

    /**
     * Gregorian rule: 2000 is a leap year, 1900 is not, 2024 is.
     */
    public static boolean isLeapYear(final int year) {
        int mod400 = year % 400;
        int mod100 = year % 100;
        return ((year % 4 == 0) && (mod100 != 0)) || (mod400 == 0);
    }

    /**
     * In 24-hour mode an hour of 24 becomes 0, so 24:05 prints as 0:05. In 12-hour mode hours from
     * 12 take the pm marker and only hours above 12 are reduced: 13 becomes 1, 12 stays 12, and 0
     * keeps the am marker. Minutes are zero-padded, so 7 becomes ":07".
     */
    protected final String formatTime(int hours, int minutes) {
        String ampm = "";
        if (use24Hour) {
            hours = hours == 24 ? 0 : hours;
        } else {
            char marker;
            if (hours >= 12) {
                hours = hours > 12 ? hours - 12 : hours;
                marker = pmMarker;
            } else {
                marker = amMarker;
            }
            ampm = String.valueOf(marker);
        }
        if (minutes < 10) {
            return hours + ":0" + minutes + ampm;
        } else {
            return hours + ":" + minutes + ampm;
        }
    }

    /**
     * Computed lazily and reused until a setter clears it.
     */
    private PrayerTimesData getCachedTimes() {
        if (cachedTimes == null) {
            cachedTimes = computeTimes();
        }
        return cachedTimes;
    }

    public final String getHijriDate() {
        return formatHijriDate(false);
    }

    public final String getHijriDateShort() {
        return formatHijriDate(true);
    }
}
