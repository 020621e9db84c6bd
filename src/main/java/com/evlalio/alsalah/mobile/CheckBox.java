/*
 * Draws a checkbox as a rectangle in the theme link colour and adds a two-stroke tick inside it
 * when checked; both constructors pass their arguments straight to CheckBox2.
 */
package com.evlalio.alsalah.mobile;

import javax.microedition.lcdui.Graphics;

/**
 * Checkbox implementation for the MIDP UI.
 *
 */
public final class CheckBox extends CheckBox2 {

    public CheckBox() {
        super();
    }

    public CheckBox(final String text, final int x, final int y, final int w, final int h) {
        super(text, x, y, w, h);
    }

    /** {@inheritDoc} */
    protected final void drawBox(final Graphics g
                                ,final int x
                                ,final int y
                                ,final int w
                                ,final int h) {

        // draw the box
        g.setColor(Theme.linkColor);
        g.drawRect(x, y, w, h);

        // draw the checkmark
        if (checked) {
            // h2 is one pixel below the vertical middle and m is the horizontal middle, so for
            // x=y=0 and w=h=10 the tick runs from (2,6) to (4,8) and then up to (8,3).
            final int h2 = y + (h >> 1) + 1
                     ,  m  = x + (w >> 1);
            g.drawLine(x+2, h2, m-1,        y+h-2);
            g.drawLine(m-1, y+h-2, (x+w)-2, y+3);
        }
    }
}
