/*
 * Drives the Pro edition through its screens inside the emulated phone and checks sharing and
 * receiving places over Bluetooth, infrared and SMS, an internet lookup, the full-screen key and
 * places entered by hand. Each far side is a Peer thread that runs its exchange, records the text
 * it got or the exception it hit, and is read back with result(). Helpers such as menu, share,
 * receive, newMenu, done and sent step through the screens in the order the UI needs them.
 * Bluetooth peers are given their own BlueCove stack by reflection, while the phone's stack stays
 * the default for the phone's threads.
 */
package com.evlalio.alsalah.midp2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.evlalio.alsalah.Location;
import com.evlalio.alsalah.Phone;
import com.evlalio.alsalah.Strings;
import com.evlalio.alsalah.Ui;
import com.evlalio.alsalah.midp.LocationForm;
import com.evlalio.alsalah.mobile.LocationStore;
import com.evlalio.alsalah.mobile.SettingsStore;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Vector;

import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.LocalDevice;
import javax.bluetooth.ServiceRecord;
import javax.bluetooth.UUID;
import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;
import javax.microedition.io.StreamConnectionNotifier;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;
import javax.obex.ClientSession;
import javax.obex.Operation;
import javax.obex.ResponseCodes;
import javax.obex.ServerRequestHandler;
import javax.obex.SessionNotifier;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * What the Pro edition does. The other phone is played by a thread that speaks the same
 * protocols, with a Bluetooth device of its own.
 */
@RunWith(Phone.class)
@Phone.Start(value = "com.evlalio.alsalah.midp2.AlSalah2", options = {"--impl", "com.evlalio.alsalah.stubs.Connections"})
public class ProEditionTest {

    // A payload is the 9-character prefix "@AlSalah:" followed by serialized places, so
    // substring(9) leaves the single place, as Location.parse expects it.
    static final String CAIRO = "@AlSalah:30 03 N,31 15 E,2,0,Cairo,Egypt,0,";

    /** The other phone: runs the exchange on its own thread and keeps what it received. */
    abstract static class Peer extends Thread {
        /**
         * Set on the peer thread and read on the test thread by result() after the join.
         */
        String received;
        /**
         * Holds any exception from exchange, or an IOException caught inside an OBEX handler, so
         * that result() can rethrow it on the test thread.
         */
        Throwable failure;

        abstract void exchange() throws Exception;

        public void run() {
            try {
                exchange();
            } catch (Throwable t) {
                failure = t;
            }
        }

        /**
         * Waits at most 60 s. If the peer is still running after that, this returns whatever
         * received holds, possibly null, and the assertion on it fails instead.
         */
        String result() throws Throwable {
            join(60000);
            // Rethrowing here makes an error on the peer thread fail the test rather than vanish
            // with that thread.
            if (failure != null) throw failure;
            return received;
        }
    }

    static Class bluecove() throws ClassNotFoundException {
        // Loads BlueCove through the system class loader and initialises it; callers then reach
        // its methods only by reflection.
        return Class.forName("com.intel.bluetooth.BlueCoveImpl", true, ClassLoader.getSystemClassLoader());
    }

    /**
     * Keeps the Bluetooth device of the phone for every thread without one of its own, and
     * returns it; called from a thread of the phone.
     */
    static Object phoneDevice() throws Exception {
        // Takes the stack of the calling thread and makes it the default, so threads without their
        // own stack use the phone's. The tests call this before starting a peer.
        Object phone = bluecove().getMethod("getThreadBluetoothStackID", new Class[0]).invoke(null, new Object[0]);
        bluecove().getMethod("setDefaultThreadBluetoothStackID", new Class[] {Object.class}).invoke(null, new Object[] {phone});
        return phone;
    }

    /** Gives the calling thread a Bluetooth device of its own. */
    static void ownDevice() throws Exception {
        // Each Bluetooth peer calls this first, before touching LocalDevice, so it has a device
        // apart from the phone's and the two can find each other.
        bluecove().getMethod("useThreadLocalBluetoothStack", new Class[0]).invoke(null, new Object[0]);
    }

    static UUID service() {
        // Reads the static serviceUuid of BluetoothSender (null target), so the peer offers or
        // looks up exactly the service the app uses.
        return (UUID)Ui.field(null, BluetoothSender.class, "serviceUuid");
    }

