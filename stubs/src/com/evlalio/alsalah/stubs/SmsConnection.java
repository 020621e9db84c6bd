/*
 * Stand-in for the phone's SMS service behind sms:// addresses. A text message travels as one
 * UDP datagram on the loopback to the port of its address, so two running copies on this
 * machine reach each other; the number only names the receiver. "sms://:PORT" receives,
 * "sms://NUMBER:PORT" sends.
 */
package com.evlalio.alsalah.stubs;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Vector;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;
import javax.wireless.messaging.TextMessage;

public final class SmsConnection implements MessageConnection, Runnable {

    private static final class SmsMessage implements TextMessage {
        private String address, text;

        public void setAddress(String address) {
            this.address = address;
        }

        public void setPayloadText(String text) {
            this.text = text;
        }

        public String getPayloadText() {
            return text;
        }
    }

    private final DatagramSocket socket;
    private final int port;
    private final Vector inbox = new Vector();
    private MessageListener listener;
    private boolean closed;

    private SmsConnection(DatagramSocket socket, int port) {
        this.socket = socket;
        this.port = port;
    }

    static SmsConnection open(String url) throws IOException {
        int colon = url.lastIndexOf(':');
        int port = Integer.parseInt(url.substring(colon + 1));
        if (colon > "sms://".length()) {
            return new SmsConnection(new DatagramSocket(), port);
        }
        SmsConnection server = new SmsConnection(new DatagramSocket(port, InetAddress.getLoopbackAddress()), port);
        Thread reader = new Thread(server, "sms:" + port);
        reader.setDaemon(true);
        reader.start();
        return server;
    }

    /**
     * The type argument is ignored and a text message with no address always comes back, unlike
     * the Wireless Messaging API, which builds the requested type, rejects unknown ones and
     * presets a client connection's destination.
     */
    public Message newMessage(String type) {
        return new SmsMessage();
    }

    /**
     * The message's own address is ignored and the datagram goes to this connection's port,
     * whereas the Wireless Messaging API sends to the message's address.
     */
    public void send(Message msg) throws IOException {
        byte[] data = ((SmsMessage)msg).text.getBytes("UTF-8");
        socket.send(new DatagramPacket(data, data.length, InetAddress.getLoopbackAddress(), port));
    }

    /**
     * Blocks until a message has arrived.
     */
    public Message receive() throws IOException {
        synchronized (inbox) {
            while (inbox.isEmpty()) {
                if (closed) throw new InterruptedIOException("connection closed");
                try {
                    inbox.wait();
                } catch (InterruptedException e) {
                    throw new InterruptedIOException();
                }
            }
            Message msg = (Message)inbox.elementAt(0);
            inbox.removeElementAt(0);
            return msg;
        }
    }

    public void setMessageListener(MessageListener listener) throws IOException {
        this.listener = listener;
    }

    public void close() throws IOException {
        synchronized (inbox) {
            closed = true;
            inbox.notifyAll();
        }
        socket.close();
    }

    /** Receives datagrams until the connection is closed. */
    public void run() {
        byte[] buff = new byte[65536];
        while (!closed) {
            DatagramPacket packet = new DatagramPacket(buff, buff.length);
            SmsMessage msg = new SmsMessage();
            try {
                socket.receive(packet);
                msg.setPayloadText(new String(packet.getData(), 0, packet.getLength(), "UTF-8"));
            } catch (IOException e) {
                return;
            }
            msg.setAddress("sms://" + packet.getAddress().getHostAddress() + ":" + packet.getPort());
            synchronized (inbox) {
                inbox.addElement(msg);
                inbox.notifyAll();
            }
            MessageListener l = listener;
            if (l != null) l.notifyIncomingMessage(this);
        }
    }
}
