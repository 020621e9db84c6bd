/*
 * Builds the text payload once, at construction, from an array of locations; subclasses send it
 * from run().
 */
package com.evlalio.alsalah.midp2;

import javax.microedition.lcdui.CommandListener;

import com.evlalio.alsalah.Location;

/**
 * Form whose payload is the joined text of the given locations.
 */
public abstract class PayloadForm
		extends NetworkForm
		implements Runnable, CommandListener {

	protected String payload;


	protected PayloadForm(String name, Location[] items) {
		super(name);
		payload = "@AlSalah:" + joinItems(items);
	}

	/**
	 * Appends each location followed by ';' and removes the trailing separator; an empty array
	 * gives "".
	 */
	public static String joinItems(Location[] locs) {
		StringBuffer buff = new StringBuffer();
		Location loc;
		for (int i = 0; i < locs.length; i++) {
			loc = locs[i];
			loc.appendTo(buff).append(";");
		}
		if (buff.length() > 0) {
			buff.deleteCharAt(buff.length() - 1);
		}
		return buff.toString();
	}

	public abstract void run();

}
