/*
 * Static entry point that forwards each call to the ContextImpl singleton. configure hands over
 * the Customization, getPresenter returns its Presenter, and getVersion reports the SDK version.
 */
package com.welrotec.mobileid.sdk.highlevel;

import com.welrotec.mobileid.sdk.highlevel.internal.ContextImpl;

public class MidHighLevelSdkContext
{
    public static String getVersion()
    {
        return ContextImpl.getVersion();
    }

    public static void configure(Customization customization)
    {
        ContextImpl.getInstance().configure(customization);
    }

    synchronized public static Presenter getPresenter()
    {
        return ContextImpl.getInstance().getPresenterImpl();
    }
}
