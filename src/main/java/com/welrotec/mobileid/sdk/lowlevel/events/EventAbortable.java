package com.welrotec.mobileid.sdk.lowlevel.events;

/**
 * Events of this type keep the operation waiting until the UI answers by proceeding or aborting.
 */
public interface EventAbortable extends Event {

	/**
	 * Aborts the current operation.
	 */
	void abort();

	/**
	 * Notifies the SDK that the UI is still busy, to keep the operation from timing out.
	 */
	void spam();
}
