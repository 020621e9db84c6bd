/*
 * Stores one place as eight fields: latitude, longitude, timezone, dstFlag, city, country, an
 * integer dstRule and region. parse reads them in that order from comma-separated text, and
 * appendTo writes them back in the same order. serialize output therefore parses back to the same
 * field values as long as no field contains a comma or leading or trailing spaces, which parse
 * trims away.
 */
package com.evlalio.alsalah;

/**
 * Coordinates and timezone are kept as the text they were parsed from, e.g. "21 25 N". The
 * transient flags are set by AppSettings and LocationStore and are not serialized.
 */
public final class Location {

    private String latitude  = "";
    private String longitude = "";
    private String timezone = "";
    private String dstFlag = "";
    private String city = "";
    private String country = "";
    private int dstRule = 0;
    private String region = "";
    transient boolean saved;
    transient boolean current;

    public final String getCity() {
        return city;
    }

    public final String getLatitude() {
        return latitude;
    }

    public final String getCountry() {
        return country;
    }

    public final String getLongitude() {
        return longitude;
    }

    public final void setTimezone(String tz) {
        timezone = tz;
    }

    public final void setCity(String s) {
        city = s;
    }

    public final void setLatitude(String s) {
        latitude = s;
    }

    public final void setCountry(String s) {
        country = s;
    }

    public final void setLongitude(String s) {
        longitude = s;
    }

    public final String getTimezone() {
        return timezone;
    }

    public final int getDstRule() {
        return dstRule;
    }

    public final void setDstRule(int dstRule) {
        this.dstRule = dstRule;
    }

    public final String getRegion() {
        return this.region;
    }

    public final void setRegion(String region) {
        this.region = region;
    }

    public final boolean isSaved() {
        return saved;
    }

    public final boolean isCurrent() {
        return current;
    }

    /**
     * Copies the eight data fields only; saved and current stay as they were on this object.
     */
    public final void copyFrom(Location loc) {
        latitude  = loc.latitude;
        longitude = loc.longitude;
        timezone = loc.timezone;
        dstFlag = loc.dstFlag;
        city = loc.city;
        country = loc.country;
        dstRule = loc.dstRule;
        region = loc.region;
    }

    /**
     * Read cursor shared by every parse call: parse resets it to 0, and nextField moves it just
     * past each comma it consumes.
     */
    private static int parsePos;
    public static Location parse(String serial) {
        Location loc = new Location();
        // Null or empty text gives a Location with every string field empty and dstRule 0.
        if (serial == null || serial.length() == 0) return loc;
        parsePos = 0;
        loc.latitude = nextField(serial);
        loc.longitude = nextField(serial);
        loc.timezone = nextField(serial);
        loc.dstFlag = nextField(serial);
        loc.city = nextField(serial);
        loc.country = nextField(serial);
        loc.dstRule = nextInt(serial);
        loc.region = nextField(serial);
        return loc;
    }

    /**
     * Returns the trimmed text from the cursor to the next comma or to the end; once the cursor
     * passes the end, every later field is "". For "1 N, 2 E" the latitude is "1 N", the longitude
     * "2 E", the other string fields stay empty and dstRule is 0.
     */
    private static String nextField(String serial) {
        if (parsePos >= serial.length()) return "";
        int end = serial.indexOf(',', parsePos);
        if (end < 0) end = serial.length();
        String str = serial.substring(parsePos, end);
        parsePos = end + 1;
        return str.trim();
    }

    /**
     * An empty or non-integer field gives 0, so "x" or "2.5" in the dstRule position both yield 0.
     */
    private static int nextInt(String serial) {
        int i = 0;
        String num = nextField(serial);
        if (num.length() == 0) return 0;
        try { i = Integer.parseInt(num); } catch (NumberFormatException e) {}
        return i;
    }

    /**
     * city, country
     */
    public final String toString() {
        // With neither city nor country set, the coordinates are shown instead.
        if ("".equals(city) && "".equals(country)) return formatCoordinates();
        return city + ", " + country;
    }

    /**
     * city, region, country
     */
    public final String formatWithRegion() {
        // Falls back to toString, so a location without a region prints "city, country", or its
        // coordinates.
        if (region == null || region.length() == 0) return toString();
        return city + ", " + region + ", " + country;
    }

    /**
     * latitude, longitude, GMT offset
     */
    public final String formatCoordinates() {
        return latitude + ", " + longitude + ", " + timezone;
    }

    /**
     * All fields, comma separated.
     */
    public final String serialize() {
        return appendTo(new StringBuffer()).toString();
    }

    public final StringBuffer appendTo(StringBuffer sb) {
        sb.append(latitude).append(',');
        sb.append(longitude).append(',');
        sb.append(timezone).append(',');
        sb.append(dstFlag).append(',');
        sb.append(city).append(',');
        sb.append(country).append(',');
        sb.append(dstRule).append(',');
        sb.append(region);
        return sb;
    }
}
