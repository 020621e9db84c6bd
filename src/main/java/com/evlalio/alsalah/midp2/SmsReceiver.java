/*
 * Listens for location packets sent by SMS to port 1786. The worker's run opens a server
 * connection and registers this object as its listener, then returns; each notification starts a
 * separate thread that receives one message and hands its text to onReceived. smsConnection and
 * the inherited connection field hold the same open connection and are both cleared when it
 * closes.
 */
package com.evlalio.alsalah.midp2;

import com.evlalio.alsalah.Strings;

import java.io.IOException;

import javax.microedition.io.Connector;
import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;
import javax.wireless.messaging.TextMessage;

/**
 * Receives locations by SMS.
 *
 */
public final class SmsReceiver extends ReceiverTask
		implements MessageListener {

	/**
	 * Null whenever no connection is open.
	 */
	MessageConnection smsConnection;

	protected SmsReceiver() {
		super(Strings.getString("sms"));
		init();
	}

	public final void startWaiting() {
		setStatus(Strings.getString("waiting"));
		startWorker();
	}

	/**
	 * Receiving happens on a new thread so this callback returns straight away.
	 */
	public final void notifyIncomingMessage(final MessageConnection conn) {

		Runnable receiver = new Runnable() {
			MessageConnection connection;

			{
				this.connection = conn;
			}

			public final void run() {
				setStatus(Strings.getString("receiving"));
				Message msg;
				try {
					msg = connection.receive();

					// Binary messages give a failed status and are not passed on.
					if (msg instanceof TextMessage) {
						onReceived(((TextMessage)msg).getPayloadText());
						setStatus(Strings.getString("done"));
					} else {
						setStatus(Strings.getString("failed"));
					}
				} catch (Exception e) {
					setStatus(Strings.getString("error"));
					onReceived(null);
				}
			}
		};

		new Thread(receiver).start();
	}

	public final void run() {
		try {
			// A server URL with only a port listens for messages sent to port 1786.
			connection = smsConnection = (MessageConnection)Connector.open("sms://:1786");
			smsConnection.setMessageListener(this);
		} catch (IOException e) {
			setStatus(Strings.getString("error"));
			onReceived(null);
			closeConnection();
		}
	}

	private void closeConnection() {
		if (smsConnection != null) {
			try {
				// Detaching the listener before closing stops further notifications.
				smsConnection.setMessageListener(null);
			} catch (IOException e) {
			}

			try {
				smsConnection.close();
			} catch (IOException e) {
				//ignore
			} finally {
				// Cleared in finally so the fields are null even when close throws.
				smsConnection = null;
				connection = null;
			}
		}
	}

	/**
	 * The connection is closed first, then the base class stops the worker.
	 */
	protected final void stopWorker() {
		closeConnection();
		super.stopWorker();
	}
}
