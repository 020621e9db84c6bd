package com.evlalio.alsalah.mobile;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import com.evlalio.alsalah.midp.PrayerScreen;

/**
 * Baseclass of all custom VIEW implementations.
 * 
 *
 */
public class Widget {
    protected int         x
    ,                     y
    ,                     width
    ,                     height
    ,                     fillColor
    ,                     textColor
    ,                     borderColor;
    protected Font        font;
    protected boolean     borderVisible
    ,                     fillVisible;
    protected PrayerScreen listener;

    /**
     * Paints this view.
     *
     * @param g The <code>Graphics</code> to paint on.
     **/
    public final void paint(final Graphics g) {
        // The colour is saved so a background fill does not leave the fill colour in place for the
        // content.
        final int color = g.getColor();
        if (fillVisible) fillBackground(g);
        g.setColor(color);
        // Content is painted after the fill and before the border, so the border is drawn on top
        // of it.
        paintContent(g);
        if (borderVisible) drawBorder(g);
    }

    /**
     * Paints the this view's content.
     *
     * @param g The <code>Graphics</code> to paint on.
     **/
	protected void paintContent(final Graphics g) {
	    // Have subclasses override this rather than paint()
	}

    /**
     * Fills the background of this view.
     *
     * @param g The <code>Graphics</code> to paint on.
     **/
	protected final void fillBackground(final Graphics g) {
		g.setColor(fillColor);
		g.fillRect(x, y, width, height);
	}

    /**
     * Draws the border of this view.
     *
     * @param g The <code>Graphics</code> to paint on.
     **/
	protected final void drawBorder(final Graphics g) {
		g.setColor(borderColor);
		// drawRect covers width+1 by height+1 pixels, one more each way than the area tested by
		// contains.
		g.drawRect(x, y, width, height);
	}

    /**
     * Sets the boundaries of this view.
     *
	 * @param x      The x-coordinate on screen.
	 * @param y      The y-coordinate on screen.
	 * @param width  The width of the view.
	 * @param height The height of the view.
     **/
	public final void setBounds(final int x, final int y, final int width, final int height) {
	    this.x      = x;
	    this.y      = y;
	    this.width  = width;
	    this.height = height;
	}

	public final void setBorderVisible(final boolean visible) {
		borderVisible = visible;
	}

	public final boolean contains(final int x, final int y) {
		// Bounds are half-open: x itself is inside, but x+width is not.
		return (x >= this.x && x < this.x + width && y >= this.y && y < this.y + height);
	}

	public final int getY() {
		return y;
	}

	public final int getX() {
		return x;
	}

	public final int getWidth() {
		return width;
	}

	/**
	 * Returns the height field.
	 */
	public final int getHeight() {
		return height;
	}

	public final int getTextColor() {
		return textColor;
	}

	public final void setFillColor(final int color) {
		fillColor = color;
	}

	public final void setFillVisible(final boolean visible) {
		fillVisible = visible;
	}

    public final void setTextColor(final int color) {
		this.textColor = color;
	}

	public final void setFont(final Font font) {
		this.font = font;
	}

	public final void setBorderColor(final int color) {
		borderColor = color;
	}

	public final void setListener(final PrayerScreen listener) {
		this.listener = listener;
	}

	protected final void notifyListener() {
	    // Does nothing when no listener is set.
	    if (listener != null) listener.handleSelect(this);
	}
}
