package com.evlalio.alsalah;

/**
 * The times of one day as HijriCalendar.computeTimes formats them. qiblaDirection is the qibla
 * direction as text and qibla the same bearing as a number.
 */
final class PrayerTimesData {
    /**
     * The bearing reads zero and the times stay empty until computeTimes fills them.
     */
    String qiblaDirection = "0°";
    String qibla          = "0";
    String fajr           = "";
    String sunrise        = "";
    String dhuhr          = "";
    String asr            = "";
    String maghrib        = "";
    String isha           = "";
}
