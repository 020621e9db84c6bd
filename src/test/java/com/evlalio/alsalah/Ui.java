package com.evlalio.alsalah;

import com.evlalio.alsalah.midp.Navigator;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Vector;
import java.util.function.Consumer;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;

/**
 * What a user does on the phone, for tests that Phone runs inside the MIDlet: each action runs on
 * the UI thread, as the phone would run it, and returns once that thread has done it.
 */
public final class Ui {

    private Ui() {
    }

    /** Runs the action on the UI thread and waits for it. */
    public static void onUi(final Runnable action) {
        // One-element arrays let the UI-thread runnable hand back its outcome.
        final Throwable[] failure = new Throwable[1];
        final boolean[] done = new boolean[1];
        // callSerially runs after the events already queued, so waiting for it waits for those
        // too.
        Navigator.getDisplay().callSerially(new Runnable() {
            public void run() {
                try {
                    action.run();
                } catch (Throwable t) {
                    failure[0] = t;
                }
                synchronized (done) {
                    done[0] = true;
                    done.notifyAll();
                }
            }
        });
        synchronized (done) {
            // Waits up to 10 s, checking every 100 ms.
            long end = System.currentTimeMillis() + 10000;
            while (!done[0] && System.currentTimeMillis() < end) {
                try {
                    done.wait(100);
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            }
        }
        // A failure is rethrown before the timeout is checked. A checked one is not rethrown.
        if (failure[0] instanceof RuntimeException) throw (RuntimeException)failure[0];
        if (failure[0] instanceof Error) throw (Error)failure[0];
        if (!done[0]) throw new AssertionError("the UI thread did not run the action");
    }

    public static Displayable current() {
        // An empty action flushes the UI queue, so getCurrent sees a screen just set.
        onUi(new Runnable() {
            public void run() {
            }
        });
        return Navigator.getDisplay().getCurrent();
    }

    /** Waits until the screen shown is of the type, and returns it. */
    public static Displayable waitFor(Class type) {
        // Up to 200 × 50 ms = 10 s.
        for (int i = 0; i < 200; i++) {
            Displayable d = current();
            if (type.isInstance(d)) return d;
            sleep(50);
        }
        throw new AssertionError("no " + type.getName() + " shown but " + current());
    }

    /** Waits until the item shows the text, and returns it; a Bluetooth inquiry alone takes 11 s. */
    public static String waitForText(StringItem item, String text) {
        // Up to 600 × 50 ms = 30 s. The text is returned even without a match, so the caller's
        // assert shows what was there.
        for (int i = 0; i < 600 && !text.equals(item.getText()); i++) sleep(50);
        return item.getText();
    }

    public static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** A field that the class keeps to itself. */
    public static Object field(Object o, Class type, String name) {
        try {
            Field f = type.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(o);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    static Object call(Object o, Class type, String name, Class[] args, Object[] values) {
        try {
            Method m = type.getDeclaredMethod(name, args);
            m.setAccessible(true);
            // An unchecked exception from the method is rethrown as it is; anything else becomes
            // an AssertionError.
            return m.invoke(o, values);
        } catch (java.lang.reflect.InvocationTargetException e) {
            if (e.getCause() instanceof RuntimeException) throw (RuntimeException)e.getCause();
            throw new AssertionError(e.getCause());
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static Vector commandsOf(Displayable d) {
        // Read by reflection: MIDP's Displayable has no public way to read its commands.
        return (Vector)call(d, Displayable.class, "getCommands", new Class[0], new Object[0]);
    }

    /** Runs the command through the screen's listener on the UI thread, as a soft key does. */
    private static void press(final Command c, final Displayable d) {
        final CommandListener l = (CommandListener)call(d, Displayable.class, "getCommandListener", new Class[0], new Object[0]);
        onUi(new Runnable() {
            public void run() {
                l.commandAction(c, d);
            }
        });
    }

    /** The labels of the commands of the screen shown. */
    public static Vector commands() {
        Vector commands = commandsOf(current());
        Vector labels = new Vector();
        for (int i = 0; i < commands.size(); i++) labels.addElement(((Command)commands.elementAt(i)).getLabel());
        return labels;
    }

    /** Presses the command with this string key on the screen shown. */
    public static void command(String key) {
        Displayable d = current();
        String label = Strings.getString(key);
        Vector commands = commandsOf(d);
        for (int i = 0; i < commands.size(); i++) {
            Command c = (Command)commands.elementAt(i);
            // Matched by label, so if two commands share a label the first one is pressed.
            if (c.getLabel().equals(label)) {
                press(c, d);
                return;
            }
        }
        throw new AssertionError("no command " + label + " on " + d);
    }

    /** Dismisses the alert shown and returns its text. */
    public static String dismiss() {
        Alert alert = (Alert)waitFor(Alert.class);
        press(Alert.DISMISS_COMMAND, alert);
        return alert.getString();
    }

    /** Selects the row of the list shown, as a press on it does. */
    public static void select(int index) {
        List list = (List)current();
        // Selecting and then sending SELECT_COMMAND is what a press on an implicit list does.
        list.setSelectedIndex(index, true);
        press(List.SELECT_COMMAND, list);
    }

    /** Presses the default command of the item. */
    public static void press(final Item item) {
        // Read from the Item's own fields, because the item's default command and listener have no
        // public getters.
        final Command c = (Command)field(item, Item.class, "defaultCommand");
        final ItemCommandListener l = (ItemCommandListener)field(item, Item.class, "commandListener");
        onUi(new Runnable() {
            public void run() {
                l.commandAction(c, item);
            }
        });
    }

    /** Presses the key of the game action (Canvas.UP ...) on the canvas shown. */
    public static void game(int action) {
        Canvas canvas = (Canvas)current();
        key(canvas.getKeyCode(action));
    }

    /** Presses the key on the canvas shown. */
    public static void key(final int keyCode) {
        final Canvas canvas = (Canvas)current();
        onUi(new Runnable() {
            public void run() {
                call(canvas, Canvas.class, "keyPressed", new Class[] {int.class}, new Object[] {new Integer(keyCode)});
            }
        });
    }

    /** Taps the canvas shown at a point: pressed and released there. */
    public static void tap(int x, int y) {
        final Canvas canvas = (Canvas)current();
        final Class[] args = {int.class, int.class};
        final Object[] point = {new Integer(x), new Integer(y)};
        onUi(new Runnable() {
            public void run() {
                // Press and release run in one UI action, so no other event comes between them.
                call(canvas, Canvas.class, "pointerPressed", args, point);
                call(canvas, Canvas.class, "pointerReleased", args, point);
            }
        });
    }

    /** The text of every item of the form, a line each. */
    public static String text(Form form) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < form.size(); i++) {
            Item item = form.get(i);
            // Only StringItems give text; other items are skipped.
            if (item instanceof StringItem) sb.append(((StringItem)item).getText()).append('\n');
        }
        return sb.toString();
    }

    /** The rows of the list. */
    public static Vector rows(List list) {
        Vector rows = new Vector();
        for (int i = 0; i < list.size(); i++) rows.addElement(list.getString(i));
        return rows;
    }

    /** The class names of the screens shown while the MIDlet started, in order. */
    public static java.util.List started() {
        // Null unless the MIDlet was started by Phone.
        return (java.util.List)System.getProperties().get(Phone.STARTED);
    }

    /**
     * Exits the MIDlet, starts it again on the same record stores and runs the method of the test
     * class in the new MIDlet.
     */
    public static void restart(String method) {
        ((Consumer)System.getProperties().get(Phone.RESTART)).accept(method);
    }
}
