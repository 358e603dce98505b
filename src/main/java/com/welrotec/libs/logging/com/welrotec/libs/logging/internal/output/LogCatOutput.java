/*
 * Sends each IOutput level to Android's Log under one fixed tag: d to debug, w to warning and e to
 * error, passing the throwable through when one is given.
 */
package com.welrotec.libs.logging.com.welrotec.libs.logging.internal.output;

import android.util.Log;

import com.welrotec.libs.logging.com.welrotec.libs.logging.output.IOutput;

/**
 * Writes every level to LogCat under the given tag.
 */
public class LogCatOutput implements IOutput
{
    /**
     * Set once in the constructor and used as the tag of every message.
     */
    private String mTag;

    public LogCatOutput(String tag)
    {
        mTag = tag;
    }

    @Override
    public void d(String message)
    {
        Log.d(mTag, message);
    }

    @Override
    public void d(String message, Throwable e)
    {
        Log.d(mTag, message, e);
    }

    @Override
    public void w(String message)
    {
        Log.w(mTag, message);
    }

    @Override
    public void w(String message, Throwable e)
    {
        Log.w(mTag, message, e);
    }

    @Override
    public void e(String message)
    {
        Log.e(mTag, message);
    }

    @Override
    public void e(String message, Throwable e)
    {
        Log.e(mTag, message, e);
    }
}
