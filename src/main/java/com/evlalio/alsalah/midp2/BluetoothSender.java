package com.evlalio.alsalah.midp2;

import com.evlalio.alsalah.Location;
import com.evlalio.alsalah.Strings;

import java.io.DataOutputStream;
import java.io.IOException;

import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.LocalDevice;
import javax.bluetooth.ServiceRecord;
import javax.bluetooth.UUID;
import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;

/**
 * Initiates location sharing by Bluetooth.
 * <p/>
 * Sharing by Bluetooth is initiated by clicking an item
 * in the option menu triggered from the share command.
 * It is not available from the new locations menu.
 * Once initiated, the application searches for
 * applications on near-by mobile phone
 * that able to receive the location(s).
 * Once connection has been established,
 * all the selected locations are transfered
 * with a single operation
 * and the connection is closed after the operation is completed.
 */
public final class BluetoothSender extends SenderTask {

	/**
	 * The application Bluetooth service identifier.
	 * The service is used to connect between two or more
	 * Bluetooth devices that are running the application.
	 * The service identifier is a 128-bit UUID.
	 */
	private static final UUID serviceUuid
			= new UUID("BAE0D0C0B0A000955570605040302010", false);

	public BluetoothSender(final Location[] locations) {
		super(Strings.getString("bluetooth"), locations);
		init();
	}

	public final void startSearch() {
		setStatus(Strings.getString("searching"));
		startWorker();
	}

	public final void run() {
		StreamConnection connection = null;
		DataOutputStream output = null;

		try {
			DiscoveryAgent discovery =
					LocalDevice.getLocalDevice().getDiscoveryAgent();

			// Checks that this thread is still the current worker, so a cancelled task stops
			// before connecting.
			if (Thread.currentThread() != worker) return;
			setStatus(Strings.getString("connecting"));

			// Returns null when no matching service is found, which is reported as failed.
			String url = discovery.selectService(serviceUuid, ServiceRecord.NOAUTHENTICATE_NOENCRYPT, false);

			if (url != null && Thread.currentThread() == worker) {
				setStatus(Strings.getString("sending"));

				connection = (StreamConnection)Connector.open(url);
				output = connection.openDataOutputStream();
				// Sends all selected locations in one writeUTF call, which caps the encoded
				// payload at 65535 bytes.
				output.writeUTF(payload);
				output.flush();

				setStatus(Strings.getString("done"));
			} else {
				setStatus(Strings.getString("failed"));
			}

		} catch (Exception e) {
			setStatus(Strings.getString("error"));

		} finally {
			// Stream is closed before the connection; a failure in the first close skips the
			// second.
			try {
				if (output != null) output.close();
				if (connection != null) connection.close();
			} catch (IOException e) {
				//ignore
			}
		}
	}
}
