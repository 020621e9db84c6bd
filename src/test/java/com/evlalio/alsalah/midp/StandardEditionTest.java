/*
 * Runs the Standard edition's MIDlet under Phone, so each test starts on emptied record stores
 * with the built-in list of 25 places. Tests act through Ui as a user would and check the outcome
 * in the controller, the stores and private fields of the screens, which the helpers below read by
 * reflection. Form items are found by their localized labels, so the tests follow whatever text
 * Strings gives. The exit test hands over to nextStart through Ui.restart, and nextStart then runs
 * in a new MIDlet on the same stores.
 */
package com.evlalio.alsalah.midp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.evlalio.alsalah.Colors;
import com.evlalio.alsalah.Location;
import com.evlalio.alsalah.Phone;
import com.evlalio.alsalah.PrayerCalendar;
import com.evlalio.alsalah.Strings;
import com.evlalio.alsalah.Ui;
import com.evlalio.alsalah.mobile.Label;
import com.evlalio.alsalah.mobile.LocationStore;
import com.evlalio.alsalah.mobile.SettingsStore;
import com.evlalio.alsalah.mobile.TextBox2;
import com.evlalio.alsalah.mobile.Widget;

import java.util.Calendar;
import java.util.Date;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.DateField;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * What the Standard edition does, each case from the start of the MIDlet.
 */
@RunWith(Phone.class)
@Phone.Start("com.evlalio.alsalah.midp.Midlet")
public class StandardEditionTest {

    /**
     * The controller whose date and place the tests set directly and read back.
     */
    static PrayerController host() {
        return MenuController.getInstance().getHost();
    }

    /**
     * Waits for the panel view, then returns the PrayerScreen held in its private content field.
     */
    static PrayerScreen panel() {
        return (PrayerScreen)Ui.field(Ui.waitFor(MainPanel.class), MainPanel.class, "content");
    }

    /**
     * Reads the private text field from TextBox2's own class, and for any other widget from
     * Label's. A widget of neither kind makes Ui.field fail with an AssertionError.
     */
    static String text(Object widget) {
        return (String)Ui.field(widget, widget instanceof TextBox2 ? TextBox2.class : Label.class, "text");
    }

    /**
     * Row 0 of the panel holds the angle text and rows 1 to 6 hold the times, as the home test
     * asserts.
     */
    static String row(PrayerScreen view, int i) {
        return text(((Label[])Ui.field(view, PrayerScreen.class, "rows"))[i]);
    }

    static Widget widget(PrayerScreen view, String name) {
        return (Widget)Ui.field(view, PrayerScreen.class, name);
    }

    /**
     * Taps one pixel inside the widget's top-left corner, so the point falls on the widget and not
     * on its edge.
     */
    static void tap(Widget w) {
        Ui.tap(w.getX() + 1, w.getY() + 1);
    }

    /**
     * Formats month.day.year without zero padding, the same form the panel's date field shows.
     * Calendar counts months from 0, hence the +1; for example, January 31, 2024 gives
     * "1.31.2024".
     */
    static String day(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        return (c.get(Calendar.MONTH) + 1) + "." + c.get(Calendar.DAY_OF_MONTH) + "." + c.get(Calendar.YEAR);
    }

    /**
     * Noon on the given day, with the month counted from 1.
     */
    static Date date(int year, int month, int day) {
        Calendar c = Calendar.getInstance();
        c.set(year, month - 1, day, 12, 0, 0);
        return c.getTime();
    }

    /**
     * Returns the first item whose label equals the localized text of the key. It fails when no
     * item matches, and the cast fails when that item is not a TextField.
     */
    static TextField field(Form form, String key) {
        for (int i = 0; i < form.size(); i++) {
            if (Strings.getString(key).equals(form.get(i).getLabel())) return (TextField)form.get(i);
        }
        throw new AssertionError("no field " + key);
    }

    /**
     * A null key picks the first item that has no label, which on the options form is the group of
     * on/off flags.
     */
    static ChoiceGroup choice(Form form, String key) {
        for (int i = 0; i < form.size(); i++) {
            if (key == null ? form.get(i).getLabel() == null : Strings.getString(key).equals(form.get(i).getLabel()))
                return (ChoiceGroup)form.get(i);
        }
        throw new AssertionError("no choice " + key);
    }

