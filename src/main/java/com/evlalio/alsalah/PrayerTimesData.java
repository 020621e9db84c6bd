package com.evlalio.alsalah;

/**
 * The times of one day as HijriCalendar.computeTimes formats them. noonAngle is the qibla
 * direction as text and noonTime the same bearing as a number.
 */
final class PrayerTimesData {
    String noonAngle = "0°";
    String noonTime  = "0";
    String fajr      = "";
    String sunrise   = "";
    String dhuhr     = "";
    String asr       = "";
    String maghrib   = "";
    String isha      = "";
}
