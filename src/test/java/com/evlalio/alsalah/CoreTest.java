/*
 * Runs on the Phone runner with the Midlet started, driving the prayer calendar through
 * PrayerTimesScreen, and the location store, settings and history through their stores. Several
 * tests end by quitting through the UI and calling Ui.restart with a method name, and the named
 * method goes on checking what a new start reads from the record stores. Those continuation
 * methods carry no @Test and are chained by name. Settings such as the imam and the history size
 * are written to the shared SettingsStore and are not reset within these methods.
 */
package com.evlalio.alsalah;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.evlalio.alsalah.midp.ImageLoader;
import com.evlalio.alsalah.midp.Midlet;
import com.evlalio.alsalah.midp.Navigator;
import com.evlalio.alsalah.midp.PrayerTimesScreen;
import com.evlalio.alsalah.mobile.HistoryStore;
import com.evlalio.alsalah.mobile.SettingsStore;

import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The calendar, the places, the settings and the history, as the Standard edition joins them.
 */
@RunWith(Phone.class)
@Phone.Start("com.evlalio.alsalah.midp.Midlet")
public class CoreTest {

    /**
     * Takes a 1-based month and turns it into Calendar's 0-based month; the time is set to
     * 12:00:00 on that day.
     */
    static Date date(int year, int month, int day) {
        Calendar c = Calendar.getInstance();
        c.set(year, month - 1, day, 12, 0, 0);
        return c.getTime();
    }

    /** The times the plain view shows for the place on the date. */
    static String times(String place, Date date) {
        // The view is used only to compute: setDate and setLocation fill the shared calendar, and
        // the six times are then read back from it, joined by spaces.
        PrayerTimesScreen view = new PrayerTimesScreen();
        view.setDate(date);
        view.setLocation(Location.parse(place));
        PrayerCalendar c = CalendarFactory.getCalendar();
        return c.getFajrTime() + " " + c.getSunriseTime() + " " + c.getDhuhrTime() + " " + c.getAsrTime()
             + " " + c.getMaghribTime() + " " + c.getIshaTime();
    }

    /**
     * The mobile singleton, used through the core LocationStore type.
     */
    static LocationStore places() {
        return com.evlalio.alsalah.mobile.LocationStore.getInstance();
    }

    static Vector names(LocationStore store) {
        Vector names = new Vector();
        // formatWithRegion includes the region where there is one, for example "Cairo, Cairo,
        // Egypt" against "London, England".
        for (int i = 0; i < store.getCount(); i++) names.addElement(store.getLocation(i).formatWithRegion());
        return names;
    }

    static void quit() {
        // Navigator.quit is handed to Ui.onUi to run on the UI side.
        Ui.onUi(new Runnable() {
            public void run() {
                Navigator.quit();
            }
        });
    }

    @Test
    public void timesForAPlaceAndDateFollowTheImamTimeZoneAndDstWithHijriDateAndQibla() {
        String makkah = "21 25 N, 39 49 E, 3, 0, Makkah, Saudia Arabia, 0";
        // With the default imam Asr is 16:04; after setImam(2) below, it is 15:19 and the other
        // five times stay the same.
        assertEquals("5:29 6:48 12:17 16:04 17:40 18:59", times(makkah, date(2026, 12, 12)));
        PrayerCalendar calendar = CalendarFactory.getCalendar();
        assertEquals("3 Rajab 1448", calendar.getHijriDate());
        assertEquals("3.7.1448", calendar.getHijriDateShort());
        // Rajab 1448 has 30 days: the century correction of the Julian date is in whole days.
        times(makkah, date(2027, 1, 8));
        assertEquals("30 Rajab 1448", calendar.getHijriDate());
        times(makkah, date(2027, 1, 9));
        assertEquals("1 Sha`baan 1448", calendar.getHijriDate());
        // Minutes 01 to 05 are hundredths 01 to 08, not tenths.
        String karachi = times("24 51 N, 67 03 E, 5, 0, Karachi, Pakistan, 0", date(2026, 12, 12));
        // The text form of the qibla bearing that the calendar computed for Karachi.
        assertEquals("92\u00b0 14' W", calendar.getQiblaDirection());
        assertEquals(times("24.85, 67.05, 5, 0, Karachi, Pakistan, 0", date(2026, 12, 12)), karachi);
        // A one-digit minute is minutes, not tens of minutes: "41 2 N, 29 4 E" is "41 02 N, 29 04 E".
        assertEquals(times("41 02 N, 29 04 E, 2, 0, Istanbul, Turkey, 0", date(2026, 12, 12)),
                     times("41 2 N, 29 4 E, 2, 0, Istanbul, Turkey, 0", date(2026, 12, 12)));
        SettingsStore.getInstance().setImam(2);
        assertEquals("5:29 6:48 12:17 15:19 17:40 18:59", times(makkah, date(2026, 12, 12)));
        // A Hijri adjustment of 1 moves the same day from 3 to 4 Rajab.
        SettingsStore.getInstance().setHijriAdjust(1);
        times(makkah, date(2026, 12, 12));
        assertEquals("4 Rajab 1448", calendar.getHijriDate());

        // London: no fajr nor isha at 18 degrees in midsummer; the EU rule adds the summer hour.
        assertEquals("* 3:43 12:05 16:25 20:22 *", times("51 30 N, 0 7 W, 0, 0, London, England, 0", date(2026, 6, 21)));
        // The same place with DST rule 3 adds one hour to each time, for example 3:43 to 4:43, and
        // the missing times stay "*".
        assertEquals("* 4:43 13:05 17:25 21:22 *", times("51 30 N, 0 7 W, 0, 0, London, England, 3", date(2026, 6, 21)));
        assertEquals("119\u00b0 2' E", calendar.getQiblaDirection());
        // Sydney: the Australian rule is on in December, across the turn of the year.
        assertEquals("3:53 5:37 12:51 16:33 20:00 21:43", times("33 52 S, 151 17 E, 10, 0, Sydney, Australia, 5", date(2026, 12, 12)));
        assertEquals("82\u00b0 33' W", calendar.getQiblaDirection());
        // A bearing shown as west comes back from getQibla as a negative number.
        assertTrue(Double.parseDouble(calendar.getQibla()) < 0);
    }

