/*
 * Shows the stored places as a list and lets the user pick one for the prayer view, make it the
 * default, or add, edit or delete one. Rows are filled lazily: stale starts true, markStale can
 * only set it, and isFinished rebuilds the rows from the store when it is set. Row i is place i of
 * the store, so each command that acts on a place reads getSelectedIndex and asks the store for
 * that index. New, edited and current places go through the shared LocationForm, which reports
 * back through accept with this list as its listener.
 */
package com.evlalio.alsalah.midp;

import com.evlalio.alsalah.Cancellable;
import com.evlalio.alsalah.Location;
import com.evlalio.alsalah.LocationStore;
import com.evlalio.alsalah.Strings;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

public class LocationList extends BaseListScreen implements CommandListener, LocationCallback {
    /**
     * Starts true so the first isFinished call loads the rows.
     */
    private boolean stale = true;
    private LocationStore locations;
    /**
     * The place the editor is working on; accept copies the edited values into it, so it is set
     * before the form is shown each time.
     */
    private Location selected;
    private Cancellable historyView;
    /**
     * Built on the first delete and reused for later deletes.
     */
    private ConfirmDialog deleteDialog;

    protected Command backCommand;
    protected Command selectCommand;
    protected Command setDefaultCommand;
    protected Command newCommand;
    protected Command editCommand;
    protected Command deleteCommand;
    protected Command addCurrentCommand;
    protected Command sortCommand;
    protected Command historyCommand;
    protected Command yesCommand;
    /**
     * Running priority for each command built here and in addExtraCommands, so commands keep the
     * order in which they were created.
     */
    protected int nextCommandId;

    public LocationList() {
        super(Strings.getString("locations"), List.IMPLICIT);
        nextCommandId = 0;
        backCommand = new Command(Strings.getString("back"), Command.BACK, nextCommandId++);
        selectCommand = new Command(Strings.getString("select"), Command.SCREEN, nextCommandId++);
        setDefaultCommand = new Command(Strings.getString("set_default"), Command.SCREEN, nextCommandId++);
        newCommand = new Command(Strings.getString("new"), Command.SCREEN, nextCommandId++);
        editCommand = new Command(Strings.getString("edit"), Command.SCREEN, nextCommandId++);
        deleteCommand = new Command(Strings.getString("delete"), Command.SCREEN, nextCommandId++);
        addCurrentCommand = new Command(Strings.getString("add_current"), Command.SCREEN, nextCommandId++);

        addCommand(backCommand);
        addCommand(selectCommand);
        addCommand(setDefaultCommand);
        addCommand(newCommand);
        addCommand(editCommand);
        addCommand(deleteCommand);

        // Runs inside the constructor after the six base commands are added, so an override
        // already sees those command fields and nextCommandId.
        addExtraCommands();
        setCommandListener(this);
    }

    protected void addExtraCommands() {
        addCommand(addCurrentCommand);

        // In basic mode sortCommand and historyCommand stay null; commandAction compares commands
        // by identity, so a null field never matches a real command.
        if (!Navigator.getBooleanSetting("basic")) {
            sortCommand = new Command(Strings.getString("sort"), Command.SCREEN, nextCommandId++);

            addCommand(sortCommand);
            historyCommand = new Command(Strings.getString("history"), Command.SCREEN, nextCommandId++);
            addCommand(historyCommand);
        }
    }