    /**
     * Fills only these five fields; the region and the choices keep what the form already held.
     */
    static void place(Form form, String city, String country, String latitude, String longitude, String zone) {
        field(form, "city").setString(city);
        field(form, "country").setString(country);
        field(form, "latitude").setString(latitude);
        field(form, "longitude").setString(longitude);
        field(form, "gmt").setString(zone);
    }

    /**
     * Opens the place list through the current screen's locations command, so the current screen
     * must offer that command.
     */
    static List places() {
        Ui.command("locations");
        return (List)Ui.waitFor(LocationList.class);
    }

    @Test
    public void homeShowsTodaysTimesHijriDateAndPlaceInPanelAndCanvasViews() {
        assertEquals("com.evlalio.alsalah.midp.Navigator$SplashCanvas", Ui.started().get(0));
        // In this edition the splash hands over to the panel view, not to the canvas.
        assertEquals("com.evlalio.alsalah.midp.MainPanel", Ui.started().get(1));
        PrayerScreen view = panel();
        assertEquals("Makkah, Saudia Arabia", view.getLocation().toString());
        assertEquals(day(new Date()), text(widget(view, "dateField")));
        assertEquals("21 25 N", text(widget(view, "latitudeField")));
        // The status line shows the day, a month name and a year from 1400 to 1499, with a space
        // or a dot after the day.
        assertTrue(text(widget(view, "statusLine")).matches("\\d+[ .]\\S.* 14\\d\\d"));
        assertEquals("0\u00b0 0' E", row(view, 0));
        for (int i = 1; i < 7; i++) assertTrue(row(view, i), row(view, i).matches("\\d+:\\d\\d"));

        Ui.command("options");
        ChoiceGroup views = choice((Form)Ui.waitFor(OptionsScreen.class), "view_mode");
        // Index 1 of the view choice switches home to the canvas view, whose times must match the
        // panel's rows.
        views.setSelectedIndex(1, true);
        Ui.command("ok");
        MainCanvas canvas = (MainCanvas)Ui.waitFor(MainCanvas.class);
        PrayerTimesScreen plain = (PrayerTimesScreen)Ui.field(canvas, MainCanvas.class, "renderer");
        String[] values = (String[])Ui.field(plain, PrayerTimesScreen.class, "values");
        assertEquals("0\u00b0 0' E", values[0]);
        assertEquals(row(view, 1), values[1]);
        assertEquals(row(view, 6), values[6]);
        assertEquals(day(new Date()), Ui.field(plain, PrayerTimesScreen.class, "date"));
    }

    @Test
    public void keysMoveByDayAndMonthAndTheDateCanBeChanged() {
        PrayerScreen view = panel();
        // Setting the date directly on the host makes the start point known: January 31, 2024.
        host().setDate(date(2024, 1, 31));
        // RIGHT and LEFT move by one day; the panel's date field follows at once.
        Ui.game(Canvas.RIGHT);
        assertEquals("2.1.2024", day(host().getDate()));
        assertEquals("2.1.2024", text(widget(view, "dateField")));
        Ui.game(Canvas.LEFT);
        assertEquals("1.31.2024", day(host().getDate()));
        // UP moves a month ahead. January 31 becomes February 29, since 2024 is a leap year and
        // February has no 31st. DOWN then moves back to January 29, keeping day 29. FIRE returns
        // to today.
        Ui.game(Canvas.UP);
        assertEquals("2.29.2024", day(host().getDate()));
        Ui.game(Canvas.DOWN);
        assertEquals("1.29.2024", day(host().getDate()));
        Ui.game(Canvas.FIRE);
        assertEquals(day(new Date()), day(host().getDate()));

        Ui.command("change_date");
        // The change-date form holds a DateField as its first item.
        Form form = (Form)Ui.waitFor(Form.class);
        ((DateField)form.get(0)).setDate(date(2025, 3, 1));
        Ui.command("ok");
        Ui.waitFor(MainPanel.class);
        assertEquals("3.1.2025", text(widget(view, "dateField")));
    }

