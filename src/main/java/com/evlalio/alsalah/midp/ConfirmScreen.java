/*
 * Base form for OK/Cancel dialogs; the form registers itself as listener for both commands. OK
 * runs confirm(), which calls the onCancel hook and then Navigator.back(); Cancel or Back only go
 * back. onOk runs from isFinished, which then returns true.
 */
package com.evlalio.alsalah.midp;

import com.evlalio.alsalah.Strings;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

abstract class ConfirmScreen extends BaseForm implements CommandListener {

	protected ConfirmScreen(String p_title) {
		super(p_title);
		// addCommands runs inside the superclass constructor, so an override sees subclass fields
		// before they are initialised.
		addCommands();
	}
	
	protected void addCommands() {
		addCommand(new Command(Strings.getString("ok"), Command.OK, 1));
		addCommand(new Command(Strings.getString("cancel"), Command.CANCEL, 1));
		setCommandListener(this);
	}
	
	public void commandAction(Command c, Displayable d) {
		if (c.getCommandType() == Command.OK) {
			confirm();
		} else if (c.getCommandType() == Command.CANCEL || c.getCommandType() == Command.BACK) {
			dismiss();
		}
	}
	
	protected abstract void onOk();
	protected abstract void onCancel();
	
	protected final void confirm() {
		onCancel();
		Navigator.back();
	}
	
	protected static void dismiss() {
		Navigator.back();
	}
	
	public final boolean isFinished() {
		onOk();
		return true;
	}

}
