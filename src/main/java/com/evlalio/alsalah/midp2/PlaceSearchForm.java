/*
 * Looks up a place by name over HTTP. The text field and the search image both trigger the search
 * command; while a search runs, stop replaces it as their default command. run, on the worker
 * thread, opens the connection, reads the whole body, hands the text to onResult and posts the
 * status, and on failure passes null instead.
 */
package com.evlalio.alsalah.midp2;

import com.evlalio.alsalah.Strings;
import com.evlalio.alsalah.midp.ImageLoader;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.TextField;

public final class PlaceSearchForm extends LookupForm {

	private TextField searchField;
	private ImageItem searchImage;
	private String placeName;

	private Command searchCommand = new Command(Strings.getString("search"), Command.ITEM, 1);
	private Command stopCommand = new Command(Strings.getString("stop"), Command.ITEM, 1);

	public PlaceSearchForm() {
		super(Strings.getString("internet"));
		init();
	}

	protected final void addStatusItem() {

		searchField = new TextField("", "", 25, TextField.ANY);
		searchField.setLayout(Item.LAYOUT_2 | Item.LAYOUT_EXPAND | Item.LAYOUT_NEWLINE_AFTER);
		searchField.setDefaultCommand(searchCommand);
		searchField.setItemCommandListener(this);
		append(searchField);

		super.addStatusItem();

		// statusItem exists only after super.addStatusItem, so its layout is set here.
		statusItem.setLayout(Item.LAYOUT_2 | Item.LAYOUT_EXPAND);

		searchImage = new ImageItem("", ImageLoader.loadImage("search.png"), ImageItem.LAYOUT_CENTER, ">", Item.PLAIN);
		searchImage.setLayout(Item.LAYOUT_2 | Item.LAYOUT_SHRINK | Item.LAYOUT_NEWLINE_AFTER | Item.LAYOUT_RIGHT);
		searchImage.setDefaultCommand(searchCommand);
		searchImage.setItemCommandListener(this);
		append(searchImage);
	}

	/**
	 * The new default is set before the old command is removed, so each item keeps a command
	 * throughout.
	 */
	private void switchCommands(Command newDefault, Command oldDefault) {
		searchField.setDefaultCommand(newDefault);
		searchImage.setDefaultCommand(newDefault);

		searchField.removeCommand(oldDefault);
		searchImage.removeCommand(oldDefault);
	}

	public final void commandAction(Command c, Item b) {
		if (c == searchCommand) {
			placeName = searchField.getString();
			// Names under three non-blank characters are ignored with no message; " ab " trims to
			// 2 and starts nothing.
			if (placeName.trim().length() < 3) return;
			setStatus(Strings.getString("connecting"));

			switchCommands(stopCommand, searchCommand);

			startWorker();
		}
		else if (c == stopCommand) {
			switchCommands(searchCommand, stopCommand);
			// The worker's finally then sees worker as null and restores the commands again, which
			// changes nothing.
			stopWorker();
		}
		else {
			super.commandAction(c, b);
		}
	}

	// builds the lookup URL, with spaces in the place name encoded as %20
	private String getUrl() {
		StringBuffer buff = new StringBuffer("http://prayer-lookup.example/lookup?place=");

		// Example: "San Jose" becomes San%20Jose; each space splits the name, and the tail after
		// the last space is appended after the loop.
		int s = placeName.indexOf(" ");
		if (s >= 0) {
			int b = 0;
			while (s != -1) {
                buff.append(placeName.substring(b, s));
				buff.append("%20");
				b = s + 1;
				s = placeName.indexOf(" ", b);
			}
			buff.append(placeName.substring(b, placeName.length()));
		}
		else {
			buff.append(placeName);
		}
        return buff.toString();
	}

	public final void run() {
		HttpConnection connection = null;
		DataInputStream in = null;
		try {
			connection = (HttpConnection)Connector.open(getUrl());
			// Published in the inherited field, so stopWorker can close it and unblock the reads.
			this.connection = connection;

			// the worker may have been stopped or replaced meanwhile
			if (Thread.currentThread() != worker) return;
			updateStatus(Strings.getString("receiving"));

	        int len;
			byte[] buff;

	        // getLength is -1 when the size is unknown, and then readAll reads to the end;
	        // otherwise readFully fills an array of the exact size.
	        if ((len = (int)connection.getLength()) != -1) {
	        	buff = new byte[len];
	           	in = new DataInputStream(connection.openInputStream());

            	in.readFully(buff);
	        }
	        else {
	            buff = readAll(new DataInputStream(connection.openInputStream()));
	        }

	        // A search stopped or replaced meanwhile gets the failed status and its text is
	        // dropped.
	        if (Thread.currentThread() == worker) {
	        	onResult(new String(buff));
	        	updateStatus(Strings.getString("done"));
	        }
	        else {
	        	updateStatus(Strings.getString("failed"));
	        }
		}
		catch (IOException e) {
			updateStatus(Strings.getString("error"));
			onResult(null);
		}
		catch (Exception e) {
			updateStatus(Strings.getString("failed"));
			onResult(null);
		}
        finally {
 	        try {
	        	// Close failures are ignored; this finally also runs after the early return above.
	        	if (in != null) in.close();

				if (connection != null) {
					connection.close();
				}
			}
			catch (IOException e) {
			}
            // The search command is restored however run ends, unless a newer search has started
            // meanwhile: the commands and the worker field are then that search's.
            if (worker == null || worker == Thread.currentThread()) {
                switchCommands(searchCommand, stopCommand);
                worker = null;
            }
		}
	}
}
