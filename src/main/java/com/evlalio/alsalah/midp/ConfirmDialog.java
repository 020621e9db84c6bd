/*
 * A confirmation form that shows one message with an accept command and a CANCEL-type command, and
 * acts as its own command listener. Commands of CANCEL or BACK type close it through
 * ConfirmScreen.dismiss. Every other command goes to the listener given at construction, then
 * Navigator.back leaves the dialog.
 */
package com.evlalio.alsalah.midp;

import com.evlalio.alsalah.Strings;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

public final class ConfirmDialog extends ConfirmScreen {
    private CommandListener listener;
    private StringItem messageItem;
    private int result;

    // type 1 shows yes/no buttons, any other type ok/cancel
    public ConfirmDialog(String title, String msg, CommandListener listener, Command okCommand, int type) {
        super(title);
        this.listener = listener;

        messageItem = new StringItem(null, msg);

        addCommand(okCommand);
        // The second command is always of CANCEL type, whichever label it gets, so commandAction
        // dismisses it instead of passing it to the listener.
        addCommand(((type == 1) ? new Command(Strings.getString("no"), Command.CANCEL, 1) : new Command(Strings.getString("cancel"), Command.CANCEL, 1)));
        append(messageItem);

        // The caller's listener is never attached directly; it is reached only through
        // commandAction, which decides whether to forward a command.
        setCommandListener(this);
    }

    public ConfirmDialog(String title, String msg, CommandListener listener, int type) {
        super(title);
        this.listener = listener;

        messageItem = new StringItem(null, msg);

        if (type == 1) {
            addCommand(new Command(Strings.getString("yes"), Command.OK, 1));
            addCommand(new Command(Strings.getString("no"), Command.CANCEL, 1));
        }
        else {
            addCommand(new Command(Strings.getString("ok"), Command.OK, 1));
            addCommand(new Command(Strings.getString("cancel"), Command.CANCEL, 1));
        }

        append(messageItem);

        setCommandListener(this);
    }

    public final void addCommands() { }

    public final void setMessage(String msg) {
        messageItem.setText(msg);
    }

    protected final void onOk() { }
    protected final void onCancel() { }

    public final void commandAction(Command command, Displayable displayable) {
        // CANCEL and BACK commands never reach the listener, so the caller hears only about the
        // accepting command.
        if (command.getCommandType() == Command.CANCEL || command.getCommandType() == Command.BACK) {
            ConfirmScreen.dismiss();
        }
        else if (listener != null) {
            listener.commandAction(command, this);
            Navigator.back();
        }
    }

    public final int getResult() {
        return result;
    }

    public final void setResult(int result) {
        this.result = result;
    }
}