    static void menu(String option) {
        List menu = (List)Ui.waitFor(SharingScreen.ShareOptionList.class);
        // The option key doubles as the failure message, so a missing entry names the option that
        // was not offered.
        assertTrue(option, Ui.rows(menu).contains(Strings.getString(option)));
        Ui.select(Ui.rows(menu).indexOf(Strings.getString(option)));
    }

    static NetworkForm share(String option, int place) {
        Ui.command("share");
        menu(option);
        List picker = (List)Ui.waitFor(LocationPickerList.class);
        // Marks only the row at place and clears every other, so exactly one place is sent.
        for (int i = 0; i < picker.size(); i++) picker.setSelectedIndex(i, i == place);
        Ui.command("ok");
        return (NetworkForm)Ui.waitFor(NetworkForm.class);
    }

    static NetworkForm receive(String option) {
        // Receiving starts from the sharing screen through "new" and then one of the share
        // options.
        newMenu(option);
        return (NetworkForm)Ui.waitFor(NetworkForm.class);
    }

    static void newMenu(String option) {
        Ui.command("locations");
        Ui.waitFor(SharingScreen.class);
        Ui.command("new");
        menu(option);
    }

    /** Waits for the form to be done and goes back from it. */
    static void done(NetworkForm form) {
        // Fails unless the status comes to read the localized "done" text.
        assertEquals(Strings.getString("done"), Ui.waitForText(form.statusItem, Strings.getString("done")));
        Ui.command("back");
    }

    /** Goes back from the form of a share to the places. */
    static void sent(NetworkForm form) {
        done(form);
        // Cancel and then back lead from the picker to the sharing screen; the wait confirms that
        // screen is showing before the next step.
        Ui.command("cancel");
        Ui.command("back");
        Ui.waitFor(SharingScreen.class);
    }

    static boolean saved(String name) {
        for (int i = 0; i < LocationStore.getInstance().getCount(); i++) {
            // Compares each stored place's toString, such as "Cairo, Egypt", by scanning the whole
            // store in order.
            if (LocationStore.getInstance().getLocation(i).toString().equals(name)) return true;
        }
        return false;
    }

    @Test
    public void payloadsReadBackTheirPlacesAndTextWithoutThePrefixHoldsNone() {
        // Pairs a place parsed from CAIRO with place 10 of the store, so the round trip covers two
        // entries.
        Location[] places = {Location.parse(CAIRO.substring(9)), LocationStore.getInstance().getLocation(10)};
        Location[] back = NetworkForm.parsePayload("@AlSalah:" + PayloadForm.joinItems(places));
        assertEquals(2, back.length);
        assertEquals(places[0].serialize(), back[0].serialize());
        assertEquals(places[1].serialize(), back[1].serialize());
        // The bare prefix yields an empty array, while text lacking the prefix, or null, yields
        // null.
        assertEquals(0, NetworkForm.parsePayload("@AlSalah:").length);
        assertNull(NetworkForm.parsePayload("Cairo, Egypt"));
        assertNull(NetworkForm.parsePayload(null));
    }

    @Test
    public void poundTogglesFullScreenOnHomeAndCompass() {
        Canvas home = (Canvas)Ui.waitFor(MainScreen.class);
        int height = home.getHeight();
        Ui.key(Canvas.KEY_POUND);
        assertTrue(SettingsStore.getInstance().isFullscreen());
        // Full screen frees the command area, so the same canvas reports a greater height.
        assertTrue(home.getHeight() > height);
        Ui.command("qibla_dir");
        Canvas compass = (Canvas)Ui.waitFor(ToggleCanvas.class);
        // The compass opened after the toggle is already full screen, so it is taller than home
        // was at first.
        assertTrue(compass.getHeight() > height);
        Ui.key(Canvas.KEY_POUND);
        assertEquals(false, SettingsStore.getInstance().isFullscreen());
        // Toggling on the compass restores exactly the height home had before.
        assertEquals(height, compass.getHeight());
    }

