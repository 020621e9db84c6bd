package com.evlalio.alsalah.midp2;

import com.evlalio.alsalah.Strings;
import com.evlalio.alsalah.midp.BaseListScreen;
import com.evlalio.alsalah.midp.LocationList;
import com.evlalio.alsalah.midp.Navigator;

import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

/**
 * The Locations screen where the user manages current locations
 * and initiates location sharing including by Bluetooth and Infrared.
 */
public final class SharingScreen extends LocationList {

	/**
	 * Created lazily on first use and reused afterwards, so a menu keeps its state between visits.
	 */
	private Command shareCommand;
	private ShareMenu shareMenu;
	private NewMenu newMenu;

	protected final void addExtraCommands() {
		// Command ids come from a shared counter, so the order of these calls sets the order the
		// commands appear in.
		addCommand(shareCommand = new Command(Strings.getString("share"), Command.SCREEN, nextCommandId++));
		addCommand(sortCommand = new Command(Strings.getString("sort"), Command.SCREEN, nextCommandId++));
		addCommand(historyCommand = new Command(Strings.getString("history"), Command.SCREEN, nextCommandId++));
	}

	public final void commandAction(Command cmd, Displayable d) {
		if (cmd == shareCommand) {

			// The share menu is built once; its options reflect permissions as they were when it
			// was first opened.
			if (shareMenu == null) {
				shareMenu = new ShareMenu(this);
			}

			Navigator.showScreen(shareMenu);
		} else {
			super.commandAction(cmd, d);
		}
	}

	/**
	 * Replaces the inherited new-location action with a menu of sources; the plain manual path
	 * stays reachable through NewMenu.
	 */
	protected final void newLocation() {

		if (newMenu == null) {
			newMenu = new NewMenu(this);
		}

		Navigator.showScreen(newMenu);
	}

	//
	//    S H A R E   O P T I O N   L I S T
	//

	/**
	 * Base class for option menus.
	 */
	abstract class ShareOptionList extends BaseListScreen implements CommandListener {

		/**
		 * Holds option ids in the same order as the list rows, so a selected index maps straight
		 * to its id.
		 */
		protected Vector options;
		protected AlSalah2 midlet;

		public ShareOptionList(final String title) {
			super(title, List.IMPLICIT);

			options = new Vector(5);
			midlet = (AlSalah2)Navigator.getInstance();

			//back
			addCommand(new Command(Strings.getString("back"), Command.BACK, 0));

			//select
			addCommand(new Command(Strings.getString("select"), Command.SCREEN, 1));

			setCommandListener(this);
		}

		/**
		 * Appends the row and its id together; adding one without the other would shift every
		 * later index.
		 */
		protected final void addOption(final String name, final Integer id) {
			append(Strings.getString(name), null);
			options.addElement(id);
		}

		/**
		 * Only back and cancel are handled here; subclasses handle selection before delegating.
		 */
		public void commandAction(final Command command, final Displayable displayable) {
			if (command.getCommandType() == Command.BACK || command.getCommandType() == Command.CANCEL) {
				Navigator.back();
			}
		}
	}

	//
	//    S H A R E   M E N U
	//

	/**
	 * Pop-up menu for share options invoked from share command.
	 */
	final class ShareMenu extends ShareOptionList {

		/**
		 * The identifier of the selected option.
		 */
		private Integer selectedId;

		/**
		 * The locations picker.
		 */
		private LocationPickerList locationPicker;

		public ShareMenu(final SharingScreen owner) {
			super(Strings.getString("share"));

			// An option is shown only when the permission check returns non-zero, so an empty menu
			// is possible if every check returns zero.
			if (midlet.checkPermission("javax.microedition.io.Connector.bluetooth.client") != 0) {
				addOption("bluetooth", getBluetoothId());
			}
			if (midlet.checkPermission("javax.microedition.io.Connector.obex.client") != 0) {
				addOption("infrared", getInfraredId());
			}
			if (midlet.checkPermission("javax.wireless.messaging.sms.send") != 0) {
				addOption("sms", getSmsId());
			}
		}

		public final void commandAction(final Command command, final Displayable displayable) {

			// The selected id is remembered here because the picker's OK arrives later as a
			// separate command.
			if (command == SELECT_COMMAND || command.getCommandType() == Command.SCREEN) {
				selectedId = (Integer)options.elementAt(getSelectedIndex());

				// A new picker each time, so its rows are the places as they are now.
				locationPicker = new LocationPickerList(this);

				Navigator.showScreen(locationPicker);
			} else if (displayable == locationPicker && command.getCommandType() == Command.OK) {
				// Re-checks the selection even though the picker already guards OK, because this
				// branch can be reached on its own.
				if (!locationPicker.hasSelection()) {
					Navigator.show(new Alert(Strings.getString("stop"), Strings.getString("msg_no_sel"), null, AlertType.WARNING));
					return;
				}

				handleSelection(selectedId.intValue());
			} else {
				super.commandAction(command, displayable);
			}
		}

