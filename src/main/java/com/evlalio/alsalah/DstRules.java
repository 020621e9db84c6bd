package com.evlalio.alsalah;

import java.util.Calendar;
import java.util.Date;

/**
 * Daylight saving time rules per region.
 */
public final class DstRules {

    /**
     * The array index is the region code passed to setRegion. 0 and 1 are fixed off and on, and
     * the others select rules in computeRange.
     */
    private static String[] regionNames = {
    "Off",                      // 0
    "On",                       // 1
    "North America",            // 2
    "European Union & UK",      // 3
    "Russia",                   // 4
    "Australia",                // 5
    "Australia - Tasmania",     // 6
    "New Zealand"               // 7
    };

    // Non-leap year: 365 days
    private final short[] monthLengths = {
        31,  // Jan
        28,  // Feb
        31,  // Mar
        30,  // Apr
        31,  // May
        30,  // Jun
        31,  // Jul
        31,  // Aug
        30,  // Sep
        31,  // Oct
        30,  // Nov
        31,  // Dec
    };

    private int year;
    private int region = 0;
    private boolean dirty = false, leapYear = false;
    private final Calendar calendar = Calendar.getInstance();
    private int startDay, endDay;
    /**
     * Lazy, unsynchronized singleton.
     */
    private static DstRules instance;

    public static DstRules getInstance() {
        if (instance == null) {
            instance = new DstRules();
        }
        return instance;
    }


    /**
     *  Determines if the day of the year of the given date lies
     *  within the DST period of the current region.
     */
    public final boolean isInDst(Date date) {
        if (region == 0 || region == 1) {
            if (region == 1) {
                // Always in DST
                return true;
            } else {
                // Disabled
                return false;
            }
        } else {
            calendar.setTime(date);
            int dayYear = calendar.get(Calendar.YEAR);
            // The range is recomputed only when the region changed or the year differs from the
            // cached one.
            if (dirty || dayYear != year) {
                computeRange(dayYear);
            }
            int month = calendar.get(Calendar.MONTH);
            int sum = 0;
            for (int m = 0; m < month; ++m) {
                sum += monthLengths[m];
            }
            int dayMonth = calendar.get(Calendar.DAY_OF_MONTH);
            int dayOfYear = sum + dayMonth;
            if (month > Calendar.FEBRUARY && leapYear) {
                ++dayOfYear; // leap year day increment
            }
            // Southern-hemisphere ranges start late in the year and end early, so the test is the
            // union of the two ends.
            if (startDay > endDay) {
                // period wraps around the end of the year
                return (dayOfYear >= startDay || dayOfYear < endDay);
            }
            return (dayOfYear >= startDay && dayOfYear < endDay);
        }
    }


    /**
     * Marks the range stale only when the region actually changes.
     */
    public final void setRegion(final int region) {
        if (this.region != region) {
            this.region = region;
            dirty = true;
        }
    }

    private void computeRange(final int year) {
        this.year = year;
        leapYear = PrayerCalendar.isLeapYear(year);
        switch (region) {
        case 2: // North America
            if (year >= 2007) {
                // 2nd Sunday in March thru 1st Sunday in November
                startDay = dayOfYearNth(1, Calendar.SUNDAY, Calendar.MARCH);
                endDay = dayOfYearNth(0, Calendar.SUNDAY, Calendar.NOVEMBER);
            } else {
                // 1st Sunday in April thru last Sunday of October
                startDay = dayOfYearNth(0, Calendar.SUNDAY, Calendar.APRIL);
                endDay = dayOfYearLast(Calendar.SUNDAY, Calendar.OCTOBER);
            }
            break;
        case 3: // European Union & UK
        case 4: // Russia
            // last Sunday of March thru last Sunday of October
            startDay = dayOfYearLast(Calendar.SUNDAY, Calendar.MARCH);
            endDay = dayOfYearLast(Calendar.SUNDAY, Calendar.OCTOBER);
            break;
        case 5: // Australia
            // last Sunday of Oct thru last Sunday of March
            startDay = dayOfYearLast(Calendar.SUNDAY, Calendar.OCTOBER);
            endDay = dayOfYearLast(Calendar.SUNDAY, Calendar.MARCH);
            break;
        case 6: // Tasmania
            // first Sunday in October thru last Sunday in March
            startDay = dayOfYearNth(0, Calendar.SUNDAY, Calendar.OCTOBER);
            endDay = dayOfYearLast(Calendar.SUNDAY, Calendar.MARCH);
            break;
        case 7: // New Zealand
            // first Sunday of October thru 3rd Sunday of March
            startDay = dayOfYearNth(0, Calendar.SUNDAY, Calendar.OCTOBER);
            endDay = dayOfYearNth(2, Calendar.SUNDAY, Calendar.MARCH);
            break;
        // Unknown regions get [0, 365), which covers every day except day 365 of a leap year.
        default:
            startDay = 0;
            endDay = 365;
            break;
        }
    }

