/*
 * Waits for one incoming Bluetooth connection and reads a single location packet from it.
 * startWaiting shows a waiting status and starts the worker, whose run makes the device
 * discoverable, opens a serial-port service under the same UUID that BluetoothSender searches for,
 * blocks until a peer connects, and passes the text to onReceived. The notifier is shared through
 * the inherited connection field while it is open. Errors report a status and pass null to
 * onReceived.
 */
package com.evlalio.alsalah.midp2;

import com.evlalio.alsalah.Strings;

import java.io.DataInputStream;
import java.io.IOException;

import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.LocalDevice;
import javax.bluetooth.UUID;
import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;
import javax.microedition.io.StreamConnectionNotifier;

/**
 * Receives locations by Bluetooth.
 *
 */
public final class BluetoothReceiver extends ReceiverTask {

	/**
	 * The application Bluetooth service identifier.
	 * The service is used to connect between two or more
	 * Bluetooth devices that are running the application.
	 * The service identifier is a 128-bit UUID.
	 */
	private static final UUID serviceUuid
			= new UUID("BAE0D0C0B0A000955570605040302010", false);

	protected BluetoothReceiver() {
		super(Strings.getString("bluetooth"));
		init();
	}

	public final void startWaiting() {
		setStatus(Strings.getString("waiting"));
		startWorker();
	}

	public final void run() {
		StreamConnectionNotifier notifier = null;
		StreamConnection connection = null;
		DataInputStream input = null;

		try {
			LocalDevice local = LocalDevice.getLocalDevice();
			// General discoverable mode lets any nearby device find this one during inquiry while
			// the service waits.
			local.setDiscoverable(DiscoveryAgent.GIAC);

			// Storing the notifier in the shared connection field before the blocking accept makes
			// it reachable from outside this thread while acceptAndOpen waits.
			this.connection = notifier = (StreamConnectionNotifier)Connector.open("btspp://localhost:" +
					serviceUuid.toString() +
					";authenticate=false;" +
					"authorize=false;" +
					"encrypt=false;" +
					"name=AlSalah");

			connection = notifier.acceptAndOpen();

			// If worker no longer refers to this thread, the accepted connection is dropped
			// without reading or changing status.
			if (Thread.currentThread() == worker) {
				setStatus(Strings.getString("receiving"));
				input = connection.openDataInputStream();
				// Reads one length-prefixed string, matching the single writeUTF call in
				// BluetoothSender.
				String packet = input.readUTF();

				if (Thread.currentThread() == worker) {
					onReceived(packet);
					setStatus(Strings.getString("done"));
				} else {
					setStatus(Strings.getString("failed"));
				}
			}

		} catch (Exception e) {
			setStatus(Strings.getString("error"));
			// null tells the receiver side that no packet arrived.
			onReceived(null);
		} finally {
			try {
				if (input != null) input.close();
				if (connection != null) connection.close();
				if (notifier != null) notifier.close();
			} catch (IOException e) {
				//ignore
			}
			// Clears the shared field only if it still holds this notifier, so a connection stored
			// by someone else is kept.
			if (this.connection == notifier) this.connection = null;
			worker = null;
		}
	}
}
