/*
 * Main display that toggles fullscreen with the pound key and keeps the choice in the shared
 * settings. The fullscreen field caches the last mode applied, so showNotify re-initialises the
 * canvas through Navigator only when another screen has changed the setting. sizeChanged rebuilds
 * the layout for new dimensions.
 */
package com.evlalio.alsalah.midp2;

import com.evlalio.alsalah.AppSettings;
import com.evlalio.alsalah.Location;
import com.evlalio.alsalah.mobile.SettingsStore;
import com.evlalio.alsalah.midp.MainPanel;
import com.evlalio.alsalah.midp.Navigator;

/**
 * The main display.
 */
public final class MainScreen extends MainPanel {

	/**
	 * Reference to the application settings.
	 */
	private AppSettings app;

	/**
	 * Used for updating screen only when the flag changes.
	 */
	private boolean fullscreen;

	public MainScreen() {
		this(SettingsStore.getInstance().getLocation());
	}

	public MainScreen(final Location location) {
		super(location);
		app = SettingsStore.getInstance();
		fullscreen = app.isFullscreen();
	}

	protected final void showNotify() {
		if (fullscreen != app.isFullscreen()) {
			Navigator.getInstance().initCanvas(this);
			fullscreen = app.isFullscreen();
		}

		super.showNotify();
	}

	protected final void keyPressed(final int keyCode) {
		if (keyCode == KEY_POUND) {
			// The assignment flips the cached flag and saves it in one step, so cache and setting
			// stay equal before initCanvas re-applies the mode.
			app.setFullscreen(fullscreen = !fullscreen);
			Navigator.getInstance().initCanvas(this);
		} else {
			super.keyPressed(keyCode);
		}
	}

	protected final void sizeChanged(final int width, final int height) {
		// Repeated notifications with the same size do no work.
		if (this.width != width || this.height != height) {
			this.width = width;
			this.height = height;
			clearComponents();

			content.setSize(this, width, height);
			repaint();

			// Runs after resizing, handing the content its current location again.
			content.setLocation(content.getLocation());
		}
	}
}
