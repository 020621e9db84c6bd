package com.evlalio.alsalah.midp;

import com.evlalio.alsalah.Cancellable;
import com.evlalio.alsalah.Strings;

import java.util.Date;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.DateField;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;

/**
 * This class represents the controller for the <i>menu</i> of the application.
 * This controller works with a UI that uses text-based commands.
 *
 */
public class MenuController implements CommandListener {

    /** The host controller for this UI */
    private final PrayerController host;

    private DateForm dateForm;

    /** The detail screen that shows the qibla direction */
    private CompassCanvas detailScreen;

    /**
     * This is loaded on first use by its class name, so the help view is needed only when asked
     * for.
     */
    private Cancellable helpScreen;

    /**
     * This replaces the shared instance that getInstance returns. It must be called before any
     * screen dispatches an action.
     */
    static MenuController create(PrayerController host) {
        instance = new MenuController(host);
        return instance;
    }

    protected static MenuController instance;

    public static MenuController getInstance() {
        return instance;
    }

    /**
     * Constructs this controller with the specified host controller.
     *
     * @param host the host controller for this UI
     */
    protected MenuController(PrayerController host) {
        this.host = host;

        Displayable canvas = host.getCanvas();
        canvas.addCommand(new Command(Strings.getString("quit"), Command.EXIT, 0));
        // Each command's priority is also its action code: commandAction hands getPriority to
        // dispatchAction, so priorities must stay unique and match the cases below.
        if (hasMenu()) canvas.addCommand(new Command(Strings.getString("menu"), Command.SCREEN, 1));
        canvas.addCommand(new Command(Strings.getString("locations"), Command.SCREEN, 2));
        canvas.addCommand(new Command(Strings.getString("quick_edit"), Command.SCREEN, 3));
        canvas.addCommand(new Command(Strings.getString("change_date"), Command.SCREEN, 4));
        canvas.addCommand(new Command(Strings.getString("qibla_dir"), Command.SCREEN, 5));
        canvas.addCommand(new Command(Strings.getString("set_default"), Command.SCREEN, 6));
        canvas.addCommand(new Command(Strings.getString("options"), Command.SCREEN, 7));
        if (!Navigator.getBooleanSetting("basic"))
            canvas.addCommand(new Command(Strings.getString("help"), Command.SCREEN, 8));
        canvas.addCommand(new Command(Strings.getString("about"), Command.SCREEN, 9));
        canvas.setCommandListener(this);
    }

    protected static boolean hasMenu() {
        return false;
    }

    public void commandAction(Command cmd, Displayable d) {
        // Commands are told apart only by priority, not by label or type.
        dispatchAction(cmd.getPriority());
    }

    /** Performs the action bound to the given command priority. */
    public final void dispatchAction(int action) {
        switch (action) {
            case 0: // quit
                Navigator.quit();
                break;
            case 2: // locations
                Navigator.showScreen(Navigator.getInstance().getLocationsScreen());
                break;
            case 3: // quick edit
                LocationForm form = host.getEditor();
                form.setPlace(host.getLocation());
                Navigator.showScreen(form);
                break;
            case 4: // change date
                if (dateForm == null) {
                    dateForm = new DateForm(host);
                }
                dateForm.setDate(host.getDate());
                // Both quick-pick boxes are cleared, so choosing either one fires a state change
                // again the next time the form is shown.
                dateForm.todayChoice.setSelectedIndex(0, false);
                dateForm.tomorrowChoice.setSelectedIndex(0, false);
                Navigator.show(dateForm);
                break;
            case 5: // qibla direction
                showDetail();
                break;
            case 6: // set default
                Navigator.preferences.setLocation(host.getLocation());
                break;
            case 7: // options
                Navigator.showScreen(Navigator.getInstance().getSettingsScreen());
                break;
            case 8: // help
                if (helpScreen == null) {
                    try {
                        helpScreen = (Cancellable) Class.forName("com.evlalio.alsalah.midp.HelpView").newInstance();
                    }
                    catch (Exception x) {
                        x.printStackTrace();
                    }
                }
                Navigator.showScreen(helpScreen);
                break;
            case 9: // about
                host.showAbout();
                break;
            default:
                break;
        }
    }

    public final void showDetail() {
        if (detailScreen == null) {
            detailScreen = createDetail();
        }
        detailScreen.setLocation(host.getLocation());
        Navigator.show(detailScreen);
    }

    public final PrayerController getHost() {
        return host;
    }

    /**
     * This is a factory that subclasses can override; it is called once and the result is reused.
     */
    protected CompassCanvas createDetail() { return new CompassCanvas(); }

    /**
     * This class represents the screen for selecting a date. The Date Screen
     * is used to specify a single date, or quick access date such as today
     * or tomorrow.
     */
    private static final class DateForm extends Form implements ItemStateListener, CommandListener {

        /** The host controller for this UI */
        PrayerController host;

        /** Datefield containing the date input */
        DateField  dateField = new DateField("", DateField.DATE);
        /** Choice option for today */
        ChoiceGroup todayChoice = new ChoiceGroup(null, Choice.MULTIPLE,
                                                   new String[] {Strings.getString("today")}, null);
        /** Choice option for tomorrow */
        ChoiceGroup tomorrowChoice = new ChoiceGroup(null, Choice.MULTIPLE,
                                                      new String[] {Strings.getString("tomorrow")}, null);

        /** Constructs this screen for the specified host controller. */
        public DateForm(PrayerController host) {
            super(Strings.getString("date"));
            this.host = host;
            append(dateField);
            append(todayChoice);
            append(tomorrowChoice);
            addCommand(new Command(Strings.getString("ok"),     Command.OK,     1));
            addCommand(new Command(Strings.getString("cancel"), Command.CANCEL, 1));
            setItemStateListener(this);
            setCommandListener(this);
        }

        /** Sets the date input field on this screen. */
        public final void setDate(Date date) {
            dateField.setDate(date);
        }

        /** Responds to menu commands. */
        public final void commandAction(Command cmd, Displayable d) {
            if (cmd.getCommandType() == Command.OK) {
                // Only OK applies the date; every command then goes back.
                host.setDate(dateField.getDate());
            }
            Navigator.back();
        }

        /** Responds to item events. */
        public final void itemStateChanged(Item item) {
            // Editing the date field waits for OK; only the today or tomorrow boxes apply a date
            // at once and close the form.
            if (item == dateField) return;
            if (item == todayChoice) {
                host.setDate(new Date());
            }
            else if (item == tomorrowChoice) {
                host.setDate(PrayerController.nextDay(null));
            }
            Navigator.back();
        }
    }
}
