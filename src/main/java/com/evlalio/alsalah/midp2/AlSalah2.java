/*
 * Configures the Pro edition: its own settings table, canvases set to full screen according to the
 * preferences, MainScreen as main panel, DefaultMainPanel as menu and SharingScreen as locations
 * screen.
 */
package com.evlalio.alsalah.midp2;

import com.evlalio.alsalah.Cancellable;
import com.evlalio.alsalah.Location;
import com.evlalio.alsalah.midp.MainPanel;
import com.evlalio.alsalah.midp.Midlet;
import com.evlalio.alsalah.midp.Navigator;
import com.evlalio.alsalah.midp.PrayerController;

import javax.microedition.lcdui.Canvas;

public class AlSalah2 extends Midlet {

    public AlSalah2() throws InstantiationException {
    }

	/**
	 * Runs from the Navigator constructor in place of the base initSettings, so the base values
	 * are not put by that call.
	 */
	protected final void initSettings() {
        Navigator.settings.put("edition", "Pro");
		Navigator.settings.put("basic", Boolean.FALSE);
		Navigator.settings.put("fullscreen", Boolean.TRUE);
		Navigator.settings.put("dstchoice", new Integer(4));
		// True when the profiles property contains "MIDP-2", as with "MIDP-2.0"; "MIDP-1.0" gives
		// false.
		Navigator.settings.put("midp2", System.getProperty("microedition.profiles").indexOf("MIDP-2") >= 0 ? Boolean.TRUE : Boolean.FALSE);
	}

	public final void initCanvas(Canvas canvas) {
		// Full-screen mode follows the preferences, so initPreferences must have run first.
		canvas.setFullScreenMode(Navigator.preferences.isFullscreen());
	}

	protected final MainPanel createMainPanel(Location model) {
		return new MainScreen(model);
	}

	public final void attachMenu(PrayerController controller) {
		DefaultMainPanel.create(controller);
	}

    public final Cancellable getLocationsScreen() {
    	// This edition uses SharingScreen as its locations screen.
    	if (locationsScreen == null) {
    		locationsScreen = new SharingScreen();
    	}
		return locationsScreen;
	}

}