    @Test
    public void qiblaCompassShowsTheDirectionOfThePlace() {
        places();
        // Row 10 of the starting list is London.
        Ui.select(10);
        Ui.waitFor(MainPanel.class);
        Ui.command("qibla_dir");
        CompassCanvas compass = (CompassCanvas)Ui.waitFor(CompassCanvas.class);
        assertEquals("London, England", Ui.field(compass, CompassCanvas.class, "location").toString());
        PrayerCalendar calendar = (PrayerCalendar)Ui.field(compass, CompassCanvas.class, "calendar");
        // The compass must hold a calendar for the chosen place, whose direction text for London
        // reads as asserted.
        assertEquals("119\u00b0 2' E", calendar.getQiblaDirection());
        Ui.command("back");
        Ui.waitFor(MainPanel.class);
        // The star key on the panel must bring back the same compass instance, not build a new
        // one.
        Ui.key(Canvas.KEY_STAR);
        assertSame(compass, Ui.waitFor(CompassCanvas.class));
    }

    @Test
    public void quickEditRefusesAnEmptyLatitudeThenShowsThePlaceWithTheImamChosen() {
        PrayerScreen view = panel();
        Ui.command("quick_edit");
        Form form = (Form)Ui.waitFor(LocationForm.class);
        // An empty latitude is refused with an alert, and the same form stays open so the user can
        // correct it.
        field(form, "latitude").setString("");
        Ui.command("ok");
        assertEquals(Strings.getString("msg_bad_latitude"), Ui.dismiss());
        assertSame(form, Ui.waitFor(LocationForm.class));

        // The lowercase "n" is accepted and shown as "N".
        field(form, "latitude").setString("51 30 n");
        field(form, "longitude").setString("0 7 W");
        field(form, "gmt").setString("0");
        // Choice index 1 of the asr group sets calculation method 2 and checks the panel's
        // shafaiChoice box.
        choice(form, "asr").setSelectedIndex(1, true);
        Ui.command("ok");
        Ui.waitFor(MainPanel.class);
        // A place with no city shows as latitude, longitude and zone.
        assertEquals("51 30 N, 0 7 W, 0", view.getLocation().toString());
        assertEquals("51 30 N", text(widget(view, "latitudeField")));
        assertEquals(2, PrayerTimesView.calendar.getCalcMethod());
        assertTrue(((com.evlalio.alsalah.mobile.CheckBox2)widget(view, "shafaiChoice")).isChecked());
    }

    @Test
    public void placesCanBeSelectedSetAsDefaultAddedEditedDeletedAndTheCurrentAdded() {
        List list = places();
        // An empty store starts with 25 places.
        assertEquals(25, list.size());
        Ui.select(10);
        Ui.waitFor(MainPanel.class);
        assertEquals("London, England", host().getLocation().toString());

        list = places();
        // Row 8 is Paris. set_default changes both the stored default and the place the host
        // shows.
        list.setSelectedIndex(8, true);
        Ui.command("set_default");
        assertEquals("Paris, France", SettingsStore.getInstance().getLocation().toString());
        assertEquals("Paris, France", host().getLocation().toString());

        places();
        Ui.command("new");
        Form form = (Form)Ui.waitFor(LocationForm.class);
        place(form, "Cairo", "Egypt", "30 03 N", "31 15 E", "2");
        Ui.command("ok");
        list = (List)Ui.waitFor(LocationList.class);
        // A new place is added at the end, at index 25.
        assertEquals("Cairo, Egypt", list.getString(25));

        list.setSelectedIndex(25, true);
        Ui.command("edit");
        form = (Form)Ui.waitFor(LocationForm.class);
        assertEquals("30 03 N", field(form, "latitude").getString());
        // Editing keeps the coordinates and adds a region, which the list then shows between city
        // and country.
        field(form, "region").setString("Giza");
        Ui.command("ok");
        list = (List)Ui.waitFor(LocationList.class);
        assertEquals("Cairo, Giza, Egypt", list.getString(25));

        list.setSelectedIndex(25, true);
        // Deletion asks first; yes removes the row and brings back the list with 25 places.
        Ui.command("delete");
        Ui.waitFor(ConfirmDialog.class);
        Ui.command("yes");
        list = (List)Ui.waitFor(LocationList.class);
        assertEquals(25, list.size());
        assertFalse(Ui.rows(list).contains("Cairo, Giza, Egypt"));

        // The place shown is already listed, so add_current only shows an alert.
        Ui.command("add_current");
        assertEquals(Strings.getString("msg_place_exist"), Ui.dismiss());
        Ui.command("back");
        Ui.waitFor(MainPanel.class);
        Ui.command("quick_edit");
        form = (Form)Ui.waitFor(LocationForm.class);
        // Coordinates that no listed place has make add_current open a form filled with them, and
        // saving it appends a row.
        field(form, "latitude").setString("29 59 N");
        field(form, "longitude").setString("31 08 E");
        field(form, "gmt").setString("2");
        Ui.command("ok");
        places();
        Ui.command("add_current");
        form = (Form)Ui.waitFor(LocationForm.class);
        assertEquals("29 59 N", field(form, "latitude").getString());
        field(form, "city").setString("Giza");
        field(form, "country").setString("Egypt");
        Ui.command("ok");
        list = (List)Ui.waitFor(LocationList.class);
        assertEquals("Giza, Egypt", list.getString(25));

        // Once every place is deleted, the commands on the selected place leave the list as it is.
        for (int n = list.size(); n > 0; n--) {
            // Each pass deletes the selected row; looping over the starting size empties the list.
            Ui.command("delete");
            Ui.waitFor(ConfirmDialog.class);
            Ui.command("yes");
            list = (List)Ui.waitFor(LocationList.class);
        }
        assertEquals(0, list.size());
        Ui.command("edit");
        Ui.command("select");
        Ui.command("delete");
        // The same list instance must still be shown after edit, select and delete on an empty
        // list.
        assertSame(list, Ui.waitFor(LocationList.class));
    }

