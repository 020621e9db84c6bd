/*
 * Hosts the prayer-times display. A PrayerTimesScreen renderer is sized to this canvas and passed
 * with it to a PrayerController, which gets the location and flags and is attached to the
 * Navigator menu. paint clears the screen, then hands drawing to the renderer. The Cancellable
 * methods report not running and not finished, and cancel does nothing.
 */
package com.evlalio.alsalah.midp;

import com.evlalio.alsalah.Cancellable;
import com.evlalio.alsalah.Location;
import com.evlalio.alsalah.mobile.SettingsStore;
import com.evlalio.alsalah.mobile.Theme;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class MainCanvas extends Canvas implements Cancellable { 
				
	private PrayerTimesView renderer = new PrayerTimesScreen();
	
	public MainCanvas() {
		// The no-argument constructor shows the location kept in the settings store.
		this(SettingsStore.getInstance().getLocation());
	}
	
	public MainCanvas(Location p_location) {
		renderer.setSize(this, getWidth(), getHeight());
		
		PrayerController controller = new PrayerController(this, renderer);
		controller.setLocation(p_location);
		// The first flag is true only when both sides exceed 128 pixels and the "basic" setting is
		// off, so a 128x160 screen gets false.
		controller.setFlags(
				getWidth() > 128 && getHeight() > 128 && !Navigator.getBooleanSetting("basic"),
				false);
		
		Navigator.getInstance().attachMenu(controller);
	}
	
	public final void paint(Graphics g) {
		g.setColor(Theme.shadowColor);
		g.fillRect(0, 0, getWidth(), getHeight());
		renderer.paint(g);
	}
	
	public final boolean isRunning() {
		return false;
	}

	public final boolean isFinished() {
		return false;
	}

	public final void cancel() {
	}
	
}
