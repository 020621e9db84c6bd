/*
 * Paints an optional image at the widget's corner and then one line of text. The text is centred
 * vertically in the bounds and anchored left, centre or right by the alignment code, with padding
 * shifting both image and text. Colours and font come from the Widget fields that callers set.
 */
package com.evlalio.alsalah.mobile;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Text renderer with optional image.
 * 
 */
public class Label extends Widget {
    protected Image      image;
    protected String     text;
    // 0 = centered, 2 = left, 4 = right
    protected int        alignment   = 2;
    protected Point      padding     = NO_PADDING;

    /**
     * One zero padding object is shared by every label; setPadding replaces the reference rather
     * than editing this object.
     */
    private static final Point NO_PADDING = new Point(0, 0, 0, 0);
    
    public Label() {
        setTextColor(Theme.titleColor);
    }
    
    public Label(final String text) {
        this();
        this.text = text;
    }
    
    public Label(final String text, final int x, final int y, final int width, final int height) {
        this();
        this.text = text;
        setBounds(x, y, width, height);
    }
    
    public Label(final Image image, final int x, final int y) {
        this();
        this.image  = image;
        // Needs a non-null image, and the bounds take its exact width and height.
        setBounds(x, y, image.getWidth(), image.getHeight());
    }
    
    /** {@inheritDoc} */
    public void paintContent(final Graphics g) {
        if (image != null) {
            g.drawImage(image, x + padding.top, y + padding.left, Graphics.TOP|Graphics.LEFT);
        }
        
        paintText(g);
    }
    
    protected void paintText(final Graphics g) {
        if (text == null) return;
        
        if (font != null) g.setFont(font);
        // Metrics come from the label's own font when one is set, otherwise from the font the
        // Graphics already holds.
        final Font f = font == null ? g.getFont() : font;
        
        int anchor
        ,   targetX = x + padding.top
        ,   targetY = y + (height - f.getHeight()) / 2 + padding.left + f.getBaselinePosition() + 1;
        
        // Any code other than 0, 2 or 4 falls back to left; centre and right move the anchor point
        // to the middle or the right edge of the bounds.
        switch (alignment) {
        case 0:      anchor = Graphics.HCENTER;
                     targetX += width >> 1;
                     break;
        case 2:      anchor = Graphics.LEFT;
                     break;
        case 4:      anchor = Graphics.RIGHT;
                     targetX += width;
                     break;
        default:     anchor = Graphics.LEFT;
        }

        g.setColor(textColor);
        g.drawString(this.text, targetX, targetY, Graphics.BASELINE | anchor);
    }
    
    public final void setText(final String text) {
        this.text = text;
    }
    
    /**
     * Sets the alignment for the label's text.
     * @param alignment 0 for centered, 2 for left, or 4 for right
     */
    public final void setAlignment(final int alignment) {
        this.alignment = alignment;
    }

    public final void setPadding(final Point padding) {
        this.padding = padding;
    }
}