    @Test
    public void shareSendsThePickedPlacesByBluetoothInfraredAndSms() throws Throwable {
        final String london = "@AlSalah:51 30 N,0 7 W,0,0,London,England,3,";
        Ui.waitFor(MainScreen.class);
        Ui.command("locations");
        Ui.waitFor(SharingScreen.class);

        // Runs on the test thread, which the phone treats as one of its own, before the peer
        // exists.
        phoneDevice();
        Peer bluetooth = new Peer() {
            void exchange() throws Exception {
                ownDevice();
                LocalDevice.getLocalDevice().setDiscoverable(DiscoveryAgent.GIAC);
                // Opens an SPP server under the app's UUID and blocks until the phone connects;
                // one UTF string is read.
                StreamConnectionNotifier n = (StreamConnectionNotifier)Connector.open("btspp://localhost:" + service() + ";name=AlSalah");
                StreamConnection c = n.acceptAndOpen();
                received = c.openDataInputStream().readUTF();
                c.close();
                n.close();
            }
        };
        bluetooth.start();
        // Gives the peer half a second to register its service before the phone searches for it.
        Ui.sleep(500);
        sent(share("bluetooth", 10));
        // Row 10 of the picker is the London entry, so that is the payload expected.
        assertEquals(london, bluetooth.result());

        final SessionNotifier notifier = (SessionNotifier)Connector.open("irdaobex://localhost;ias=AlSalah");
        Peer infrared = new Peer() {
            void exchange() throws Exception {
                notifier.acceptAndOpen(new ServerRequestHandler() {
                    public int onPut(Operation op) {
                        try {
                            received = op.openDataInputStream().readUTF();
                        } catch (IOException e) {
                            failure = e;
                        }
                        // Answers OK even when reading failed; the failure field makes result()
                        // throw in that case.
                        return ResponseCodes.OBEX_HTTP_OK;
                    }
                });
                // acceptAndOpen returns once the session opens, and the PUT comes later, so this
                // waits up to 100 × 50 ms = 5 s for onPut before closing.
                for (int i = 0; i < 100 && received == null; i++) Thread.sleep(50);
                notifier.close();
            }
        };
        infrared.start();
        // A place added after the first share is in the picker of the next one.
        LocationStore.getInstance().saveLocation(Location.parse(CAIRO.substring(9)));
        sent(share("infrared", LocationStore.getInstance().getCount() - 1));
        assertEquals(CAIRO, infrared.result());

        // The inbox on port 1786 is open before the share, so the message has a receiver.
        final MessageConnection inbox = (MessageConnection)Connector.open("sms://:1786");
        Peer sms = new Peer() {
            void exchange() throws Exception {
                received = ((TextMessage)inbox.receive()).getPayloadText();
                inbox.close();
            }
        };
        sms.start();
        Form form = share("sms", 10);
        ((TextField)form.get(0)).setString("5550100");
        // Pressing the number field fires its item command, which sends the message.
        Ui.press(form.get(0));
        sent((NetworkForm)form);
        assertEquals(london, sms.result());
    }

    @Test
    public void aPlaceSentByBluetoothOrInfraredIsReceivedIntoThePlaces() throws Throwable {
        Ui.waitFor(MainScreen.class);
        phoneDevice();
        NetworkForm form = receive("bluetooth");
        // Before any peer connects, the form reads "waiting".
        assertEquals(Strings.getString("waiting"), form.statusItem.getText());
        Peer bluetooth = new Peer() {
            void exchange() throws Exception {
                ownDevice();
                String url = null;
                // selectService may return null, so it is tried up to three times. If all three
                // fail, Connector.open(null) throws and result() rethrows that.
                for (int i = 0; i < 3 && url == null; i++) {
                    url = LocalDevice.getLocalDevice().getDiscoveryAgent().selectService(service(), ServiceRecord.NOAUTHENTICATE_NOENCRYPT, false);
                }
                StreamConnection c = (StreamConnection)Connector.open(url);
                DataOutputStream out = c.openDataOutputStream();
                out.writeUTF(CAIRO);
                out.close();
                c.close();
            }
        };
        bluetooth.start();
        // Waits for the peer to finish writing before waiting for the form to finish.
        bluetooth.result();
        done(form);
        assertTrue(saved("Cairo, Egypt"));
        Ui.command("back");
        Ui.command("back");

        // Drops the last place, the Cairo just received, so the infrared check starts from a store
        // without it.
        LocationStore.getInstance().removeLocation(LocationStore.getInstance().getCount() - 1);
        form = receive("infrared");
        Peer infrared = new Peer() {
            void exchange() throws Exception {
                ClientSession session = null;
                // Retries up to 50 × 100 ms until the phone's OBEX server accepts on the loopback
                // port. If it never does, session stays null and the next line throws.
                for (int i = 0; i < 50 && session == null; i++) {
                    try {
                        session = (ClientSession)Connector.open("irdaobex://discover;ias=AlSalah");
                    } catch (IOException notYet) {
                        Thread.sleep(100);
                    }
                }
                session.connect(null);
                Operation op = session.put(session.createHeaderSet());
                DataOutputStream out = op.openDataOutputStream();
                out.writeUTF(CAIRO);
                out.close();
                // Keeps the response code as text, so result() can carry it back and be compared
                // with OBEX_HTTP_OK.
                received = "" + op.getResponseCode();
                op.close();
                session.close();
            }
        };
        infrared.start();
        assertEquals("" + ResponseCodes.OBEX_HTTP_OK, infrared.result());
        done(form);
        assertTrue(saved("Cairo, Egypt"));
    }

