package com.evlalio.alsalah;

/// An interface that defines a basic cancel option.
public interface Cancellable {
	
	/// Cancels an operation or process.
	void cancel();

	/// Returns true when the process is running. 
	boolean isRunning();

	/// Returns true when the process is finished, either cancelled or done.
	boolean isFinished();
}