    @Test
    public void placeFormRefusesBadFieldsAndAPlaceAlreadyListedAndStaysOpen() {
        places();
        Ui.command("new");
        Form form = (Form)Ui.waitFor(LocationForm.class);
        // Each row gives latitude, longitude, zone and the key of the alert message expected; zone
        // 13 and an empty zone are both refused.
        String[][] refused = {
            {"abc", "31 15 E", "2", "msg_bad_latitude"},
            {"30 03 N", "", "2", "msg_bad_longitude"},
            {"30 03 N", "31 15 E", "13", "msg_bad_timezone"},
            {"30 03 N", "31 15 E", "", "msg_bad_timezone"},
        };
        for (int i = 0; i < refused.length; i++) {
            place(form, "Cairo", "Egypt", refused[i][0], refused[i][1], refused[i][2]);
            Ui.command("ok");
            assertEquals(Strings.getString(refused[i][3]), Ui.dismiss());
            // After each refusal the same form must still be open, holding what was typed.
            assertSame(form, Ui.waitFor(LocationForm.class));
        }
        // The same city and country in other letter cases count as the listed London, England, so
        // nothing is added and the count stays 25.
        place(form, "london", "ENGLAND", "51 30 N", "0 7 W", "0");
        Ui.command("ok");
        assertEquals(Strings.getString("msg_place_exist"), Ui.dismiss());
        assertSame(form, Ui.waitFor(LocationForm.class));
        assertEquals(25, LocationStore.getInstance().getCount());
    }

    @Test
    public void sortOrdersThePlacesInTheBackgroundWithProgress() {
        places();
        Ui.command("sort");
        Form view = (Form)Ui.waitFor(SortView.class);
        // Item 1 of the sort view is the progress gauge. The first sort command opened this view
        // and the second starts the sort.
        Gauge gauge = (Gauge)view.get(1);
        Ui.command("sort");
        // Polls for up to 10 s, 200 times 50 ms, until the gauge label reads done, then expects
        // the gauge at 100.
        for (int i = 0; i < 200 && !Strings.getString("done").equals(gauge.getLabel()); i++) Ui.sleep(50);
        assertEquals(100, gauge.getValue());
        Ui.command("back");
        List list = (List)Ui.waitFor(LocationList.class);
        // After sorting, Bangkok comes first and Vancouver last of the 25 places.
        assertEquals("Bangkok, Thailand", list.getString(0));
        assertEquals("Vancouver, Canada", list.getString(24));
    }

