/*
 * Supplies the menu controller whose detail view is a ToggleCanvas; create stores each new
 * controller in the inherited static instance field, replacing the previous one.
 */
package com.evlalio.alsalah.midp2;

import com.evlalio.alsalah.midp.CompassCanvas;
import com.evlalio.alsalah.midp.MenuController;
import com.evlalio.alsalah.midp.PrayerController;

public final class DefaultMainPanel extends MenuController {

	static MenuController create(PrayerController controller) {
   		instance = new DefaultMainPanel(controller);
        return instance;
	}

    private DefaultMainPanel(PrayerController controller) {
        super(controller);
    }

	protected final CompassCanvas createDetail() {
		return new ToggleCanvas();
	}

}