		//
		//    H E L P E R   M E T H O D S
		//

		private void handleSelection(final int selectedId) {
			// Cases must match the id constants below; any other id is silently ignored.
			switch (selectedId) {
			  case 2:
				  startBluetoothSend();
				  break;
			  case 3:
				  startInfraredSend();
				  break;
			  case 4:
				  startSmsSend();
				  break;
			}
		}

		/**
		 * Starts the bluetooth sender task.
		 */
		private void startBluetoothSend() {
			Navigator.showScreen(new BluetoothSender(locationPicker.getSelectedLocations()));
		}

		private void startSmsSend() {
			Navigator.showScreen(new SmsForm(locationPicker.getSelectedLocations()));
		}

		/**
		 * Starts the infrared sender task.
		 */
		private void startInfraredSend() {
			Navigator.showScreen(new InfraredSender(locationPicker.getSelectedLocations()));
		}
	}

	//
	//    N E W   M E N U
	//

	/**
	 * Pop-up menu for new options invoked from new command.
	 */
	final class NewMenu extends ShareOptionList {

		private final SharingScreen owner;

		public NewMenu(final SharingScreen owner) {
			super(Strings.getString("new"));

			this.owner = owner;

			// Manual entry and add-current are always offered; the others depend on permissions.
			addOption("manual", getManualId());
			if (midlet.checkPermission("javax.microedition.io.Connector.http") != 0) {
				addOption("internet", getInternetId());
			}
			if (midlet.checkPermission("javax.microedition.io.Connector.bluetooth.server") != 0) {
				addOption("bluetooth", getBluetoothId());
			}
			if (midlet.checkPermission("javax.microedition.io.Connector.obex.server") != 0) {
				addOption("infrared", getInfraredId());
			}
			if (midlet.checkPermission("javax.wireless.messaging.sms.receive") != 0) {
				addOption("sms", getSmsId());
			}
			addOption("add_current", getAddCurrentId());
		}

		public final void commandAction(final Command command, final Displayable displayable) {
			if (command == SELECT_COMMAND || command.getCommandType() == Command.SCREEN) {

				Integer id = (Integer)options.elementAt(getSelectedIndex());
				handleSelection(id.intValue());

			} else {
				super.commandAction(command, displayable);
			}
		}

		private void handleSelection(final int selectedId) {
			switch (selectedId) {
			  // Calls the LocationList version directly; calling newLocation() would reopen this
			  // menu.
			  case 0:
				  // the inherited behaviour, not this screen's menu override
				  SharingScreen.super.newLocation();
				  break;
			  case 1:
				  Navigator.showScreen(new PlaceSearchForm());
				  break;
			  case 2:
				  startBluetoothReceive();
				  break;
			  case 3:
				  startInfraredReceive();
				  break;
			  case 4:
				  startSmsReceive();
				  break;
			  case 5:
				  owner.addCurrentLocation();
				  break;
			}
		}

		/**
		 * Starts the bluetooth receiver task.
		 */
		private void startBluetoothReceive() {
			Navigator.showScreen(new BluetoothReceiver());
		}

		private void startSmsReceive() {
			Navigator.showScreen(new SmsReceiver());
		}

		/**
		 * Starts the infrared receiver task.
		 */
		private void startInfraredReceive() {
			Navigator.showScreen(new InfraredReceiver());
		}
	}

	//
	//   P R I V A T E   C H O I C E   I D S
	//

	/**
	 * Manual.
	 */
	private static final Integer manualId = new Integer(0);

	/**
	 * Internet.
	 */
	private static final Integer internetId = new Integer(1);

	/**
	 * Bluetooth.
	 */
	private static final Integer bluetoothId = new Integer(2);

	/**
	 * Infrared.
	 */
	private static final Integer infraredId = new Integer(3);

	/**
	 * SMS.
	 */
	private static final Integer smsId = new Integer(4);

	/**
	 * Add current.
	 */
	private static final Integer addCurrentId = new Integer(5);

	/**
	 * Package-level accessors expose the shared Integer instances that both menus store in their
	 * option lists.
	 */
	static Integer getManualId() {
		return manualId;
	}

	static Integer getInternetId() {
		return internetId;
	}

	static Integer getBluetoothId() {
		return bluetoothId;
	}

	static Integer getInfraredId() {
		return infraredId;
	}

	static Integer getSmsId() {
		return smsId;
	}

	static Integer getAddCurrentId() {
		return addCurrentId;
	}
}
