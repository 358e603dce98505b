/*
 * Levels of assurance 2, 3 and 4, each holding its number for getValue.
 */
package com.welrotec.mobileid.sdk.lowlevel.enumerations;

public enum Loa {
    LOA2(2),
    LOA3(3),
    LOA4(4);

    private int value;

    Loa(int value) {
    	this.value = value;
	}

	public final int getValue() {
        return value;
    }
}
