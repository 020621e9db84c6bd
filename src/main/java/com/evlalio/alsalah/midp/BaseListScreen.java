package com.evlalio.alsalah.midp;

import com.evlalio.alsalah.Cancellable;

import javax.microedition.lcdui.List;

public abstract class BaseListScreen extends List implements Cancellable {

    public BaseListScreen(String title, int listType) {
        super(title, listType);
    }

    /**
     * Like BaseForm: a list is never running, so anything that checks Cancellable sees it as
     * already finished.
     */
    public boolean isRunning() { return false; }
    public boolean isFinished() { return true; }
    /**
     * Nothing runs, so there is nothing to stop.
     */
    public void cancel() { }
}