    @Test
    public void receiveWaitsShowsItsStatusRejectsWhatIsNotAPlaceAndCanBeCancelled() throws Exception {
        Ui.waitFor(MainScreen.class);
        SmsReceiver form = (SmsReceiver)receive("sms");
        assertEquals(Strings.getString("waiting"), form.statusItem.getText());
        // Waits up to 5 s for the receiver to open its connection; a message sent earlier would
        // find no listener.
        for (int i = 0; i < 100 && form.smsConnection == null; i++) Ui.sleep(50);
        MessageConnection out = (MessageConnection)Connector.open("sms://5550100:1786");
        TextMessage text = (TextMessage)out.newMessage(MessageConnection.TEXT_MESSAGE);
        text.setPayloadText("See you at maghrib");
        out.send(text);
        // A text without the prefix raises an alert, and Ui.dismiss returns its text.
        assertEquals(Strings.getString("msg_not_place"), Ui.dismiss());
        int count = LocationStore.getInstance().getCount();
        text.setPayloadText(CAIRO);
        out.send(text);
        for (int i = 0; i < 100 && !saved("Cairo, Egypt"); i++) Ui.sleep(50);
        // Exactly one place is added by the valid payload.
        assertEquals(count + 1, LocationStore.getInstance().getCount());
        assertEquals(Strings.getString("done"), form.statusItem.getText());
        out.close();

        Ui.command("back");
        Ui.waitFor(SharingScreen.ShareOptionList.class);
        // Going back has to close the receiver and clear its connection field.
        assertNull(form.smsConnection);
    }

    @Test
    public void internetLookupAddsTheChosenPlaceAndSaysWhenNothingMatches() throws Throwable {
        // Starts the lookup server by reflection on port 0, so the system picks a free port,
        // serving the places file.
        Object server = ClassLoader.getSystemClassLoader().loadClass("com.evlalio.alsalah.stubs.LookupServer")
            .getMethod("start", new Class[] {int.class, String.class}).invoke(null, new Object[] {new Integer(0), "stubs/places.txt"});
        Class http = ClassLoader.getSystemClassLoader().loadClass("com.sun.net.httpserver.HttpServer");
        Object address = http.getMethod("getAddress", new Class[0]).invoke(server, new Object[0]);
        System.setProperty("http.proxyHost", "127.0.0.1");
        // The actual port is read back and made the HTTP proxy, so the app's lookup request
        // reaches this server.
        System.setProperty("http.proxyPort", "" + ((java.net.InetSocketAddress)address).getPort());
        try {
            Ui.waitFor(MainScreen.class);
            PlaceSearchForm form = (PlaceSearchForm)receive("internet");
            TextField name = (TextField)form.get(0);
            name.setString("Hyderabad");
            Ui.press(name);
            assertEquals(Strings.getString("done"), Ui.waitForText(form.statusItem, Strings.getString("done")));
            javax.microedition.lcdui.ChoiceGroup found = (javax.microedition.lcdui.ChoiceGroup)form.get(3);
            // LookupServer appends matches in file order, so Sindh comes before Telangana here.
            assertEquals("Hyderabad, Sindh, Pakistan", found.getString(0));
            assertEquals("Hyderabad, Telangana, India", found.getString(1));
            found.setSelectedIndex(1, true);
            // Pressing the list with row 1 chosen saves that place, which the store shows as
            // "Hyderabad, India".
            Ui.press(found);
            assertTrue(saved("Hyderabad, India"));

            name.setString("Atlantis");
            Ui.press(name);
            // With no match the server returns the bare prefix; the app alerts and the result list
            // is emptied.
            assertEquals(Strings.getString("msg_no_match"), Ui.dismiss());
            assertEquals(0, found.size());

            // A search stopped while the server still holds it leaves the next search its answer.
            final ServerSocket server2 = new ServerSocket(0, 2, InetAddress.getByName("127.0.0.1"));
            // Later lookups go to this raw socket instead of the HTTP server, so the test controls
            // when each answer arrives.
            System.setProperty("http.proxyPort", "" + server2.getLocalPort());
            final Vector asked = new Vector();
            Peer held = new Peer() {
                void exchange() throws Exception {
                    // Accepts both connections before answering either, then answers the first
                    // and, 500 ms later, the second.
                    asked.addElement(server2.accept());
                    asked.addElement(server2.accept());
                    answer((Socket)asked.elementAt(0));
                    Thread.sleep(500);
                    answer((Socket)asked.elementAt(1));
                }
            };
            held.start();
            name.setString("Cairo");
            Ui.press(name);
            // Waits up to 5 s until the first search has connected.
            for (int i = 0; i < 100 && asked.isEmpty(); i++) Ui.sleep(50);
            // Keeps the search thread before the next press, which is expected to stop it; join
            // then waits up to 5 s for it to end.
            Thread stopped = form.worker;
            Ui.press(name);
            stopped.join(5000);
            Ui.press(name);
            assertEquals(Strings.getString("done"), Ui.waitForText(form.statusItem, Strings.getString("done")));
            held.result();
            server2.close();
            // The search started last shows Cairo first.
            assertEquals("Cairo, Egypt", found.getString(0));
        } finally {
            // Stops the HTTP server at once, with no delay, and removes the proxy host.
            http.getMethod("stop", new Class[] {int.class}).invoke(server, new Object[] {new Integer(0)});
            System.getProperties().remove("http.proxyHost");
        }
    }

