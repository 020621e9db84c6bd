/*
 * Runs the program either as an applet or standalone through main, showing one view at a time in a
 * BorderLayout. main builds a centred frame and a splash window, creates the single AlSalah
 * instance and calls init, lays the frame out, then hides the splash. Views are created by
 * reflection from each PageId's class and cached by class, so showView swaps the same instances
 * back and forth instead of rebuilding them. showView returns null until the constructor has set
 * the static instance, and exit saves settings, flushes storage and stops sounds before ending the
 * JVM.
 */
package com.evlalio.alsalah.awt;

import com.evlalio.alsalah.Platform;
import com.evlalio.alsalah.Screen;
import com.evlalio.alsalah.Settings;
import com.evlalio.alsalah.SettingsFactory;
import com.evlalio.alsalah.Tracker;
import com.evlalio.alsalah.View;
import com.evlalio.alsalah.se.Sounds;
import com.evlalio.alsalah.se.Storage;

import java.applet.Applet;
import java.awt.AWTError;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.Label;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.HashMap;
import java.util.Map;

final public class AlSalah extends Applet {
    /**
     * Only main sets this to false, so it stays true when the class runs as an applet.
     */
    private static boolean starting = true;

    private static Settings settings = SettingsFactory.create();
    private static Window splash;
    private static Frame frame;
    private static Label splashLabel;
    private static Dimension screenSize;

    /**
     * Holds one view per view class, filled lazily by loadView and emptied by clearViews.
     */
    private static Map viewCache = new HashMap();

    private View currentView;

    private static AlSalah instance;

    /**
     * A second construction throws AWTError, because the static accessors all work through this
     * one instance.
     */
    public AlSalah() {
	if (instance != null)
	    throw new AWTError("Only one instance of " + this.getClass() + " allowed.");
	else
	    instance = this;
    }

    private void initLayout() {
        setLayout(new BorderLayout());
	// Showing MAIN first makes the controller the current view before init asks it for pages.
	showView(PageId.MAIN);
    }

    public void init() {
	Theme.apply();

	setBackground(Theme.background);

	initLayout();

	// The returned page is discarded; the call makes sure the controller is showing and has been
	// asked for the START page before start runs.
	getPage(PageId.START);
	Screen screen = settings.isLarge() ? settings.getLargeScreen() : settings.getSmallScreen();
	getController().start(screen);
    }

    public static Frame               getFrame()   { return frame; }
    public static Controller          getController()      { return (Controller)loadView(PageId.MAIN); }
    public static Navigator     getNavigator()        { return (Navigator)loadView(PageId.NAVIGATOR); }
    public static PageView            getPage(PageId pageId) {
        	Controller controller = getController();
		// Pages live inside the controller, so any other current view is swapped out first.
		if (instance.currentView != controller)
		     showView(PageId.MAIN);
		return controller.pageFor(pageId);
    }

    /**
     * Resets the controller view.
     */
    public static void resetController() {
        getController().reset();
    }

    public static View showView(PageId pageId) {
	if (instance == null) return null;

	AlSalah comp = instance;
	View view;
	if (instance.currentView != null) {
	    // beforeHide runs before loading, so it is also called when loading yields null or the
	    // same view, and in those cases nothing is removed.
	    instance.currentView.beforeHide();
	    if ((view = loadView(pageId)) == null)
		return null;
	    else if (view == instance.currentView)
            return view;
	    view.beforeShow();
	    comp.remove((Component)instance.currentView);
	    comp.repaint();
	} else
	    view = loadView(pageId);

	// The new view is added and validated before the old view gets viewHidden and the new one
	// viewShown, so both callbacks see the finished layout.
	View beforeView = instance.currentView;
	instance.currentView = view;
	comp.add((Component)view);
	comp.validate();
	if (beforeView != null)
	    beforeView.viewHidden();
	view.viewShown();
	return view;
    }

    protected static View loadView(PageId pageId) {
	if (pageId == null)
	    return null;

	// Returns null for a null PageId, a PageId without a class, or a failed newInstance, which
	// needs an accessible no-argument constructor.
	Class cls = pageId.getViewClass();
	if (cls == null)
	    return null;

	try {
	    View view = (View)viewCache.get(cls);
	    if (view == null)
		viewCache.put(cls, view = (View)cls.newInstance());
	    return view;
	} catch (IllegalAccessException e) {
	    e.printStackTrace();
	} catch (InstantiationException e) {
	    e.printStackTrace();
	}
	return null;
    }

    public static void clearViews() {
	// After this, the next loadView call builds fresh view instances.
	getController().clear();
	viewCache.clear();
    }

    public static boolean isStarting() {
        return starting;
    }



    private static double javaVersion = -1;
    private static String vendor  = System.getProperty("java.vendor");
    private static boolean insignia = vendor.startsWith("Insignia");

