package com.evlalio.alsalah.midp2;

import com.evlalio.alsalah.Location;
import com.evlalio.alsalah.LocationStore;
import com.evlalio.alsalah.Strings;
import com.evlalio.alsalah.midp.Navigator;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;

/**
 * Form that looks places up on a worker thread, lists the places found and adds the chosen one
 * to the location store.
 */
public abstract class LookupForm extends NetworkForm implements ItemCommandListener {

	private ChoiceGroup resultChoice;
	/**
	 * Default command of the result list, so selecting a row and pressing fire adds that place;
	 * commandAction tells it apart by identity.
	 */
	private final Command addCommand = new Command(Strings.getString("add"), Command.ITEM, 2);

	protected LookupForm(String title) {
		super(title);
	}

	/**
	 * Reads the stream to its end.
	 */
	protected final byte[] readAll(DataInputStream in) throws IOException {
		// Copies in chunks of up to 256 bytes until read returns -1, then closes the stream, so
		// the caller must not read it again.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buff = new byte[256];
		for (int n; (n = in.read(buff)) != -1;) {
			out.write(buff, 0, n);
		}
		in.close();
		return out.toByteArray();
	}

	/**
	 * Lists the places of the answer, which is a payload as PayloadForm makes it. Null means the
	 * lookup failed, which the status tells; an answer without places says that nothing matched.
	 */
	protected final void onResult(String result) {
		// A failed lookup keeps the places listed before, with the array the list was made from.
		Location[] found = parsePayload(result);
		if (found == null) return;
		// Rows and places must stay the same length and order, because commandAction reads places
		// at the selected row's index.
		places = found;
		if (resultChoice == null) {
			// The list is made and appended once, on the first answer that parses; later answers
			// refill it.
			resultChoice = new ChoiceGroup(Strings.getString("results"), Choice.EXCLUSIVE);
			resultChoice.setDefaultCommand(addCommand);
			resultChoice.setItemCommandListener(this);
			append(resultChoice);
		}
		// Cleared before refilling, so an empty answer also removes the rows of the previous one.
		resultChoice.deleteAll();
		for (int i = 0; i < places.length; i++) {
			resultChoice.append(places[i].formatWithRegion(), null);
		}
		if (places.length == 0) {
			Navigator.show(new Alert(Strings.getString("search"), Strings.getString("msg_no_match"), null, AlertType.INFO));
		}
	}

	/**
	 * Add saves the selected place, unless the store holds it already.
	 */
	public void commandAction(Command c, Item item) {
		// The index is -1 when the list has no rows. resultChoice is set here because addCommand
		// is only ever attached to it.
		if (c == addCommand && resultChoice.getSelectedIndex() >= 0) {
			Location loc = places[resultChoice.getSelectedIndex()];
			LocationStore store = com.evlalio.alsalah.mobile.LocationStore.getInstance();
			// A non-null find means the place is stored already, so it is not saved twice.
			if (store.findLocation(loc) != null) {
				Navigator.show(new Alert(Strings.getString("error"), Strings.getString("msg_place_exist"), null, AlertType.ERROR));
				return;
			}
			store.saveLocation(loc);
			setStatus(PlaceholderFormatter.formatLocalized("msg_place_added", loc.formatWithRegion()));
		}
	}
}
