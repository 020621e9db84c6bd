/*
 * Runs as the single MIDlet instance, holding the display, a static table of edition settings, the
 * loaded preferences and lazily built screens that are reused until reset. The constructor
 * registers the instance and calls the overridable initSettings. startApp loads preferences, shows
 * a loading splash and, on first start, queues ScreenLoader on the event thread to build and show
 * the home screen. showScreen and back move between screens through a stack whose top is the
 * current screen. destroyApp shows an updating splash, saves modified preferences and dirty
 * locations, then ends the MIDlet and clears the instance.
 */
package com.evlalio.alsalah.midp;

import com.evlalio.alsalah.AppSettings;
import com.evlalio.alsalah.Strings;
import com.evlalio.alsalah.mobile.LocationStore;
import com.evlalio.alsalah.mobile.SettingsStore;
import com.evlalio.alsalah.mobile.Theme;

import java.util.Hashtable;
import java.util.Stack;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public class Navigator extends MIDlet {

	private static final class SplashCanvas extends Canvas implements CommandListener {

		String message;

		public SplashCanvas() {
			setCommandListener(this);
		}

		public SplashCanvas(String message) {
			this();
			this.message = message;
		}


		public final void paint(Graphics g) {
			int w, h;
			w = getWidth();
			h = getHeight();


            g.setColor(Theme.shadowColor);
            g.fillRect(0, 0, w, h);

			if (message != null) {
				g.setFont(Theme.boldFont);
				g.setColor(Theme.hintColor);
	    		// The subtraction binds before the shift, so the baseline sits at (height - font
	    		// height) / 2; with a height of 320 and a 20-pixel font it is 150.
	    		g.drawString(message, w >> 1, h - g.getFont().getHeight() >> 1, Graphics.BASELINE | Graphics.HCENTER);
			}
        }

		public final void commandAction(Command c, Displayable s) {
			// EXIT goes through quit and destroyApp, which saves; STOP, the command on the
			// updating splash, ends the MIDlet directly without saving again.
			if (c.getCommandType() == Command.EXIT) {
				Navigator.quit();
			}
			else if (c.getCommandType() == Command.STOP) {
				instance.notifyDestroyed();
				instance = null;
			}
		}
	}

	private final static class ScreenLoader implements Runnable {

		private final Navigator app;

		private ScreenLoader(Navigator app) {
			this.app = app;
		}

		/**
		 * Runs on the event thread via callSerially; any failure while building the home screen is
		 * shown as an error alert that stays until dismissed.
		 */
		public final void run() {
			try {
				show((Displayable)app.getHomeScreen());
			}
			catch (final Throwable t) {
				final Alert alert = new Alert(Strings.getString("error"), t.toString(), null, AlertType.ERROR);
				alert.setTimeout(Alert.FOREVER);
		   		getDisplay().callSerially(new Runnable() {
		   			public final void run() {
						getDisplay().setCurrent(alert);
		   			}
				});
			}
		}
	}

	protected com.evlalio.alsalah.Cancellable currentScreen;
	protected OptionsScreen settingsScreen;
	protected LocationList locationsScreen;
	protected LocationForm locationForm;

	/**
	 * Screens shown through showScreen, most recent on top, so the top is normally the current
	 * screen.
	 */
	protected Stack screenStack = new Stack();

	protected Display display;

	protected static Hashtable settings = new Hashtable();

	protected static Navigator instance;
	protected static AppSettings preferences;

	public static Navigator getInstance() {
		return instance;
	}

	/**
	 * A second construction throws, keeping the static instance unique.
	 */
	public Navigator() throws InstantiationException {
		if (instance != null)
			throw new InstantiationException("Only one instance of "+ getClass() +" allowed.");

		instance = this;
		initSettings();
	}

	/**
	 * Only the first call loads the preferences. It needs getDisplay(), so instance must already be
	 * set.
	 */
	protected static void initPreferences() {
		if (preferences == null) {
			preferences = SettingsStore.getInstance();
			ImageLoader.updateColorMode(getDisplay(), preferences.getTheme());
		}
	}

	protected void initSettings() {

		settings.put("edition", "Basic");
		settings.put("basic", new Boolean(true));
		settings.put("dstchoice", new Integer(1));
	}

	public static Object getSetting(String settingKey) {
		return settings.get(settingKey);
	}

	public static boolean getBooleanSetting(String settingKey) {
		Boolean value;
		// A missing key reads as false; a non-Boolean value would throw ClassCastException.
		if ((value = (Boolean)settings.get(settingKey)) == null) return false;
		return value.booleanValue();
	}

	public void initCanvas(Canvas canvas) {
	}

	public void attachMenu(PrayerController controller) {
		MenuController.create(controller);
	}

	public void startApp() {
		initPreferences();

		// No current displayable means a first start; when resuming from pause the display already
		// has one, so the loader is not queued again.
		boolean first = (getDisplay().getCurrent() == null);

		// show a splash while the home screen has not been built yet
		if (homeScreen == null) {
			SplashCanvas sc = new SplashCanvas(Strings.getString("loading"));
	        sc.addCommand(new Command(Strings.getString("quit"), Command.EXIT, 0));
	        getDisplay().setCurrent(sc);
		}
		if (first) {
			getDisplay().callSerially(new ScreenLoader(this));
		}
	}

	public void pauseApp() {
	}

	/**
	 * The "updating" splash is shown before saving so the user sees something while the
	 * preferences and locations are written.
	 */
	public void destroyApp(boolean unconditional) {
		// Lets the current screen stop its work first, as NetworkForm stops its worker thread in
		// isRunning.
		if (currentScreen != null) currentScreen.isRunning();
		SplashCanvas sc = new SplashCanvas(Strings.getString("updating"));
        sc.addCommand(new Command(Strings.getString("quit"), Command.STOP, 0));
        getDisplay().setCurrent(sc);

		if (preferences.isModified()) preferences.saveSettings();

		if (com.evlalio.alsalah.LocationStore.isDirty()) LocationStore.getInstance().save();

		notifyDestroyed();
		instance = null;
	}

	public static void quit() {
		instance.destroyApp(true);
	}

	public static Display getDisplay() {
		if (instance == null) return null;
		if (instance.display == null) {
			instance.display = Display.getDisplay(instance);
		}
		return instance.display;
	}

	/**
	 * Displays s without touching the screen stack; currentScreen becomes s, or null when s is not
	 * Cancellable.
	 */
	public static void show(Displayable s) {
		getDisplay().setCurrent(s);
		instance.currentScreen = s instanceof com.evlalio.alsalah.Cancellable ? (com.evlalio.alsalah.Cancellable)s : null;
	}

	public static void showScreen(com.evlalio.alsalah.Cancellable s) {
		if (instance == null) return;
		// Showing the current screen again is a no-op, so it is not pushed twice.
		if (s == instance.currentScreen) return;
		if (instance.currentScreen != null) instance.currentScreen.isRunning();
		s.isFinished();
		instance.currentScreen = s;

		getDisplay().setCurrent((Displayable)s);
		instance.screenStack.push(s);
		s.cancel();
	}

	/**
	 * Example: with stack [A, B] and B current, B is popped, A is popped and shown, and showScreen
	 * pushes A back, leaving [A]; with nothing below B, the home screen is shown instead.
	 */
	public static void back() {
		if (instance == null) return;
		if (instance.screenStack.empty()) {
			showScreen(instance.getHomeScreen());
			return;
		}
		instance.screenStack.pop();

		// the previous screen is pushed again by showScreen
		showScreen(!instance.screenStack.empty() ? (com.evlalio.alsalah.Cancellable)instance.screenStack.pop() : instance.getHomeScreen());
	}

	/**
	 * Drops the top entry without showing anything; clearing currentScreen keeps the next
	 * showScreen of that same screen from being skipped.
	 */
	static void popScreen() {
		if (instance != null && !instance.screenStack.empty()) {
			instance.screenStack.pop();
			instance.currentScreen = null;
		}
	}

	/**
	 * Forgets every cached screen and the stack so the getters build new ones on next use;
	 * preferences, settings and the display are kept.
	 */
	public static void reset() {
		if (instance == null) return;

		instance.homeScreen = null;
		instance.settingsScreen = null;
		instance.locationsScreen = null;
		instance.locationForm = null;
		instance.currentScreen = null;
		instance.screenStack.removeAllElements();

		System.gc();
	}

	protected com.evlalio.alsalah.Cancellable homeScreen;

	/**
	 * Built on first request as MainCanvas and reused until reset; the other screen getters below
	 * follow the same pattern.
	 */
	public com.evlalio.alsalah.Cancellable getHomeScreen() {
		if (homeScreen == null)
			homeScreen = new MainCanvas();
		return homeScreen;
	}

	public final com.evlalio.alsalah.Cancellable getSettingsScreen() {
		if (settingsScreen == null)
			settingsScreen = new OptionsScreen();
		return settingsScreen;
	}

	public com.evlalio.alsalah.Cancellable getLocationsScreen() {
		if (locationsScreen == null)
			locationsScreen = new LocationList();
		return locationsScreen;
	}

	public final com.evlalio.alsalah.Cancellable getLocationForm() {
		if (locationForm == null)
			locationForm = new LocationForm();

		return locationForm;
	}

	/**
	 * In this class there is no history: getHistory returns null, and clearHistory and
	 * selectLocation do nothing.
	 */
	public com.evlalio.alsalah.DatedValue[] getHistory() {
		return null;
	}

	public void clearHistory() {
	}

	public void selectLocation(com.evlalio.alsalah.Location location) {

	}

}