    public void commandAction(Command command, Displayable displayable) {
        // An empty list has no row selected (-1): the commands that act on the selected place do
        // nothing then.
        if (getSelectedIndex() < 0 && (command == List.SELECT_COMMAND || command == selectCommand
                || command == setDefaultCommand || command == editCommand || command == deleteCommand)) {
            return;
        }
        if ((command == List.SELECT_COMMAND) || (command == selectCommand) || (command == setDefaultCommand)) {
            PrayerController host = MenuController.getInstance().getHost();
            // Rows follow the store's order, so the selected row index is also the store index.
            Location loc = locations.getLocation(getSelectedIndex());
            host.setLocation(loc);
            // Only setDefaultCommand writes the place to the preferences; plain selection changes
            // just the shown place.
            if (command == setDefaultCommand) Navigator.preferences.setLocation(loc);
            Navigator.back();
        }
        else if (command.getCommandType() == Command.BACK || command.getCommandType() == Command.CANCEL) {
            Navigator.back();
        }
        else if (command == newCommand) {
            newLocation();
        }
        else if (command == editCommand) {
            int index = getSelectedIndex();
            LocationForm le = (LocationForm)Navigator.getInstance().getLocationForm();
            selected = locations.getLocation(index);
            le.setPlace(selected);
            le.setListener(this);
            Navigator.showScreen(le);
        }
        else if (command == deleteCommand) {
            // yesCommand has ITEM type, so the dialog forwards it to this listener, which handles
            // it in the yesCommand branch below before the dialog goes back.
            if (deleteDialog == null) {
                yesCommand = new Command(Strings.getString("yes"), Command.ITEM, 1);

                deleteDialog = new ConfirmDialog(
                    Strings.getString("delete"), Strings.getString("msg_delete_place"), this, yesCommand, 1
                );
            }

            Navigator.showScreen(deleteDialog);
        }
        else if (command == yesCommand) {
            // Removes the place at the row still selected; this branch does not rebuild the rows
            // itself, that happens in reload once stale is set.
            locations.removeLocation(getSelectedIndex());
        }
        else if (command == addCurrentCommand) {
            addCurrentLocation();
        }
        else if (command == sortCommand) {
            try {
                // SortView is loaded by name at run time; if loading or the cast fails, the error
                // is printed and this list stays shown.
                Navigator.showScreen((Cancellable)Class.forName("com.evlalio.alsalah.midp.SortView").newInstance());
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
        else if (command == historyCommand && getHistoryView() != null) {
            // getHistoryView is checked first, so a failed load leaves the screen stack untouched.
            Navigator.popScreen();
            Navigator.showScreen(historyView);
        }
    }

    protected void newLocation() {
        LocationForm le = (LocationForm)Navigator.getInstance().getLocationForm();
        selected = new Location();
        le.setPlace(selected);
        le.setListener(this);
        Navigator.showScreen(le);
    }

    final protected void addCurrentLocation() {
        PrayerController host = MenuController.getInstance().getHost();
        Location loc = host.getLocation();

        // A location that is already saved is refused here with the "place exists" message.
        // Nothing is put into the editor.
        if (loc.isSaved()) {
            Alert alert = new Alert(Strings.getString("error"), Strings.getString("msg_place_exist"), null, AlertType.ERROR);
            Navigator.show(alert);
            return;
        }

        LocationForm le = (LocationForm)Navigator.getInstance().getLocationForm();
        selected = loc;
        le.setPlace(loc);
        le.setListener(this);
        Navigator.showScreen(le);
    }

    private Cancellable getHistoryView() {
        // Created once by name and cached; if loading fails the field stays null, so the next call
        // tries again and the history command does nothing meanwhile.
        if (historyView == null) {
            try {
                historyView = (Cancellable)Class.forName("com.evlalio.alsalah.midp.HistoryView").newInstance();
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }

        return historyView;
    }

    /**
     * Copies the edited values into the selected location. It returns false, and keeps the editor
     * open, when a matching entry is already in the store. A selected location that is already
     * saved is marked dirty instead, so the store rewrites it.
     */
    public final boolean accept(LocationForm le, Location loc) {
        selected.copyFrom(loc);
        if (!selected.isSaved()) {
            // The edited values were already copied into selected above, so a refusal here leaves
            // selected changed in memory though not saved.
            Location other = locations.findLocation(selected);
            if (other != null) {
                Alert alert = new Alert(Strings.getString("error"), Strings.getString("msg_place_exist"), null, AlertType.ERROR);
                Navigator.show(alert);
                return false;
            }
            locations.saveLocation(selected);
        }
        else {
            locations.markDirtyIfSaved(selected);
        }

        return true;
    }

    public final void markStale(boolean stale) {
        // Passing false is ignored; only reload clears the flag.
        if (stale) this.stale = stale;
    }

    public final void clearList() {
        // Deleting from the last row down keeps the indices of the rows still to delete valid.
        for (int i=size()-1; i>=0; i--)
            delete(i);
    }

    private void reload() {
        clearList();

        if (locations == null) {
            // The store is fetched, and this list registered as its listener, only on the first
            // reload.
            locations = com.evlalio.alsalah.mobile.LocationStore.getInstance();
            locations.setListener(this);
        }

        for (int i=0; i<locations.getCount(); i++)
            append(locations.getLocation(i).formatWithRegion(), null);

        stale = false;
    }

    public final boolean isFinished() {
        // Always returns true; when stale it first rebuilds the rows from the store.
        if (stale) reload();

        return true;
    }
}
