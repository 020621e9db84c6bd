package com.evlalio.alsalah.midp2;

import com.evlalio.alsalah.LocationStore;
import com.evlalio.alsalah.Location;
import com.evlalio.alsalah.Strings;
import com.evlalio.alsalah.midp.BaseListScreen;
import com.evlalio.alsalah.midp.Navigator;

import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

/**
 * Picks locations from the list of existing locations.
 */
public final class LocationPickerList extends BaseListScreen implements CommandListener {

	/**
	 * Receives the OK command only when at least one location is selected.
	 */
	private CommandListener listener;
	private LocationStore locations;

	public LocationPickerList(final CommandListener listener) {
		super(Strings.getString("locations"), List.MULTIPLE);

		this.listener = listener;
		locations = com.evlalio.alsalah.mobile.LocationStore.getInstance();
		// Rows are appended in store order, so row i corresponds to store location i.
		fillLocations();

		//OK
		addCommand(new Command(Strings.getString("ok"), Command.OK, 1));

		//Cancel
		addCommand(new Command(Strings.getString("cancel"), Command.CANCEL, 1));

		setCommandListener(this);
	}

	private void fillLocations() {
		// ShareMenu builds a new picker each time a share is chosen, so the store count is the
		// same as when the list was filled and rows and locations line up.
		for (int i = 0; i < locations.getCount(); i++) {
			append(locations.getLocation(i).formatWithRegion(), null);
		}
	}

	/**
	 * Returns an array wit all the selected locations.
	 *
	 * @return the selected locations.
	 */
	public final Location[] getSelectedLocations() {
		Vector sel = new Vector();

		for (int i = 0; i < locations.getCount(); i++) {
			if (isSelected(i)) {
				sel.addElement(locations.getLocation(i));
			}
		}

		// Returns an empty array, never null, when nothing is selected.
		Location[] array = new Location[sel.size()];

		if (array.length != 0) {
			sel.copyInto(array);
		}

		return array;
	}

	/**
	 * Returns <code>true</code> if there is at least one location selected.
	 *
	 * @return <code>true</code> if there is at least one location selected.
	 */
	public final boolean hasSelection() {

		for (int i = 0; i < locations.getCount(); i++) {
			if (isSelected(i)) {
				return true;
			}
		}

		return false;
	}

	public final void commandAction(final Command command, final Displayable d) {

		// OK is forwarded only with a listener present; with no listener it does nothing.
		if (command.getCommandType() == Command.OK && listener != null) {

			if (hasSelection()) {
				listener.commandAction(command, d);
			} else {
				Navigator.show(new Alert(Strings.getString("stop"), Strings.getString("msg_no_sel"), null, AlertType.WARNING));
			}

		} else if (command.getCommandType() == Command.BACK || command.getCommandType() == Command.CANCEL) {
			Navigator.back();
		}
	}
}
