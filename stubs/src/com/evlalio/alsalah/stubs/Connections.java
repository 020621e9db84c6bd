/*
 * Glue between MicroEmulator and the connections the phone would give: MicroEmulator loads it
 * with --impl and hands it the btspp, btgoep, irdaobex and sms schemes. Bluetooth goes to
 * BlueCove (with -Dbluecove.stack=emulator its emulated air, shared by every JVM on this
 * machine); infrared, which has no device here, becomes BlueCove's OBEX over TCP on the
 * loopback; SMS goes to SmsConnection.
 */
package com.evlalio.alsalah.stubs;

import com.intel.bluetooth.MicroeditionConnector;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;

import org.microemu.microedition.ImplFactory;
import org.microemu.microedition.ImplementationInitialization;
import org.microemu.microedition.io.ConnectorDelegate;

public final class Connections implements ImplementationInitialization, ConnectorDelegate {

    /** TCP port on the loopback that stands for the infrared link. */
    static final int IRDA_PORT = Integer.getInteger("irdaobex.port", 15650).intValue();

    public void registerImplementation(Map parameters) {
        String[] schemes = {"btspp", "btgoep", "irdaobex", "sms"};
        for (int i = 0; i < schemes.length; i++) {
            ImplFactory.registerGCF(schemes[i], this);
        }
    }

    public void notifyMIDletStart() {
    }

    public void notifyMIDletDestroyed() {
    }

    /**
     * "irdaobex://localhost;..." waits for a peer and "irdaobex://discover;..." connects to it.
     */
    static String toTcpObex(String name) {
        return name.startsWith("irdaobex://localhost") ? "tcpobex://:" + IRDA_PORT
                                                        : "tcpobex://127.0.0.1:" + IRDA_PORT;
    }

    public Connection open(String name, int mode, boolean timeouts) throws IOException {
        if (name.startsWith("sms:")) return SmsConnection.open(name);
        if (name.startsWith("irdaobex:")) name = toTcpObex(name);
        return MicroeditionConnector.open(name, mode, timeouts);
    }

    public Connection open(String name) throws IOException {
        return open(name, Connector.READ_WRITE, false);
    }

    public Connection open(String name, int mode) throws IOException {
        return open(name, mode, false);
    }

    public DataInputStream openDataInputStream(String name) throws IOException {
        return new DataInputStream(openInputStream(name));
    }

    public DataOutputStream openDataOutputStream(String name) throws IOException {
        return new DataOutputStream(openOutputStream(name));
    }

    public InputStream openInputStream(String name) throws IOException {
        return MicroeditionConnector.openInputStream(name);
    }

    public OutputStream openOutputStream(String name) throws IOException {
        return MicroeditionConnector.openOutputStream(name);
    }
}