    /** Answers the lookup asked on the socket with Cairo, as the lookup server does. */
    static void answer(Socket socket) {
        try {
            java.io.BufferedReader in = new java.io.BufferedReader(new java.io.InputStreamReader(socket.getInputStream()));
            // A search stopped before its request arrived closes the socket: nothing is read then.
            for (String line = in.readLine(); line != null && line.length() > 0; line = in.readLine()) {
            }
            OutputStream out = socket.getOutputStream();
            // CAIRO is ASCII, so its length in characters equals the byte count in Content-Length.
            out.write(("HTTP/1.0 200 OK\r\nContent-Length: " + CAIRO.length() + "\r\n\r\n" + CAIRO).getBytes("UTF-8"));
            socket.close();
        } catch (IOException stoppedByThePhone) {
        }
    }

    @Test
    public void newPlaceByHandAndTheCurrentOneFromTheSharingMenu() {
        Ui.waitFor(MainScreen.class);
        // Starts a new place by hand from the sharing menu.
        newMenu("manual");
        Form form = (Form)Ui.waitFor(LocationForm.class);
        ((TextField)form.get(0)).setString("Doha");
        ((TextField)form.get(2)).setString("Qatar");
        ((TextField)form.get(3)).setString("25 17 N");
        ((TextField)form.get(4)).setString("51 32 E");
        ((TextField)form.get(5)).setString("3");
        Ui.command("ok");
        Ui.waitFor(SharingScreen.ShareOptionList.class);
        // The new place is stored and shown by city and country.
        assertTrue(saved("Doha, Qatar"));

        Ui.command("back");
        Ui.command("back");
        Ui.waitFor(MainScreen.class);
        // Quick edit sets the current place's first three fields.
        Ui.command("quick_edit");
        form = (Form)Ui.waitFor(LocationForm.class);
        ((TextField)form.get(0)).setString("24 28 N");
        ((TextField)form.get(1)).setString("54 22 E");
        ((TextField)form.get(2)).setString("4");
        Ui.command("ok");
        newMenu("add_current");
        form = (Form)Ui.waitFor(LocationForm.class);
        // add_current opens the form already holding the current place, so field 3 shows the
        // latitude just entered.
        assertEquals("24 28 N", ((TextField)form.get(3)).getString());
        ((TextField)form.get(0)).setString("Abu Dhabi");
        ((TextField)form.get(2)).setString("UAE");
        Ui.command("ok");
        Ui.waitFor(SharingScreen.ShareOptionList.class);
        assertTrue(saved("Abu Dhabi, UAE"));
    }
}
