/*
 * Links the prayer-times canvas to its view: each change of place, date or setting is pushed into
 * the PrayerTimesView and followed by a canvas repaint. It registers as the settings store's
 * listener, so onSettingChanged reapplies settings for the keys it handles. It is also the
 * listener of its own lazily built LocationForm, reached through accept. notifyChange asks the
 * Navigator to select a place when city, region or country differ between two places.
 */
package com.evlalio.alsalah.midp;

import com.evlalio.alsalah.AppSettings;
import com.evlalio.alsalah.Location;
import com.evlalio.alsalah.PrayerCalendar;
import com.evlalio.alsalah.mobile.SettingsStore;

import java.util.Calendar;
import java.util.Date;

import javax.microedition.lcdui.Canvas;

public final class PrayerController implements LocationCallback {
    private Canvas canvas;
    private PrayerTimesView view;
    private LocationForm editor;
    private boolean largeScreen;
    private boolean canAdvanced;

    public PrayerController(Canvas canvas, PrayerTimesView view) {
        this.canvas = canvas;
        this.view = view;

        SettingsStore.getInstance().setListener(this);
    }

    public final Canvas getCanvas() { return canvas; }

    public final LocationForm getEditor() {
        if (editor == null) {
            editor = new LocationForm(true);
            editor.setListener(this);
        }
        return editor;
    }

    public final void setLocation(Location newLoc) {
        Location oldLoc = view.getLocation();
        view.setLocation(newLoc);
        canvas.repaint();

        notifyChange(newLoc, oldLoc);
    }

    public final boolean accept(LocationForm le, Location newLoc) {
        Location oldLoc = view.getLocation();

        // A saved or current place whose city, region, country or DST rule was edited is turned
        // into a new unnamed place: oldLoc becomes a fresh Location and the names are cleared, so
        // the copy below writes into the fresh object, not the stored one.
        if (oldLoc.isSaved() || oldLoc.isCurrent()) {
            if ((!newLoc.getCity().equals(oldLoc.getCity())) ||
                (!newLoc.getRegion().equals(oldLoc.getRegion())) ||
                (!newLoc.getCountry().equals(oldLoc.getCountry())) ||
                (newLoc.getDstRule() != oldLoc.getDstRule()))
            {
                oldLoc = new Location();
                newLoc.setCity("");
                newLoc.setCountry("");
                newLoc.setRegion("");
            }
        }

        notifyChange(newLoc, oldLoc);
        oldLoc.copyFrom(newLoc);
        // A Hanafi choice in the form gives method 1, any other choice method 2.
        view.setMethod(le.isHanafi() ? 1 : 2);
        view.setLocation(newLoc);
        canvas.repaint();

        notifyChange(newLoc, oldLoc);
        return true;
    }

    final void setLocationOnly(Location loc) {
        view.setLocation(loc);
        canvas.repaint();
    }

    public final Location getLocation() {
        return view.getLocation();
    }

    public final void setDate(Date date) {
        view.setDate(date);
        view.applySettings();
        canvas.repaint();
    }

    public final Date getDate() {
         return view.getDate();
    }

    public final void showAbout() {
       view.showAbout();
    }

    public final boolean isLargeScreen() {
        return largeScreen;
    }

    public final boolean canAdvanced() {
        return canAdvanced;
    }

    final void setFlags(boolean largeScreen, boolean canAdvanced) {
        this.largeScreen = largeScreen;
        this.canAdvanced = canAdvanced;
    }

    private static void notifyChange(Location newLoc, Location oldLoc) {
        // Either place missing skips the comparison entirely.
        if (oldLoc == null || newLoc == null) return;

        if ((!newLoc.getCity().equals(oldLoc.getCity())) ||
            (!newLoc.getRegion().equals(oldLoc.getRegion())) ||
            (!newLoc.getCountry().equals(oldLoc.getCountry())))
        {
            Navigator.getInstance().selectLocation(newLoc);
        }
    }

    /**
     * Keys other than these four are ignored; "imam" also resyncs the editor's choice, but only if
     * the editor was already built.
     */
    public final void onSettingChanged(String key) {
        if (key.equals("imam")) {
            view.applySettings();
            canvas.repaint();

            if (editor != null) editor.syncImamChoice();
        }
        else if (key.equals("24hour")) {
            view.applySettings();
            canvas.repaint();
        }
        else if (key.equals("hijriAdjust")) {
            view.applySettings();
            canvas.repaint();
        }
        else if (key.equals("showNextFajr")) {
            view.applySettings();
            canvas.repaint();
        }
    }

    public static Date nextDay(Date date) {
        Calendar cal = Calendar.getInstance();
        if (date != null) cal.setTime(date);

        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH);
        int day = cal.get(Calendar.DAY_OF_MONTH);
        // February gets 29 days when PrayerCalendar.isLeapYear says so, otherwise 28.
        int days = PrayerCalendar.isLeapYear(year)? 29 : 28;
        short[] monthData = {31, (short)days, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};

        // Example: 28 February in a non-leap year becomes 1 March, and 31 December becomes 1
        // January of the next year; a null date starts from now.
        if (++day > monthData[month]) {
            day = 1;
            if (++month >= 12) {
                month = 0;
                year++;
            }
        }

        // Only year, month and day are set, so the time of day of the input is kept.
        cal.set(Calendar.YEAR, year);
        cal.set(Calendar.MONTH, month);
        cal.set(Calendar.DAY_OF_MONTH, day);

        return cal.getTime();
    }

    /**
     * Resets to today with the imam and place from the stored settings, not the ones last chosen
     * on screen; view.setLocation also reapplies the settings.
     */
    public final void goToToday() {
        AppSettings settings = SettingsStore.getInstance();
        view.setDate(new Date());
        view.setMethod(settings.getImam());
        view.setLocation(settings.getLocation());

        canvas.repaint();
    }
}
