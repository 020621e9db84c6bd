/*
 * Paints one line of text, inset two pixels from the left and centred vertically, over a filled
 * background with a border, using theme colours set at construction.
 */
package com.evlalio.alsalah.mobile;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Single-line text display box.
 * 
 *
 */
public final class TextBox2 extends Widget {
	private String text = "";

	public TextBox2() {
		setBorderVisible(true);
		setTextColor(Theme.warningColor);
		setFillColor(Theme.successColor);
		setBorderColor(Theme.selectedColor);
		setFillVisible(true);
	}
	
	public TextBox2(final int x, final int y, final int w, final int h) {
		this();
		setBounds(x, y, w, h);
	}
	
	public final void setText(final String text) {
		this.text = text;
	}

	/** {@inheritDoc} */
	public final void paintContent(final Graphics g) {
		// Null text leaves only the background and border; the font is applied to g only when one
		// was set.
		if (text != null){
	        if (font != null) g.setFont(font);
			g.setColor(textColor);
            final Font f = font == null ? g.getFont() : font;
			g.drawString(text, x + 2, y + (height - f.getHeight()) / 2 + f.getBaselinePosition() + 1, Graphics.BASELINE | Graphics.LEFT);
		}
	}
}
