package com.welrotec.android.context.resolver;

import android.content.Context;

/**
 * Resolves the application's context for code that is handed none.
 */
public class AndroidContextResolver
{
    /**
     * @return The running application, as the platform's ActivityThread knows it.
     */
    public static Context getContext()
    {
        try
        {
            // A platform class is reached by reflection. Any lookup or invoke failure is rethrown
            // unchecked, so callers need no catch.
            return (Context) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        }
        catch (ReflectiveOperationException e)
        {
            throw new IllegalStateException(e);
        }
    }
}
