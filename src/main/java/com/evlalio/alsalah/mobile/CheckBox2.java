package com.evlalio.alsalah.mobile;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * CheckBox styled component.
 */
public class CheckBox2 extends Label
{
    /** A flag representing the checked state. */
    protected boolean checked;
    
    /** 
     * Constructs a CheckBox with an undefined size and no content. 
     */
    public CheckBox2()
    {    
    }

    /** 
     * Constructs a CheckBox which has a size. 
     */
    public CheckBox2(String text, int x, int y, int w, int h)
    {    
        super(text, x, y, w, h);
    }
    
    /**
     * Sets the boolean state of this CheckBox.
     * @param checked flag indicating the State.
     */
    public final void setChecked(boolean checked)
    {
        this.checked = checked; 
    }
    
    /**
     * Returns the boolean state of this CheckBox.
     * @return true if CheckBox is checked; otherwise false.
     */
    public final boolean isChecked()
    {
        return checked;
    }
     
    /**
     * Paints this component on a graphics instance.
     * @param g the graphics instance on which the component is painted on.
     */
    public final void paintContent(Graphics g)
    {
        if (this.font != null)
            g.setFont(this.font);
        
        Font f = this.font != null ? this.font : g.getFont(); 
        int fH = f.getHeight();
        
        // The box is two pixels smaller than the font height. Example: a 14 px font gives a 12 px
        // box.
        int size = fH - 2;  
        // padding.top is added to x and padding.left to y, swapped from their names; keep that in
        // mind when changing padding.
        int bX = x + padding.top + 1;
        int bY = y + (height - fH) / 2 + padding.left;
       
        // draw box then check mark if it's checked 
        drawBox(g, bX, bY + 1, size, size);

        // The text starts 2 px right of the box, and so follows the box when padding moves it.
        int textX = bX + size + 2, 
            textY = bY + f.getBaselinePosition() + 1;
        drawLabel(g, textX, textY);        
    }
    
    /**
     * Draw a square box at the specified position with the specified size.
     * @param g the graphics context on which the box is drawn on.
     * @param x the x coordinate of the left upper corner.
     * @param y the y coordinate of the left upper corner.
     * @param w the width of the square box.
     * @param h the height of the square box.
     */
    protected void drawBox(Graphics g, int x, int y, int w, int h)
    {
        g.setColor(Theme.linkColor);
        g.drawRoundRect(x, y, w, h, 10, 10);
        if (checked)
            g.fillRoundRect(x+2, y+2, w-3, h-3, 10, 10);
    }

    /**
     * Draws the text content for this element at the 
     * specified position coordinate.
     * @param g the graphics object associated with this element. 
     * @param x the x coordinate of the first character to start drawing from.
     * @param y the y coordinate of the absolute baseline of the text.
     */
    protected final void drawLabel(Graphics g, int x, int y)
    {
        if (text == null)
            return;

        g.setColor(textColor);
        g.drawString(this.text, x, y, Graphics.LEFT | Graphics.BASELINE);
    }

}