    /**
     * Parsed once and cached. The scan stops at the first non-digit after the first dot: "1.8.0"
     * stops at index 3 and parses "1.8", and "11" parses as 11.0. A missing or empty property
     * gives 0.
     */
    public static double getJavaVersion() {
	if (javaVersion < 0) {
	    String property = System.getProperty("java.specification.version");
	    if (property == null) return (javaVersion = 0);

	    boolean decimal = false;
	    int i = 0, l = property.length();
	    char c;
	    for (;i < l; i++) {
		c = property.charAt(i);
		if (decimal && !Character.isDigit(c))
		    break;
		if (c == '.')
		     decimal = true;
	    }

	    try {
		javaVersion = i > 0 ? Double.parseDouble(property.substring(0, i)) : 0;
	    } catch (NumberFormatException exx) {
	        System.err.println("Error parsing Java version.");
	        javaVersion = 0;
	    }
	}
	return javaVersion;
    }

    public static boolean isInsignia() {
	return insignia;
    }


    public static String[] getFontFamilies() {
	// Insignia VMs and Java below 1.2 use the older Toolkit font list.
	if (isInsignia() || getJavaVersion() < 1.2)
	    return Toolkit.getDefaultToolkit().getFontList();
	else 
	    return GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames();
    }



    /**
     * Settings are written only when modified, and storage is flushed only on a persistent
     * platform.
     */
    public static void exit(int code) {
	if (settings.isModified())
	    settings.save();
	if (Platform.isPersistent())
	    Storage.getInstance().flush();
	if (Tracker.isEnabled())
	    Sounds.getInstance().stop();
	System.exit(code);
    }


    // ==========================================
    // = Static Methods =======================
    // ==========================================
    public static void main(final String[] args) {
        starting = false;
        screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        frame = new Frame();
        frame.setBackground(Theme.background);
        // The size is clamped to the screen, and the first position centres the configured size,
        // floored at 0. For example, a width of 1200 on a 1024-pixel screen gives a width of 1024
        // and x = max(512 - 600, 0) = 0.
        frame.setSize(Math.min(settings.getWidth(),  screenSize.width),
                      Math.min(settings.getHeight(), screenSize.height));
        frame.setLocation(
            Math.max(screenSize.width  / 2 - settings.getWidth()  / 2, 0),
            Math.max(screenSize.height / 2 - settings.getHeight() / 2, 0));
        frame.setVisible(true);

        showSplash();

        // The splash label carries the default font, so its size becomes the theme's font size.
        if (splashLabel != null) {
            Font font = splashLabel.getFont();
            if (font != null)
                Theme.fontSize = font.getSize();
        }

        AlSalah comp = new AlSalah();
        comp.init();
        frame.add(comp, BorderLayout.CENTER);
        frame.setTitle("AlSalah 2.0");
	if (!isInsignia())
	    frame.setIconImage(Images.load("AlSalah16.png"));
        frame.doLayout();
        // In auto-size mode the packed size replaces the stored width and height.
        if (settings.isAutoSize()) {
            frame.pack();
            Dimension size = frame.getSize();
            settings.setWidth(size.width);
            settings.setHeight(size.height);
        }
        frame.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent event) {
                exit(0);
            }
        });
        frame.addComponentListener(new ComponentAdapter() {
            // Each resize writes the new size back into settings, so exit can save it.
            public void componentResized(ComponentEvent event) {
                Dimension size = event.getComponent().getSize();
                getSettings().setWidth(size.width);
                getSettings().setHeight(size.height);
            }
        });
        // The frame is centred again using its actual size, which may have changed through pack.
        frame.setLocation(
            Math.max(screenSize.width  / 2 - frame.getSize().width  / 2, 0),
            Math.max(screenSize.height / 2 - frame.getSize().height / 2, 0));

	hideSplash();
	frame.validate();
        getController().repaint();
    }

    static void showSplash() {
        // A visible splash is reused rather than stacked.
        if (splash != null && splash.isVisible())
            return;

        splash = new Window(frame) {
            Image     splashImage = Images.load("splash.jpg");
            Dimension splashSize  = new Dimension(splashImage.getWidth(null), splashImage.getHeight(null));

	    // The window reports the image's size, and setSize below uses this value.
	    public Dimension getSize() { return splashSize; }
            // Painting directly skips the background clear done by the default update, which
            // avoids flicker.
            public void update(Graphics g) { paint(g); }
            public void paint(Graphics g) {
                g.drawImage(splashImage, 0, 0, null);
                g.setColor(Color.darkGray);
                g.drawRect(0, 0, splashSize.width-1, splashSize.height-1);
            }
	    void doNothing() { }
        };
        splash.setLayout(null);
        // This 1x1 label exists only so main can read the default font size from it.
        splash.add(splashLabel = new Label("."));
        splashLabel.setBounds(0, 0, 1, 1);

        splash.setBackground(Color.white);
        splash.setSize(splash.getSize());
        splash.setLocation(screenSize.width / 2  - splash.getSize().width / 2,
                           screenSize.height / 2 - splash.getSize().height / 2);
        splash.setVisible(true);
    }

    static void hideSplash() {
        if (splash == null) return;
        splash.setVisible(false);
        splash.dispose();
        // Clearing the field lets a later showSplash build a new window.
        splash = null;
    }


    static Settings getSettings() {
        return settings;
    }
}
