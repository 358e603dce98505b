/*
 * Fans each log call out to every registered output, in the order the outputs were added, with or
 * without a throwable. The outputs sit in one static list shared across the process. Every method
 * locks on the Logger class, so adding or clearing outputs never overlaps with delivery.
 */
package com.welrotec.libs.logging;

import com.welrotec.libs.logging.com.welrotec.libs.logging.output.IOutput;

import java.util.ArrayList;
import java.util.List;

public class Logger
{
    private static List<IOutput> sOutputs = new ArrayList<>();

    /**
     * Duplicates are not checked, so adding the same output twice delivers each message to it
     * twice.
     */
    public static synchronized void addOutput(IOutput output)
    {
        sOutputs.add(output);
    }

    public static synchronized void clearOutputs()
    {
        sOutputs.clear();
    }

    public static synchronized void d(String message)
    {
        // With no outputs added, the message is dropped. A slow output holds the class lock and
        // delays every other logging thread.
        for (IOutput output : sOutputs)
        {
            output.d(message);
        }
    }

    public static synchronized void d(String message, Throwable e)
    {
        for (IOutput output : sOutputs)
        {
            output.d(message, e);
        }
    }

    public static synchronized void w(String message)
    {
        for (IOutput output : sOutputs)
        {
            output.w(message);
        }
    }

    public static synchronized void w(String message, Throwable e)
    {
        for (IOutput output : sOutputs)
        {
            output.w(message, e);
        }
    }

    public static synchronized void e(String message)
    {
        for (IOutput output : sOutputs)
        {
            output.e(message);
        }
    }

    public static synchronized void e(String message, Throwable e)
    {
        for (IOutput output : sOutputs)
        {
            output.e(message, e);
        }
    }
}
