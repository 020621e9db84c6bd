/*
 * Sends the payload as an SMS text message to port 1786 of a number typed into a text field.
 * Choosing Send on the field trims the number, ignores a blank one, sets the status and calls
 * startWorker. run opens the sms connection, sends the message, reports done or failed, then
 * closes the connection and clears worker.
 */
package com.evlalio.alsalah.midp2;

import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.TextField;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import com.evlalio.alsalah.Location;

/**
 * Form that sends the payload by SMS to the entered number.
 */
public final class SmsForm extends PayloadForm
		implements ItemCommandListener {

	private String phoneNumber;
	private TextField phoneField;
	private Command sendCommand;


	/**
	 * @param locations locations to send
	 */
	public SmsForm(Location[] locations) {
		super(com.evlalio.alsalah.Strings.getString("sms"), locations);
		sendCommand =
			new Command(
				com.evlalio.alsalah.Strings.getString("send"),
				Command.ITEM,
				1);


		// sendCommand is assigned first so that it is already set if init() reaches addStatusItem,
		// which makes it the field's default command.
		init();

	}

	protected final void addStatusItem() {

		// Holds at most 25 characters; the ANY constraint accepts any characters, including '+'.
		phoneField = new TextField("", "", 25, TextField.ANY);
		phoneField.setLayout(Item.LAYOUT_2 |
				Item.LAYOUT_NEWLINE_AFTER | Item.LAYOUT_EXPAND);
		phoneField.setDefaultCommand(sendCommand);
		phoneField.setItemCommandListener(this);
		append(phoneField);

		// The phone field is placed before the inherited status item.
		super.addStatusItem();

	}

	/**
	 * @see javax.microedition.lcdui.ItemCommandListener#commandAction(Command, Item)
	 */
	public final void commandAction(Command c, Item item) {
		if (c == sendCommand) {
			// Stored in a field because run() reads it later on the worker thread.
			phoneNumber = phoneField.getString().trim();
			if (phoneNumber.trim().length() == 0) {
				return;
			}

			setStatus(com.evlalio.alsalah.Strings.getString("sending"));
			startWorker();

		}
	}

	/**
	 * @see com.evlalio.alsalah.midp2.PayloadForm#run()
	 */
	public final void run() {
		final int PORT = 1786;
		MessageConnection connection = null;
		try {
			String addr = "sms://" + phoneNumber + ":" + PORT;
			connection = (MessageConnection) Connector.open(addr);
			updateStatus(com.evlalio.alsalah.Strings.getString("sending"));
			TextMessage message =
				(TextMessage) connection.newMessage(MessageConnection.TEXT_MESSAGE);
			message.setAddress(addr);
			message.setPayloadText(payload);

			connection.send(message);
			updateStatus(com.evlalio.alsalah.Strings.getString("done"));
		} catch (Exception x) {
			// Any failure, including an unusable number, reports failed.
			updateStatus(com.evlalio.alsalah.Strings.getString("failed"));
		} finally {
			try {
				if (connection != null) {
					connection.close();
				}
			} catch (IOException e) {}
			worker = null;
		}

	}
}
