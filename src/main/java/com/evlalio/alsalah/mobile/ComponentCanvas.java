/*
 * Canvas holding an ordered list of Widgets. It paints the background, then each widget in
 * insertion order, then an optional border. A pointer press records the topmost widget under the
 * point. A release notifies that widget only when the same widget lies under the release point, so
 * a click needs the press and release to land on one widget.
 */
package com.evlalio.alsalah.mobile;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * A canvas derived class which has a list of components using the 
 * <link>Component</link> model. A canvas understands components which
 * might have their own event listeners.
 */
public class ComponentCanvas extends Canvas
{
    /**
     * Insertion order is paint order, so later widgets draw on top, and hit testing walks it in
     * reverse.
     */
    Vector components = new Vector();
    private Widget pressedComponent;    

    protected int foreground, background;
    protected boolean showBorder;
      
    public ComponentCanvas() { }
        
    public void paint(Graphics g)
    {
        paintBackground(g);
        paintComponents(g);
        if (showBorder)
            paintBorder(g);
    }
    
    public void paintComponents(Graphics g)
    {
        // The foreground color is set once before the widgets paint, and each widget may change
        // it.
        g.setColor(foreground);
        for (int i=0; i < components.size(); i++)
            ((Widget)components.elementAt(i)).paint(g);
    }
    
    protected final void paintBackground(Graphics g)
    {
        g.setColor(background);
        g.fillRect(0, 0, getWidth(), getHeight());
    }
    
    protected final void paintBorder(Graphics g)
    {
        // The border is drawn in the foreground color, so it shows against the filled background.
        g.setColor(foreground);        
        g.drawRect(0, 0, getWidth(), getHeight());
    }
    
    public final void addComponent(Widget c)
    {
        components.addElement(c);
    }
    
    public final void clearComponents()
    {
        components.removeAllElements();
    }
    
    public final int getComponentCount()
    {
        return components.size();
    }
    
    public final void setBackground(int color)
    {
        background = color;
    }
    
    private Widget componentAt(int x, int y)            
    {
        // Searching from the end picks the last-added widget, the one painted on top, where
        // widgets overlap.
        for (int i = getComponentCount()-1; i >= 0; i--) {
            Widget c = (Widget)components.elementAt(i);
            if (c.contains(x, y))
                return c;
        }
        return null;
    }
    
    protected void pointerPressed(int x, int y)
    {
       pressedComponent = componentAt(x, y);
    }
    
    protected void pointerReleased(int x, int y)
    {
        if (pressedComponent != null) {
            Widget c = componentAt(x, y);
            if (pressedComponent == c)
                c.notifyListener();
            // Cleared on every release, so a release with no matching press does nothing.
            pressedComponent = null;
        }
    }
}