    /**
     * nth is zero-based, so 0 is the first occurrence. dayOfWeek uses Calendar constants, Sunday =
     * 1. The other calendar fields of the shared instance are left at the current time, which does
     * not affect the day of the week. For example, if the 1st is a Wednesday (4) and the target is
     * Sunday (1), diff = 7-4+1 = 4, giving day 5, and the second Sunday is day 12.
     */
    private int nthWeekdayOfMonth(int nth, int dayOfWeek, int month) {
        Calendar monthCalendar = Calendar.getInstance();
        monthCalendar.set(Calendar.YEAR, year);
        monthCalendar.set(Calendar.MONTH, month);
        monthCalendar.set(Calendar.DAY_OF_MONTH, 1);
        int weekdayOfFirst = monthCalendar.get(Calendar.DAY_OF_WEEK);
        int diff = weekdayOfFirst > dayOfWeek
            ? 7-weekdayOfFirst+dayOfWeek
            : dayOfWeek-weekdayOfFirst;
        int day = 1 + Math.abs(diff);
        return day + 7*nth;
    }

    /**
     * The weekday of the last day is shifted by 7 when needed so the subtraction steps back 0 to 6
     * days. For example, if March 31 is a Tuesday (3), 31-(3-1) = 29. February always uses 28
     * days.
     */
    private int lastWeekdayOfMonth(final int dayOfWeek, final int month) {
        Calendar monthCalendar = Calendar.getInstance();
        monthCalendar.set(Calendar.YEAR, year);
        monthCalendar.set(Calendar.MONTH, month);
        monthCalendar.set(Calendar.DAY_OF_MONTH, monthLengths[month]);
        int weekdayOfLast = monthCalendar.get(Calendar.DAY_OF_WEEK);
        if (weekdayOfLast < dayOfWeek) {
            weekdayOfLast += 7;
        }
        return monthLengths[month] - Math.abs(weekdayOfLast-dayOfWeek);
    }

    /**
     * Day of the month plus the lengths of the earlier months, plus one after February in leap
     * years, so it matches the numbering in isInDst.
     */
    private int dayOfYearNth(final int nth, final int dayOfWeek, final int month) {
        int sum = nthWeekdayOfMonth(nth, dayOfWeek, month);
        for (int m = 0; m < month; ++m) {
            sum += monthLengths[m];
        }
        if (month > Calendar.FEBRUARY && leapYear) {
            ++sum; // leap year day increment
        }
        return sum;
    }

    private int dayOfYearLast(final int dayOfWeek, final int month) {
        int sum = lastWeekdayOfMonth(dayOfWeek, month);
        for (int m = 0; m < month; ++m) {
            sum += monthLengths[m];
        }
        if (month > Calendar.FEBRUARY && leapYear) {
            ++sum; // leap year day increment
        }
        return sum;
    }

    /**
     * Returns the shared array itself, so callers can change it.
     */
    public static String[] getRegionNames() {
        return regionNames;
    }
}
