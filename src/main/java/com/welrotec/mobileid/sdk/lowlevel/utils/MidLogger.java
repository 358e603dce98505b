package com.welrotec.mobileid.sdk.lowlevel.utils;

import com.welrotec.libs.logging.Logger;

/**
 * Logging facility for MobileId SDK. It prefixes every message with the SDK tag and
 * the simple name of the given class.
 *
 */
public class MidLogger {

    /**
     * Log debug level message.
     * @param cls class in which the event occurs
     * @param message log message
     */
    public static synchronized void d(Class cls, String message) {
        // Every overload builds the same prefix, for example "MIDSDK-LOW: Foo: started" for class
        // Foo. A null cls throws NullPointerException.
        Logger.d("MIDSDK-LOW: " + cls.getSimpleName() + ": " + message);
    }
    /**
     * Log debug level message with stack trace.
     * @param cls class in which the event occurs
     * @param message log message
     * @param cause error to log 
     */
    public static synchronized void d(Class cls, String message, Throwable cause) {
        Logger.d("MIDSDK-LOW: " + cls.getSimpleName() + ": " + message, cause);
    }
    /**
     * Log warning level message.
     * @param cls class in which the event occurs
     * @param message log message
     */
    public static synchronized void w(Class cls, String message) {
        Logger.w("MIDSDK-LOW: " + cls.getSimpleName() + ": " + message);
    }
    /**
     * Log warning level message with stack trace.
     * @param cls class in which the event occurs
     * @param message log message
     * @param cause error to log
     */
    public static synchronized void w(Class cls, String message, Throwable cause) {
        Logger.w("MIDSDK-LOW: " + cls.getSimpleName() + ": " + message, cause);
    }
    /**
     * Log error level message.
     * @param cls class in which the event occurs
     * @param message log message
     */
    public static synchronized void e(Class cls, String message) {
        Logger.e("MIDSDK-LOW: " + cls.getSimpleName() + ": " + message);
    }
    /**
     * Log error level message with stack trace.
     * @param cls class in which the event occurs
     * @param message log message
     * @param cause error to log
     */
    public static synchronized void e(Class cls, String message, Throwable cause) {
        // All methods are static synchronized on MidLogger, so messages from different threads
        // reach Logger one at a time, in the order the lock is taken.
        Logger.e("MIDSDK-LOW: " + cls.getSimpleName() + ": " + message, cause);
    }

}
