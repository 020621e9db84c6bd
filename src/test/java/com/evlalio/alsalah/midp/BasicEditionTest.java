/*
 * Runs the Basic edition's MIDlet under Phone, so each test starts a fresh emulator on emptied
 * record stores. One test reads private fields of the home canvas to check the date, place and
 * times it shows. The other walks the home, places and options screens and checks which commands
 * and option items this edition leaves out.
 */
package com.evlalio.alsalah.midp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.evlalio.alsalah.Phone;
import com.evlalio.alsalah.Strings;
import com.evlalio.alsalah.Ui;

import java.util.Date;
import java.util.Vector;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The Basic edition: the plain view, and none of the screens of the other editions.
 */
@RunWith(Phone.class)
@Phone.Start("com.evlalio.alsalah.midp.Navigator")
public class BasicEditionTest {

    @Test
    public void homeShowsTodaysTimesHijriDateAndPlaceOnThePlainView() {
        // Ui.started lists the screen classes in the order they were shown while the MIDlet
        // started, so this edition goes from the splash straight to MainCanvas.
        assertEquals("com.evlalio.alsalah.midp.Navigator$SplashCanvas", Ui.started().get(0));
        assertEquals("com.evlalio.alsalah.midp.MainCanvas", Ui.started().get(1));
        MainCanvas home = (MainCanvas)Ui.waitFor(MainCanvas.class);
        // The canvas draws through the PrayerTimesScreen held in its private renderer field. Index
        // 0 of its values array holds an angle text and indices 1 to 6 hold times.
        PrayerTimesScreen view = (PrayerTimesScreen)Ui.field(home, MainCanvas.class, "renderer");
        String[] values = (String[])Ui.field(view, PrayerTimesScreen.class, "values");
        // With empty record stores the MIDlet starts on this place.
        assertEquals("Makkah, Saudia Arabia", view.getLocation().toString());
        // The private date field holds the day as text in StandardEditionTest.day's month.day.year
        // form.
        assertEquals(StandardEditionTest.day(new Date()), Ui.field(view, PrayerTimesScreen.class, "date"));
        // The pattern asks for a day number, a name and a year from 1400 to 1499.
        assertTrue(((String)Ui.field(view, PrayerTimesScreen.class, "hijriDate")).matches("\\d+ \\S.* 14\\d\\d"));
        assertEquals("0\u00b0 0' E", values[0]);
        for (int i = 1; i < 7; i++) assertTrue(values[i], values[i].matches("\\d+:\\d\\d"));
    }

    @Test
    public void basicOffersNoHelpSortHistoryViewNorHistorySize() {
        // Waits for the home screen first, because Ui.commands reads whatever screen is current.
        Ui.waitFor(MainCanvas.class);
        Vector home = Ui.commands();
        assertTrue(home.contains(Strings.getString("about")));
        assertFalse(home.contains(Strings.getString("help")));
        Ui.command("locations");
        Ui.waitFor(LocationList.class);
        Vector places = Ui.commands();
        assertTrue(places.contains(Strings.getString("add_current")));
        assertFalse(places.contains(Strings.getString("sort")));
        assertFalse(places.contains(Strings.getString("history")));
        Ui.command("back");
        Ui.command("options");
        Form options = (Form)Ui.waitFor(OptionsScreen.class);
        // Checks every item of the options form, so neither label may appear anywhere in it.
        for (int i = 0; i < options.size(); i++) {
            Item item = options.get(i);
            assertFalse(Strings.getString("view_mode").equals(item.getLabel()));
            assertFalse(Strings.getString("history_size").equals(item.getLabel()));
        }
    }
}
