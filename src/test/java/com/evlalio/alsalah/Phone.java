package com.evlalio.alsalah;

import java.io.File;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import org.junit.runners.BlockJUnit4ClassRunner;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.junit.runners.model.Statement;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.app.util.MIDletSystemProperties;

/**
 * Runs each test on a phone: MicroEmulator starts headless with the MIDlet that @Start names,
 * with record stores of its own, and the test method runs on a thread of that MIDlet inside the
 * MIDlet's class loader, so it sees the program's classes as the running MIDlet does. A test can
 * exit the MIDlet, start it again on the same record stores and go on in another method of its
 * class with Ui.restart.
 */
public final class Phone extends BlockJUnit4ClassRunner {

    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.TYPE)
    public @interface Start {
        /** The MIDlet class. */
        String value();
        /** MicroEmulator options, such as --impl. */
        String[] options() default {};
    }

    /**
     * System properties pass values between the runner and the test code, which the MIDlet's class
     * loader loads apart. Consumer and List come from the system loader, so the casts work on both
     * sides.
     */
    static final String RESTART = "alsalah.phone.restart";
    /** The classes of the screens shown while the MIDlet started, in order. */
    static final String STARTED = "alsalah.phone.started";

    public Phone(Class<?> type) throws InitializationError {
        super(type);
    }

    protected Statement methodInvoker(final FrameworkMethod method, Object test) {
        return new Statement() {
            public void evaluate() throws Throwable {
                // Each test starts on fresh record stores. A restart skips this, so stores survive
                // it.
                delete(new File(System.getProperty("user.home"), ".microemulator"));
                MIDlet midlet = start();
                try {
                    run(midlet, method.getName());
                } finally {
                    destroy(midlet);
                }
            }
        };
    }

    private static void delete(File file) {
        File[] files = file.listFiles();
        for (int i = 0; files != null && i < files.length; i++) delete(files[i]);
        file.delete();
    }

    /**
     * Starts the MIDlet, with its record stores in files, and waits until its first screen after
     * the splash is shown.
     */
    private MIDlet start() throws InterruptedException {
        Start start = getTestClass().getJavaClass().getAnnotation(Start.class);
        // File-backed record stores are what lets a restart read what was saved before.
        List<String> args = new ArrayList<String>(Arrays.asList("--rms", "file"));
        args.addAll(Arrays.asList(start.options()));
        args.add(start.value());
        // What the emulator's default configuration gives the phone when it starts with a window.
        MIDletSystemProperties.setProperty("microedition.profiles", "MIDP-2.0");
        MIDletSystemProperties.setProperty("microedition.configuration", "CLDC-1.0");
        // Cleared so the loop below cannot return the MIDlet of an earlier start.
        MIDletBridge.setCurrentMIDlet(null);
        Headless.main(args.toArray(new String[0]));
        List<String> screens = new ArrayList<String>();
        System.getProperties().put(STARTED, screens);
        // Polls about every 1 ms for up to 10000 tries.
        for (int i = 0; i < 10000; i++) {
            MIDlet midlet = MIDletBridge.getCurrentMIDlet();
            if (midlet != null && midlet.getClass().getName().equals(start.value())) {
                Displayable shown = Display.getDisplay(midlet).getCurrent();
                String name = shown == null ? null : shown.getClass().getName();
                // A screen is recorded only when it differs from the last one recorded, so one
                // shown over several polls appears once.
                if (name != null && !name.equals(screens.isEmpty() ? null : screens.get(screens.size() - 1))) screens.add(name);
                if (name != null && !name.endsWith("SplashCanvas")) return midlet;
            }
            Thread.sleep(1);
        }
        throw new AssertionError(start.value() + " did not start");
    }

    private static void destroy(MIDlet midlet) {
        // The test may have quit the MIDlet already, so a failure here is ignored.
        try {
            MIDletBridge.getMIDletAccess(midlet).destroyApp(true);
        } catch (Throwable alreadyDestroyed) {
        }
    }

    /**
     * Runs the method on a thread that belongs to the MIDlet and rethrows what it throws.
     */
    private void run(final MIDlet midlet, final String method) throws Throwable {
        final Throwable[] failure = new Throwable[1];
        // The restart nests inside this call. The first method's thread waits until every method
        // after it has run, and each inner run puts its own callback here. accept cannot throw
        // checked exceptions, so they are wrapped.
        System.getProperties().put(RESTART, new Consumer<String>() {
            public void accept(String next) {
                destroy(midlet);
                try {
                    MIDlet again = start();
                    try {
                        run(again, next);
                    } finally {
                        destroy(again);
                    }
                } catch (Throwable t) {
                    throw t instanceof Error ? (Error)t : new AssertionError(t);
                }
            }
        });
        Thread body = new Thread(new Runnable() {
            public void run() {
                // Gives this thread the MIDlet's context, so MIDP calls made from it act on this
                // MIDlet.
                MIDletBridge.setThreadMIDletContext(MIDletBridge.getMIDletContext(midlet));
                try {
                    // Loaded through the MIDlet's class loader so the test sees the same statics
                    // as the running program. The method must be public and take no arguments.
                    Class<?> type = midlet.getClass().getClassLoader().loadClass(getTestClass().getName());
                    type.getMethod(method).invoke(type.newInstance());
                } catch (InvocationTargetException e) {
                    failure[0] = e.getCause();
                } catch (Throwable t) {
                    failure[0] = t;
                }
            }
        }, method);
        body.start();
        // Allows two minutes. A thread still alive then is reported, not stopped.
        body.join(120000);
        if (body.isAlive()) throw new AssertionError(method + " did not end");
        if (failure[0] != null) throw failure[0];
    }
}
