package com.welrotec.common.securekeypad.listener;

/**
 * This callback will be invoked at the start of the drawing and stop of the
 * drawing thread accessing and utilizing it.
 */

public interface DrawingLifeCycleListener {

	/**
	 * Called as a pair: startDrawing before the drawing thread runs, stopDrawing when it ends.
	 */
	void startDrawing();
	void stopDrawing();

}
