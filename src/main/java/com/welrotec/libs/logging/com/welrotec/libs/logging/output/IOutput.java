/*
 * Log sink contract with debug, warning and error levels, each taking a message alone or with a
 * throwable.
 */
package com.welrotec.libs.logging.com.welrotec.libs.logging.output;

/**
 * A destination of the {@link com.welrotec.libs.logging.Logger}'s messages.
 */
public interface IOutput
{
    void d(String message);

    void d(String message, Throwable e);

    void w(String message);

    void w(String message, Throwable e);

    void e(String message);

    void e(String message, Throwable e);
}
