/*
 * A Label that can also draw a short extra value, in the theme's small font, in its top-right
 * corner.
 */
package com.evlalio.alsalah.midp;

import com.evlalio.alsalah.mobile.Label;
import com.evlalio.alsalah.mobile.Theme;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

final class SideLabel extends Label {

    private String value;

    SideLabel() { }

    public final void setValue(String value) {
        if (value != this.value) this.value = value;
    }

    /**
     * Positive offsets get a plus sign: 3 gives "+3", 0 gives "0" and -2 gives "-2".
     */
    public final void setOffset(int offset) {
        setValue((offset > 0 ? "+" : "") + offset);
    }

    public final void paintText(Graphics g) {
        super.paintText(g);
        if (value == null) return;
        Font orgFont = g.getFont();
        g.setFont(Theme.smallFont);
        g.setColor(getTextColor());
        // The value ends one pixel inside the right edge.
        int xPoint = x+width-1;
        g.drawString(value, xPoint, y+1, Graphics.TOP|Graphics.RIGHT);
        g.setFont(orgFont);
    }
}
