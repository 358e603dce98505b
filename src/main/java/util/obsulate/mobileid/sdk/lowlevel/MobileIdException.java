/*
 * Checked exception carrying an optional message and an optional cause. It is final, so it cannot
 * be subclassed.
 */
package util.obsulate.mobileid.sdk.lowlevel;

public final class MobileIdException extends Exception {
    public MobileIdException() {
	super();
    }
    
    public MobileIdException(String message, Exception e) {
	super(message, e);
    }
    
    public MobileIdException(String message) {
	super(message);
    }    
}
