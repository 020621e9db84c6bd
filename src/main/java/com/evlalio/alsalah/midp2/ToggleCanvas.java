/*
 * Compass canvas that toggles fullscreen on the fire action or the pound key, saving the choice in
 * SettingsStore. showNotify re-initialises the canvas when the stored setting differs from the
 * cached toggled flag, for example after MainScreen changed it.
 */
package com.evlalio.alsalah.midp2;

import com.evlalio.alsalah.mobile.SettingsStore;
import com.evlalio.alsalah.midp.CompassCanvas;
import com.evlalio.alsalah.midp.Navigator;

import javax.microedition.lcdui.Canvas;

public final class ToggleCanvas extends CompassCanvas {

	/**
	 * Last fullscreen mode applied to this canvas.
	 */
	private boolean toggled;

	public ToggleCanvas() {
		this.toggled = SettingsStore.getInstance().isFullscreen();
	}

	protected final void showNotify() {
		if (toggled != SettingsStore.getInstance().isFullscreen()) {
			Navigator.getInstance().initCanvas(this);
			toggled = SettingsStore.getInstance().isFullscreen();
		}
	}

	protected final void keyPressed(int keyCode) {
		if (getGameAction(keyCode) == FIRE || keyCode == Canvas.KEY_POUND) {
			SettingsStore.getInstance().setFullscreen(toggled = !toggled);
			Navigator.getInstance().initCanvas(this);
		} else {
			super.keyPressed(keyCode);
		}
	}

	protected final void sizeChanged(int width, int height) {
		// Skips resizing when the size is unchanged.
		if (this.width != width || this.height != height) {
			setSize(width, height);
			repaint();
		}
	}
}
