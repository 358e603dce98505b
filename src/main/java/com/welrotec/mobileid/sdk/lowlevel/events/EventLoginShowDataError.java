package com.welrotec.mobileid.sdk.lowlevel.events;

/**
 * This event informs the UI that login data has caused an error.
 */
public interface EventLoginShowDataError extends EventShowInfo {
	
}
