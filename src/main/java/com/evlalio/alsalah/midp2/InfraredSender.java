package com.evlalio.alsalah.midp2;

import com.evlalio.alsalah.Location;
import com.evlalio.alsalah.Strings;

import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.obex.ClientSession;
import javax.obex.HeaderSet;
import javax.obex.Operation;
import javax.obex.ResponseCodes;

/**
 * Initiates location sharing by Infrared.
 * <p/>
 * Sharing by Infrared is initiated by clicking an item
 * in the option menu triggered from the share command.
 * It is not available from the new locations menu.
 * Once initiated, the application searches for
 * applications on near-by mobile phone
 * that able to receive the location(s).
 */
public final class InfraredSender extends SenderTask {

	public InfraredSender(final Location[] locations) {
		super(Strings.getString("infrared"), locations);
		init();
	}

	public final void startSearch() {
		setStatus(Strings.getString("searching"));
		startWorker();
	}

	public final void run() {
		ClientSession session = null;
		Operation operation = null;
		DataOutputStream output = null;
		try {
			// The ias name must match what the receiving side registers, or discovery finds no
			// peer.
			session = (ClientSession)Connector.open("irdaobex://discover;ias=AlSalah");
			setStatus(Strings.getString("connecting"));

			// Passing null sends the connect request with no headers.
			HeaderSet request = session.connect(null);

			int response = request.getResponseCode();

			// Proceeds only on OK and only if this thread is still the active worker.
			if (response == ResponseCodes.OBEX_HTTP_OK && Thread.currentThread() == worker) {
				operation = session.put(session.createHeaderSet());
				output = operation.openDataOutputStream();
				if (output != null && Thread.currentThread() == worker) {

					setStatus(Strings.getString("sending"));
					output.writeUTF(payload);
					output.flush();

					response = operation.getResponseCode();

					// The response code is read after writing, so it reflects how the peer handled
					// the data.
					if (response != ResponseCodes.OBEX_HTTP_OK) {
						setStatus(Strings.getString("failed"));
					} else {
						setStatus(Strings.getString("done"));
					}
				}
			} else {
				setStatus(Strings.getString("failed"));
			}

		} catch (Exception e) {
			setStatus(Strings.getString("error"));
		} finally {
			// Closed in reverse order of opening; an exception in an earlier close skips the later
			// ones.
			try {
				if (output != null) output.close();
				if (operation != null) operation.close();
				if (session != null) session.close();
			} catch (IOException e) {
				//ignore
			}
		}
	}
}
