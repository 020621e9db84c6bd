package com.evlalio.alsalah.midp;

import com.evlalio.alsalah.CalendarFactory;
import com.evlalio.alsalah.DstRules;
import com.evlalio.alsalah.Location;
import com.evlalio.alsalah.PrayerCalendar;
import com.evlalio.alsalah.Strings;
import com.evlalio.alsalah.mobile.SettingsStore;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;

/**
 * Place editor. The full form edits every field of a place; the quick form edits only the
 * coordinates, time zone and DST rule, gives a place without a name, and adds the Hanafi/Shafi
 * choice.
 */
public final class LocationForm extends BaseForm implements CommandListener {

    /**
     * May be null. OK then closes the form after the checks, without handing the place on.
     */
    private LocationCallback listener;
    private TextField cityField, regionField, countryField;
    private TextField latitudeField, longitudeField, timezoneField;
    private ChoiceGroup dstChoice;
    private ChoiceGroup imamChoice;

    public LocationForm() {
        this(false);
    }

    public LocationForm(boolean quick) {
        super(Strings.getString(quick ? "quick_edit" : "place"));

        if (!quick) {
            // Created only in the full form. The three are always made together, so a null
            // cityField means all are null.
            append(cityField = new TextField(Strings.getString("city"), "", 40, TextField.ANY));
            append(regionField = new TextField(Strings.getString("region"), "", 40, TextField.ANY));
            append(countryField = new TextField(Strings.getString("country"), "", 40, TextField.ANY));
        }
        // ANY, not NUMERIC, because a coordinate holds letters and spaces, as in "21 25 N".
        append(latitudeField = new TextField(Strings.getString("latitude"), "", 12, TextField.ANY));
        append(longitudeField = new TextField(Strings.getString("longitude"), "", 12, TextField.ANY));
        append(timezoneField = new TextField(Strings.getString("gmt"), "", 6, TextField.ANY));
        // The edition sets the choice type: exclusive buttons, or a pop-up where MIDP 2 has one.
        dstChoice = new ChoiceGroup(Strings.getString("dst"),
                ((Integer)Navigator.getSetting("dstchoice")).intValue(), DstRules.getRegionNames(), null);
        append(dstChoice);
        if (quick) {
            imamChoice = new ChoiceGroup(Strings.getString("asr"), Choice.EXCLUSIVE,
                    new String[] {Strings.getString("hanafi"), Strings.getString("shafai")}, null);
            append(imamChoice);
            // This reads the imam once here. Call syncImamChoice again before reshowing if the
            // setting may have changed.
            syncImamChoice();
        }

        addCommand(new Command(Strings.getString("ok"), Command.OK, 1));
        addCommand(new Command(Strings.getString("cancel"), Command.CANCEL, 1));
        setCommandListener(this);
    }

    public final void setListener(LocationCallback listener) {
        this.listener = listener;
    }

    /**
     * Fills the fields from the place; the place itself is not changed.
     */
    public final void setPlace(Location loc) {
        if (cityField != null) {
            cityField.setString(loc.getCity());
            regionField.setString(loc.getRegion());
            countryField.setString(loc.getCountry());
        }
        latitudeField.setString(loc.getLatitude());
        longitudeField.setString(loc.getLongitude());
        timezoneField.setString(loc.getTimezone());
        // A rule index past the end of the list keeps the current selection.
        if (loc.getDstRule() < dstChoice.size())
            dstChoice.setSelectedIndex(loc.getDstRule(), true);
    }

    /**
     * Selects the imam of the settings: 1 is Hanafi, any other Shafi.
     */
    public final void syncImamChoice() {
        if (imamChoice != null)
            imamChoice.setSelectedIndex(SettingsStore.getInstance().getImam() == 1 ? 0 : 1, true);
    }

    /**
     * Only for the quick form. In the full form imamChoice is null and this throws
     * NullPointerException.
     */
    public final boolean isHanafi() {
        return imamChoice.getSelectedIndex() == 0;
    }

    /**
     * Returns the key of the message for the first field the calendar refuses, or null.
     */
    private String check(String latitude, String longitude, String timezone) {
        PrayerCalendar calendar = CalendarFactory.getCalendar();
        // Empty text is refused before the calendar is asked. An empty time zone is left to
        // isValidOffset.
        if (latitude.length() == 0 || !calendar.isValidLatitude(latitude)) return "msg_bad_latitude";
        if (longitude.length() == 0 || !calendar.isValidLongitude(longitude)) return "msg_bad_longitude";
        if (!calendar.isValidOffset(timezone)) return "msg_bad_timezone";
        return null;
    }

    /**
     * OK checks the fields and hands the place to the listener; the form stays open when a field
     * is refused or the listener returns false.
     */
    public final void commandAction(Command c, Displayable d) {
        if (c.getCommandType() == Command.OK) {
            // Trimmed and upper-cased, so "21 25 n" is checked and stored as "21 25 N".
            String latitude = latitudeField.getString().trim().toUpperCase();
            String longitude = longitudeField.getString().trim().toUpperCase();
            String timezone = timezoneField.getString().trim();
            String error = check(latitude, longitude, timezone);
            if (error != null) {
                Navigator.show(new Alert(Strings.getString("error"), Strings.getString(error), null, AlertType.ERROR));
                return;
            }

            // A new object on every OK, so a place given to setPlace is never modified.
            Location loc = new Location();
            if (cityField != null) {
                loc.setCity(cityField.getString().trim());
                loc.setRegion(regionField.getString().trim());
                loc.setCountry(countryField.getString().trim());
            }
            loc.setLatitude(latitude);
            loc.setLongitude(longitude);
            loc.setTimezone(timezone);
            loc.setDstRule(dstChoice.getSelectedIndex());
            if (listener != null && !listener.accept(this, loc)) return;
        }
        // Cancel and an accepted OK both close the form.
        Navigator.back();
    }
}
