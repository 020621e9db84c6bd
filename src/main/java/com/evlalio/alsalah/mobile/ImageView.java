/*
 * Shows a fixed image through Label, sized to the image, with a filled background and a border.
 */
package com.evlalio.alsalah.mobile;

import javax.microedition.lcdui.Image;

/**
 * Static image display widget.
 * 
 *
 */
public final class ImageView extends Label {
	public ImageView() {
		super();
		applyDefaults();
	}
	
	public ImageView(final Image image, final int x, final int y) {
		super(image, x, y);
		applyDefaults();
	}
	
	/**
	 * Runs after the parent constructor, so its text colour replaces the title colour that Label
	 * set.
	 */
	private void applyDefaults() {
		setFillColor(Theme.accentColor);
		setTextColor(Theme.disabledColor);
		setFillVisible(true);
		setBorderVisible(true);
		setBorderColor(Theme.linkColor);
	}
}