    @Test
    public void placesStartWithTheDefaultsAndInsertsEditsDeletesAndSortsAreKeptInLocations() {
        LocationStore store = places();
        // A new store starts with 25 built-in places.
        assertEquals(25, store.getCount());
        assertEquals("Makkah, Saudia Arabia", store.getLocation(0).toString());
        Location cairo = Location.parse("30 03 N, 31 15 E, 2, 0, Cairo, Egypt, 0, Cairo");
        store.saveLocation(cairo);
        Location london = store.getLocation(10);
        london.setRegion("Greater London");
        // Marks the edited place so that its new region is written on the next save.
        store.markDirtyIfSaved(london);
        // removeLocation returns the place it removed.
        assertEquals("Tokyo, Japan", store.removeLocation(14).toString());
        quit();
        Ui.restart("placesAfterRestart");
    }

    public void placesAfterRestart() throws Exception {
        LocationStore store = places();
        Vector names = names(store);
        // 25 places plus Cairo minus Tokyo leave 25.
        assertEquals(25, names.size());
        assertTrue(names.contains("Cairo, Cairo, Egypt"));
        assertTrue(names.contains("London, Greater London, England"));
        assertFalse(names.contains("Tokyo, Japan"));
        // After a restart the places are read from their records, so they count as saved.
        assertTrue(store.getLocation(0).isSaved());
        // Deleting a record leaves a gap in the record ids, which the next start reads past.
        assertEquals("Madrid, Spain", store.removeLocation(names.indexOf("Madrid, Spain")).toString());
        // A place saved once is deleted from its record on the next save; one put in place of a
        // place not saved yet is stored instead of it.
        Location fez = Location.parse("34 02 N, 4 59 W, 0, 0, Fez, Morocco, 0");
        // Fez is saved to a record by store.save, removed again, then added afresh at the end,
        // where Casablanca is put in its place.
        store.saveLocation(fez);
        store.save();
        store.removeLocation(store.getCount() - 1);
        store.saveLocation(fez);
        store.setLocationAt(Location.parse("33 35 N, 7 37 W, 0, 0, Casablanca, Morocco, 0"), store.getCount() - 1);
        quit();
        Ui.restart("placesAfterADeletedRecord");
    }

    public void placesAfterADeletedRecord() throws Exception {
        LocationStore store = places();
        Vector names = names(store);
        // Madrid out and Casablanca in keep the count at 25.
        assertEquals(25, names.size());
        assertFalse(names.contains("Madrid, Spain"));
        assertFalse(names.contains("Fez, Morocco"));
        assertEquals("Sydney, Australia", names.elementAt(22));
        assertEquals("Casablanca, Morocco", names.elementAt(24));

        final Vector progress = new Vector();
        // The listener records each percentage and then "done".
        BackgroundSorter sorter = new BackgroundSorter(store, new ProgressListener() {
            public void onProgress(int percent) {
                progress.addElement(new Integer(percent));
            }
            public void onDone() {
                progress.addElement("done");
            }
        });
        sorter.start(0);
        // Waits up to 200 times 50 ms for the sorter to finish.
        for (int i = 0; i < 200 && !progress.contains("done"); i++) Ui.sleep(50);
        // The first report is 2 and the last percentage before "done" is 100, with no value lower
        // than the one before it.
        assertEquals(new Integer(2), progress.firstElement());
        assertEquals(new Integer(100), progress.elementAt(progress.size() - 2));
        for (int i = 1; i < progress.size() - 1; i++) {
            assertTrue(((Integer)progress.elementAt(i)).intValue() >= ((Integer)progress.elementAt(i - 1)).intValue());
        }
        assertEquals("Bangkok, Thailand", store.getLocation(0).toString());
        // The sorted order reaches the record store, whose record 1 now holds Bangkok.
        RecordStore rs = RecordStore.openRecordStore("locations", false);
        assertEquals(25, rs.getNumRecords());
        assertTrue(new String(rs.getRecord(1)).indexOf("Bangkok") > 0);
        rs.closeRecordStore();

        // Deleting all places drops the changes not saved yet too, so either save then writes
        // just the built-in places.
        store.removeLocation(0);
        store.saveLocation(Location.parse("34 02 N, 4 59 W, 0, 0, Fez, Morocco, 0"));
        com.evlalio.alsalah.mobile.LocationStore.deleteAll();
        store.save();
        assertEquals(25, records());
        store.removeLocation(0);
        com.evlalio.alsalah.mobile.LocationStore.deleteAll();
        store.saveWithProgress(null);
        assertEquals(25, records());
    }

