/*
 * Formats log calls as lines on a wrapped PrintStream, each prefixed with a one-letter level. Each
 * of the six d/w/e overloads ends in doOutput, and the one-argument forms pass a null throwable. A
 * shared instance wrapping System.out is created on first request and can be registered with
 * Logger once per process. Both static methods are synchronized on the class, so the flag and the
 * instance are read and written under one lock.
 */
package com.welrotec.mobileid.sdk.notifications.internal.utils;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.welrotec.libs.logging.Logger;
import com.welrotec.libs.logging.com.welrotec.libs.logging.output.IOutput;

import java.io.PrintStream;

/**
 * {@link IOutput} that outputs to some {@link PrintStream}.
 */
@SuppressWarnings({"UseOfSystemOutOrSystemErr", "UseOfSystemOutOrSystemErr"})
public class LoggerOutputPrintStream implements IOutput {

    // Set before Logger.addOutput is called, so if that call throws, later calls to
    // addSystemOutToLoggerOutputsOnce do not try again.
    private static boolean mSystemOutWasAlreadyAdded;
    private static LoggerOutputPrintStream mSystemOutOutput;

    public static synchronized void addSystemOutToLoggerOutputsOnce() {
        if (!mSystemOutWasAlreadyAdded) {
            mSystemOutWasAlreadyAdded = true;
            Logger.addOutput(getSystemOutLoggerInstance());
        }
    }

    @NonNull
    public static synchronized IOutput getSystemOutLoggerInstance() {
        if (mSystemOutOutput == null) {
            // Created on first request; every later call returns this same instance, which is also
            // the one handed to Logger.
            mSystemOutOutput = new LoggerOutputPrintStream(System.out);
        }
        return mSystemOutOutput;
    }

    @NonNull
    private final PrintStream mPrintStream;

    public LoggerOutputPrintStream(@NonNull final PrintStream printStream) {
        super();
        mPrintStream = printStream;
    }

    @Override
    public void d(@NonNull final String logMessage) {
        d(logMessage, null);
    }

    @Override
    public void d(@NonNull final String logMessage, @Nullable final Throwable throwable) {
        doOutput('D', logMessage, throwable);
    }

    @Override
    public void w(@NonNull final String logMessage) {
        w(logMessage, null);
    }

    @Override
    public void w(@NonNull final String logMessage, @Nullable final Throwable throwable) {
        doOutput('W', logMessage, throwable);
    }

    @Override
    public void e(@Nullable final String logMessage) {
        e(logMessage, null);
    }

    @Override
    public void e(@Nullable final String logMessage, @Nullable final Throwable throwable) {
        doOutput('E', logMessage, throwable);
    }

    // Example: e(null, t) prints "E: [null]" and then "E: " followed by t.getMessage(). Only the
    // message of the throwable is written, not its stack trace.
    private void doOutput(@NonNull final Character logLevel, @Nullable final String logMessage, @Nullable final Throwable throwable) {
        mPrintStream
                .append(logLevel)
                .append(": ")
                .append(logMessage == null ? "[null]" : logMessage)
                .println();

        if (throwable != null) {
            mPrintStream
                    .append(logLevel)
                    .append(": ")
                    .println(throwable.getMessage());
        }
    }
}