    @Test
    public void historyListsThePlacesShownNewestFirstAndShowsTheOneSelected() {
        places();
        Ui.command("history");
        Ui.waitFor(HistoryView.class);
        // The history is empty at first; selecting from it returns to the panel and adds no entry.
        Ui.command("select");
        Ui.waitFor(MainPanel.class);
        places();
        Ui.select(10);
        places();
        Ui.select(8);
        places();
        Calendar shown = Calendar.getInstance();
        // Calendar months count from 0, so 11 is December. Fixing the time of the newest entry
        // makes its row text known: day.month.year hours:minutes, a dash, then the city.
        shown.set(2026, 11, 12, 16, 9);
        Navigator.getInstance().getHistory()[0].created = shown.getTime();
        Ui.command("history");
        List history = (List)Ui.waitFor(HistoryView.class);
        // Only the two places picked from the list are recorded, newest first, so Paris is row 0.
        assertEquals(2, history.size());
        assertEquals("12.12.2026 16:09 - Paris", history.getString(0));
        assertTrue(history.getString(1).endsWith(" - London"));
        // Selecting row 1 of the history shows that place again.
        Ui.select(1);
        Ui.waitFor(MainPanel.class);
        assertEquals("London, England", host().getLocation().toString());
    }

    @Test
    public void optionsSetThemeLanguageViewHistoryFullScreenAndTheRest() {
        Ui.command("options");
        Form form = (Form)Ui.waitFor(OptionsScreen.class);
        // Theme index 2 stores "ocean", which also sets the panel colour to 0x000000.
        choice(form, "theme").setSelectedIndex(2, true);
        ChoiceGroup languages = choice(form, "language");
        // The language is found by its shown name, not by index, so the test holds whatever order
        // the choice lists languages in.
        for (int i = 0; i < languages.size(); i++) {
            if (languages.getString(i).equals("Arabic")) languages.setSelectedIndex(i, true);
        }
        choice(form, "asr").setSelectedIndex(1, true);
        // Index 3 of the hijri adjustment choice stores an adjustment of 1.
        choice(form, "hijri_adjust").setSelectedIndex(3, true);
        // Flags 0 to 3 set, in order, 24-hour time, the next Fajr, the last item and full screen,
        // as the assertions below read them back.
        ChoiceGroup flags = choice(form, null);
        flags.setSelectedIndex(0, false);
        flags.setSelectedIndex(1, false);
        flags.setSelectedIndex(2, true);
        flags.setSelectedIndex(3, true);
        choice(form, "view_mode").setSelectedIndex(1, true);
        field(form, "history_size").setString("3");
        Ui.command("ok");

        Ui.waitFor(MainCanvas.class);
        SettingsStore settings = (SettingsStore)SettingsStore.getInstance();
        assertEquals("ocean", settings.getTheme());
        assertEquals(0x000000, Colors.panel);
        assertEquals("ar", settings.getLanguage());
        assertEquals(2, settings.getImam());
        assertEquals(1, settings.getHijriAdjust());
        assertFalse(settings.is24Hour());
        assertFalse(settings.isShowNextFajr());
        assertTrue(settings.isShowLast());
        assertTrue(settings.isFullscreen());
        assertEquals("simple", settings.getViewMode());
        assertEquals(3, settings.getHistoryMax());
        PrayerCalendar calendar = PrayerTimesView.calendar;
        // With 24-hour time off, the afternoon times end with "p".
        assertTrue(calendar.getAsrTime(), calendar.getAsrTime().endsWith("p"));
        assertTrue(calendar.getDhuhrTime(), calendar.getDhuhrTime().endsWith("p"));
        // An Arabic Hijri date puts a letter from U+0600 upward right after a one- or two-digit
        // day and a space, so the test checks position 2 or 3.
        assertTrue(calendar.getHijriDate(), calendar.getHijriDate().charAt(3) >= '\u0600' || calendar.getHijriDate().charAt(2) >= '\u0600');
    }

    @Test
    public void helpListsTheTopicsAndShowsTheirTextAndAboutShowsTheEdition() {
        Ui.command("help");
        List help = (List)Ui.waitFor(HelpView.class);
        assertEquals(Strings.getString("help_times"), help.getString(0));
        // Row 1 is the keys topic, whose text opens in a TextBox titled with that topic.
        Ui.select(1);
        TextBox text = (TextBox)Ui.waitFor(TextBox.class);
        assertEquals(Strings.getString("help_keys"), text.getTitle());
        assertTrue(text.getString().startsWith("On the panel view"));
        Ui.command("back");
        Ui.waitFor(HelpView.class);
        Ui.command("back");
        Ui.waitFor(MainPanel.class);

        Ui.command("about");
        // The about text must name the edition after its first character.
        assertTrue(Ui.dismiss().indexOf("Edition: Standard") > 0);
    }

