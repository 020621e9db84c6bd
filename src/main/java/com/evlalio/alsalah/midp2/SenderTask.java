package com.evlalio.alsalah.midp2;

import com.evlalio.alsalah.Location;

/**
 * Form that sends the payload to a receiver it searches for on a worker thread.
 */
public abstract class SenderTask extends PayloadForm {

	protected SenderTask(String name, Location[] items) {
		super(name, items);
	}

	/**
	 * Called by the navigator once the form is shown: the search starts.
	 */
	public final void cancel() {
		// The search begins when the form is shown rather than when it is built.
		startSearch();
	}

	public abstract void startSearch();
}
