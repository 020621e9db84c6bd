/*
 * A Form base whose Cancellable methods report an idle, finished state, and whose cancel does
 * nothing.
 */
package com.evlalio.alsalah.midp;

import com.evlalio.alsalah.Cancellable;

import javax.microedition.lcdui.Form;

public abstract class BaseForm extends Form implements Cancellable {

    public BaseForm(String s) {
        super(s);
    }

    public boolean isRunning() { return false; }
    public boolean isFinished() { return true; }
    public void cancel() { }
}
