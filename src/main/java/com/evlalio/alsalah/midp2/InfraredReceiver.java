/*
 * Waits for one OBEX PUT over infrared, reads a single UTF string from it and passes it, or null
 * on failure, to onReceived, updating the status text as it goes. startWaiting sets the waiting
 * status and calls startWorker. run blocks in acceptAndOpen, whose handler signals the captured
 * worker thread once the put is handled, and run waits for that signal before reporting done. The
 * finally block closes both connections and clears the worker field.
 */
package com.evlalio.alsalah.midp2;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;
import javax.microedition.io.InputConnection;
import javax.obex.Operation;
import javax.obex.ResponseCodes;
import javax.obex.ServerRequestHandler;
import javax.obex.SessionNotifier;

/**
 * Receives a payload over an infrared OBEX connection.
 */
public final class InfraredReceiver extends ReceiverTask {

	protected InfraredReceiver() {
		super(com.evlalio.alsalah.Strings.getString("infrared"));
		init();
	}

	/**
	 * @see com.evlalio.alsalah.midp2.ReceiverTask#startWaiting()
	 */
	public final void startWaiting() {
		setStatus(com.evlalio.alsalah.Strings.getString("waiting"));
		startWorker();
	}

	/**
	 * 
	 * @see java.lang.Runnable#run()
	 */
	public final void run() {
		Connection conn = null;
		SessionNotifier notifier = null;
		try {
			notifier =
				(SessionNotifier) Connector.open("irdaobex://localhost;ias=AlSalah");
			this.connection = notifier;
			// Captured locally so the handler and this thread lock the same object even after the
			// worker field is cleared.
			final Thread waiter = worker;
			// Set with the notify, so a put that ends before the wait below is not waited for.
			final boolean[] put = {false};
			conn = notifier.acceptAndOpen(new ServerRequestHandler() {
				public int onPut(Operation op) {
					DataInputStream is = null;
					try {
						is = ((InputConnection) op).openDataInputStream();
						onReceived(is.readUTF());
					} catch (Exception x) {
						onReceived(null);
					} finally {
						try {
							if (is != null) {
								is.close();
							}
						} catch (IOException e) {}
						// The notify always runs, after onReceived(), including after a failed read.
						synchronized (waiter) {
							put[0] = true;
							waiter.notify();
						}
					}
					// Reports success to the sender even when the read failed.
					return ResponseCodes.OBEX_HTTP_OK;
				}
			});
			// A thread that is no longer the worker returns without waiting; the finally block
			// still closes both connections.
			if (Thread.currentThread() != worker) {
				return;
			}
			updateStatus(com.evlalio.alsalah.Strings.getString("receiving"));
			synchronized (waiter) {
				if (!put[0]) waiter.wait();
			}
			updateStatus(com.evlalio.alsalah.Strings.getString("done"));
		} catch (Exception x) {
			updateStatus(com.evlalio.alsalah.Strings.getString("error"));
			onReceived(null);
		} finally {
			try {
				if (conn != null) {
					conn.close();
				}
				if (notifier != null) {
					notifier.close();
				}
			} catch (IOException e) {}
			// Clears the field only if it still holds this notifier, leaving any other value in
			// place.
			if (this.connection == notifier) {
				this.connection = null;
			}
			this.worker = null;
		}

	}
}
