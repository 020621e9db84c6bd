/*
 * Base form for screens that do network work on a worker thread, started by startWorker and
 * implemented by subclasses in run. Status text from the worker is posted through StatusUpdater to
 * the event thread, where the StringItem is changed. Back or cancel, and the isRunning call
 * Navigator makes when leaving the screen, both go through stopWorker, which closes the open
 * connection and interrupts the worker. parsePayload turns a shared place list into Locations.
 */
package com.evlalio.alsalah.midp2;

import com.evlalio.alsalah.Location;
import com.evlalio.alsalah.Strings;
import com.evlalio.alsalah.midp.BaseForm;
import com.evlalio.alsalah.midp.Navigator;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.io.Connection;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.StringItem;

public abstract class NetworkForm extends BaseForm implements CommandListener, Runnable {

	protected StringItem statusItem;
	protected Location[] places;

	protected Command backCommand = new Command(Strings.getString("back"), Command.CANCEL, 1);
	protected Thread worker;
	protected Connection connection;

	private StatusUpdater statusUpdater;

	// posts status text to the UI thread
	private static final class StatusUpdater implements Runnable {
		/**
		 * One updater is reused, so if two posts arrive before the event thread runs it, both runs
		 * show the later text.
		 */
		private String text;
		private final NetworkForm owner;

		private StatusUpdater(NetworkForm owner) {
			this.owner = owner;
		}

		public final void post(String text) {
			this.text = text;
			Navigator.getDisplay().callSerially(this);
		}

		public final void run() {
			owner.setStatus(text);
		}
	}

    protected NetworkForm(String title) {
        super(title);
    }

	/**
	 * Subclass constructors call this after super; addStatusItem, and any override of it, runs
	 * inside buildContent.
	 */
	protected final void init() {
		addCommand(backCommand);

		buildContent();
		setCommandListener(this);
	}

	protected void buildContent() {
		addStatusItem();
	}

	public final boolean isRunning() {
		stopWorker();
		return true;
	}

	protected void addStatusItem() {
		append(statusItem = new StringItem("",""));
	}

	protected final void setStatus(String status) {
		statusItem.setText(status);
	}

	protected final synchronized void updateStatus(String status) {
		if (statusUpdater == null) {
			statusUpdater = new StatusUpdater(this);
		}
   		statusUpdater.post(status);
	}

	protected final void startWorker() {
    	worker = new Thread(this);
		worker.start();
	}

	/**
	 * Closing the connection first makes a read blocked in the worker fail; clearing worker lets
	 * the old thread see through its currentThread check that it is no longer the worker.
	 */
	protected void stopWorker() {
       if (connection != null) {
           try {
               connection.close();
           }
           catch (IOException e) {
                e.printStackTrace();
           }
           finally {
	           connection = null;
	       }
       }
        if (worker != null) {
          	worker.interrupt();
        	worker = null;
        }
	}

	public void commandAction(Command c, Displayable s) {
        if (c.getCommandType() == Command.CANCEL || c.getCommandType() == Command.BACK) {
			stopWorker();
			Navigator.back();
	    }
	}

	/**
	 * Reads a payload as PayloadForm makes it: "@AlSalah:" and the serialized places joined by
	 * ';'. Returns null for null or for text without that prefix.
	 */
	protected static Location[] parsePayload(String payload) {
		if (payload == null || !payload.startsWith("@AlSalah:")) return null;
		Vector items = new Vector();
		// With the prefix then "x;y", Location.parse gets "x" and "y"; a trailing ';' adds
		// nothing, and the prefix alone gives an empty array, not null.
		for (int start = "@AlSalah:".length(), end; start < payload.length(); start = end + 1) {
			end = payload.indexOf(';', start);
			if (end < 0) end = payload.length();
			items.addElement(Location.parse(payload.substring(start, end)));
		}
		Location[] locs = new Location[items.size()];
		items.copyInto(locs);
		return locs;
	}

	public abstract void run();

}
