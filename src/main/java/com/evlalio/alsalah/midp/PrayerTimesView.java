/*
 * Base for views that draw prayer times: it holds the shown place and date and feeds them into one
 * static PrayerCalendar shared by every instance. That calendar then supplies the texts of the
 * seven rows. Subclasses draw through paintContent and paint, and setSize chooses the fonts before
 * calling paintContent. applySettings updates the calendar only once a place has been set.
 */
package com.evlalio.alsalah.midp;

import com.evlalio.alsalah.AppSettings;
import com.evlalio.alsalah.CalendarFactory;
import com.evlalio.alsalah.Location;
import com.evlalio.alsalah.PrayerCalendar;
import com.evlalio.alsalah.Strings;
import com.evlalio.alsalah.mobile.SettingsStore;
import com.evlalio.alsalah.mobile.Theme;

import java.util.Date;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public abstract class PrayerTimesView {
    protected Location location;
    protected Date date = new Date();
    /**
     * Static, so every view and every setter here changes the same calculation state.
     */
    protected static final PrayerCalendar calendar = CalendarFactory.getCalendar();
    /**
     * Index 0 is the qibla row, followed by the six times; getTimes returns its values in this
     * same order.
     */
    protected final String[] prayerNames = {
        Strings.getString("qibla"),
        Strings.getString("fajr"),
        Strings.getString("shurooq"),
        Strings.getString("zuhr"),
        Strings.getString("asr"),
        Strings.getString("maghrib"),
        Strings.getString("isha")
    };
    protected int width, height;
    protected Font normalFont, boldFont;

    protected final AppSettings settings = SettingsStore.getInstance();

    protected PrayerTimesView() { }

    public final void setSize(Canvas canvas, int width, int height) {
        this.width = width;
        this.height = height;

        // Either dimension under its bound picks the small fonts; for example, 240 by 320 gets
        // them because 240 is below 250.
        if (width < 250 || height < 200) {
            boldFont = Theme.smallBoldFont;
            normalFont = Theme.smallFont;
        }
        else {
            boldFont = Theme.boldFont;
            normalFont = Theme.plainFont;
        }

        paintContent(canvas);
    }

    abstract protected void paintContent(Canvas canvas);

    public abstract void paint(Graphics g);

    public final void showAbout() {
        StringBuffer s = new StringBuffer(100);
        s.append("Al Salah 2.1\n");
        s.append("by Jane Doe\n");
        s.append("Copyright \u00a9 2007\n");
        s.append("Example Software, Inc.\n");
        s.append('\n');
        s.append("www.prayer-times.example\n");
        s.append("support@prayer-times.example\n");
        s.append('\n');
        s.append("Edition: ").append(Navigator.getSetting("edition")).append('\n');
        s.append("SalahCalc: ").append(calendar.getVersion()).append('\n');
        s.append(System.getProperty("microedition.profiles")).append(" / ")
         .append(System.getProperty("microedition.configuration")).append('\n');
        s.append("Platform: ").append(System.getProperty("microedition.platform")).append('\n');
        s.append("Locale: ").append(System.getProperty("microedition.locale")).append('\n');

        Alert about = new Alert(Strings.getString("about"), s.toString(),
                                ImageLoader.loadImage("bismillah.png"), AlertType.INFO);
        // FOREVER keeps the alert up until the user dismisses it.
        about.setTimeout(Alert.FOREVER);
        Navigator.show(about);
    }

    public void setLocation(Location loc) {
        location = loc;
        int dstMode = location.getDstRule();
        // Rule 0 sets neither flag, rule 1 gives (true, false), and rule 2 or more gives (true,
        // true).
        updateFlags(dstMode != 0, dstMode > 1);
        applySettings();
    }

    public final Location getLocation() { return location; }
    /**
     * The shared calendar gets the new date at once, not only on the next applySettings.
     */
    public final void setDate(Date date) { this.date = date; calendar.setDate(date); }
    public final Date getDate() { return date; }

    public void updateFlags(boolean dst, boolean usDst) { }

    public void setMethod(int method) {
        // The calendar is touched only when the method actually changes.
        if (method != calendar.getCalcMethod())
            calendar.setCalcMethod(method);
    }

    /**
     * The texts of the rows under prayerNames, in the same order, from the shared calendar.
     */
    protected final String[] getTimes() {
        return new String[] {
            calendar.getQiblaDirection(),
            calendar.getFajrTime(),
            calendar.getSunriseTime(),
            calendar.getDhuhrTime(),
            calendar.getAsrTime(),
            calendar.getMaghribTime(),
            calendar.getIshaTime()
        };
    }

    /**
     * Pushes latitude, longitude, date, time zone and DST rule from the place into the shared
     * calendar, in that order; with no place yet it does nothing.
     */
    public void applySettings() {
        if (location == null) return;

        calendar.setLatitudeText(location.getLatitude());

        calendar.setLongitudeText(location.getLongitude());

        calendar.setDate(date);
        calendar.setTimeZone(location.getTimezone());
        calendar.notifyDst(location.getDstRule());

        calendar.getHijriDate();
    }
}