    @Test
    public void panelWidgetsGoHomeSearchShowOptionsAndAboutComputeAndSwitchImamAndDst() {
        PrayerScreen view = panel();
        PrayerCalendar calendar = PrayerTimesView.calendar;
        String today = row(view, 1);
        // A date away from today, which homeButton must undo, bringing back today's times.
        host().setDate(date(2024, 6, 21));
        tap(widget(view, "homeButton"));
        assertEquals(day(new Date()), day(host().getDate()));
        assertEquals(day(new Date()), text(widget(view, "dateField")));
        assertEquals(today, row(view, 1));

        tap(widget(view, "searchButton"));
        Ui.waitFor(LocationList.class);
        Ui.command("back");
        tap(widget(view, "optionsButton"));
        Ui.waitFor(OptionsScreen.class);
        Ui.command("cancel");
        tap(widget(view, "aboutButton"));
        assertTrue(Ui.dismiss().indexOf("Edition: Standard") > 0);
        tap(widget(view, "latitudeField"));
        Ui.waitFor(LocationForm.class);
        Ui.command("cancel");
        tap(widget(view, "dateField"));
        Ui.waitFor(Form.class);
        Ui.command("cancel");

        Ui.waitFor(MainPanel.class);
        // Row 4 holds Asr; its Hanafi value is kept to compare against.
        String hanafiAsr = row(view, 4);
        // Tapping shafaiChoice changes the calculation method at once, but the rows only change
        // once computeButton is tapped.
        tap(widget(view, "shafaiChoice"));
        assertEquals(2, calendar.getCalcMethod());
        tap(widget(view, "computeButton"));
        // Comparing the texts works as comparing times only while both hours have the same number
        // of digits; the Shafi Asr must come earlier.
        assertTrue(row(view, 4).compareTo(hanafiAsr) < 0);
        tap(widget(view, "hanafiChoice"));
        tap(widget(view, "computeButton"));
        assertEquals(hanafiAsr, row(view, 4));

        Location shown = view.getLocation();
        String fajr = row(view, 1);
        // The toggle replaces the shown Location with a new object whose DST rule is 1 and leaves
        // the old one at 0. After computing, Fajr must come an hour later.
        tap(widget(view, "dstToggle"));
        assertNotSame(shown, view.getLocation());
        assertEquals(0, shown.getDstRule());
        assertEquals(1, view.getLocation().getDstRule());
        tap(widget(view, "computeButton"));
        assertEquals(Integer.parseInt(fajr.substring(0, fajr.indexOf(':'))) + 1,
                     Integer.parseInt(row(view, 1).substring(0, row(view, 1).indexOf(':'))));
    }

    @Test
    public void exitSavesAndTheNextStartShowsTheSamePlaceOptionsAndHistory() {
        places();
        Ui.select(10);
        // London is shown first, then Paris is made the default, so the next start must show the
        // default and not the last place shown.
        places().setSelectedIndex(8, true);
        Ui.command("set_default");
        Ui.command("options");
        Form form = (Form)Ui.waitFor(OptionsScreen.class);
        // Theme index 3 stores "paper", and asr index 1 stores imam 2.
        choice(form, "theme").setSelectedIndex(3, true);
        choice(form, "asr").setSelectedIndex(1, true);
        Ui.command("ok");
        Ui.waitFor(MainPanel.class);
        Ui.command("quit");
        // Exits, then runs nextStart in a new MIDlet on the same record stores; a failure there
        // fails this test.
        Ui.restart("nextStart");
    }

    public void nextStart() {
        PrayerScreen view = panel();
        assertEquals("Paris, France", view.getLocation().toString());
        assertEquals("paper", SettingsStore.getInstance().getTheme());
        assertEquals(2, SettingsStore.getInstance().getImam());
        // History kept across the exit: two entries, with Paris the newest.
        assertEquals(2, ((Midlet)Navigator.getInstance()).getHistory().length);
        assertTrue(((Midlet)Navigator.getInstance()).getHistory()[0].value.toString().equals("Paris, France"));
        assertEquals(25, LocationStore.getInstance().getCount());
    }
}
