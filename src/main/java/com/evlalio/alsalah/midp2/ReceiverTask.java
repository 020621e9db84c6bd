package com.evlalio.alsalah.midp2;

import com.evlalio.alsalah.LocationStore;
import com.evlalio.alsalah.Strings;
import com.evlalio.alsalah.midp.Navigator;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;

/**
 * Form that waits on a worker thread for places sent from another phone and saves them into the
 * location store.
 */
public abstract class ReceiverTask extends NetworkForm {

	protected ReceiverTask(String title) {
		super(title);
	}

	/**
	 * Called by the navigator once the form is shown: the waiting starts.
	 */
	public final void cancel() {
		startWaiting();
	}

	public abstract void startWaiting();

	/**
	 * Saves the received places that the store does not hold yet. Null means that receiving
	 * failed, which the status tells; other text that holds no places is refused.
	 */
	protected final void onReceived(String packet) {
		// Unlike a lookup, a failed or empty packet also replaces the places held before.
		places = parsePayload(packet);
		if (places == null || places.length == 0) {
			// Null is a failure the status has already told, so only text that parses to no places
			// gets an alert.
			if (packet != null) {
				Navigator.show(new Alert(Strings.getString("error"), Strings.getString("msg_not_place"), null, AlertType.ERROR));
			}
			return;
		}
		LocationStore store = com.evlalio.alsalah.mobile.LocationStore.getInstance();
		for (int i = 0; i < places.length; i++) {
			// Places already stored are skipped, so receiving the same packet twice adds nothing.
			if (store.findLocation(places[i]) == null) store.saveLocation(places[i]);
		}
	}
}