    /**
     * The finally block closes the record store even when counting throws.
     */
    static int records() throws Exception {
        RecordStore rs = RecordStore.openRecordStore("locations", false);
        try {
            return rs.getNumRecords();
        } finally {
            rs.closeRecordStore();
        }
    }

    @Test
    public void settingsAndTheHistoryOfItsSizeAreKeptAcrossARestart() {
        AppSettings settings = SettingsStore.getInstance();
        settings.setTheme("ocean");
        settings.setHistoryMax(2);
        // The place set through setLocation, which the selectLocation calls below do not replace,
        // as settingsAfterRestart checks.
        settings.setLocation(places().getLocation(8));
        Midlet midlet = (Midlet)Navigator.getInstance();
        // With a history size of 2, only the last two of these three selections remain, the newest
        // first.
        midlet.selectLocation(places().getLocation(10));
        midlet.selectLocation(places().getLocation(2));
        midlet.selectLocation(places().getLocation(5));
        quit();
        Ui.restart("settingsAfterRestart");
    }

    public void settingsAfterRestart() throws Exception {
        AppSettings settings = SettingsStore.getInstance();
        assertEquals("ocean", settings.getTheme());
        assertEquals(2, settings.getHistoryMax());
        assertEquals("Paris, France", settings.getLocation().toString());
        DatedValue[] history = HistoryStore.getInstance().getEntries();
        assertEquals(2, history.length);
        assertEquals("New York, USA", history[0].value.toString());
        assertEquals("Karachi, Pakistan", history[1].value.toString());
        Vector stores = new Vector();
        String[] names = RecordStore.listRecordStores();
        for (int i = 0; i < names.length; i++) stores.addElement(names[i]);
        // Settings and history are each kept in their own record store.
        assertTrue(stores.contains("alsalah"));
        assertTrue(stores.contains("history"));
        // Shrinking to 1 before the restart is the step that historyAfterItsSizeShrank and
        // historyAfterItsSizeGrewAgain follow up.
        settings.setHistoryMax(1);
        quit();
        Ui.restart("historyAfterItsSizeShrank");
    }

    public void historyAfterItsSizeShrank() throws Exception {
        ((Midlet)Navigator.getInstance()).selectLocation(places().getLocation(10));
        quit();
        Ui.restart("historyAfterItsSizeGrewAgain");
    }

    /** A history saved shorter than the one stored before it leaves no older entry behind. */
    public void historyAfterItsSizeGrewAgain() throws Exception {
        // Growing the size back to 2 does not bring back the entry dropped while it was 1.
        SettingsStore.getInstance().setHistoryMax(2);
        DatedValue[] history = HistoryStore.getInstance().getEntries();
        assertEquals(1, history.length);
        assertEquals("London, England", history[0].value.toString());
    }

    @Test
    public void aHistorySizeOfZeroRecordsNothing() {
        // With a size of 0 nothing goes into the history, but the selected place is still kept as
        // the last location.
        SettingsStore.getInstance().setHistoryMax(0);
        ((Midlet)Navigator.getInstance()).selectLocation(places().getLocation(10));
        assertEquals(0, HistoryStore.getInstance().getEntries().length);
        assertEquals("London, England", SettingsStore.getInstance().getLastLocation().toString());
    }

    @Test
    public void stringsHelpLanguagesAndImagesComeFromTheResources() {
        assertEquals("Fajr", Strings.getString("fajr"));
        // loadProperties fills the HelpTable it is given, whose getKeys lists the help keys with
        // help_times first.
        HelpTable help = (HelpTable)Strings.loadProperties("/com/evlalio/alsalah/locale/help", "properties", new HelpTable());
        assertEquals("help_times", help.getKeys().firstElement());
        for (int i = 0; i < help.getKeys().size(); i++) {
            String key = (String)help.getKeys().elementAt(i);
            // A key with no text would come back as itself, so each help key must have a string of
            // its own.
            assertFalse(key, Strings.getString(key).equals(key));
        }
        assertEquals("Arabic", Strings.getLanguages().getString("ar"));
        String[] images = {"logo", "compute", "home", "search", "options", "about", "bismillah"};
        // Each listed image must load from the images folder by its file name.
        for (int i = 0; i < images.length; i++) assertNotNull(images[i], ImageLoader.loadImage(images[i] + ".png"));
    }
}
