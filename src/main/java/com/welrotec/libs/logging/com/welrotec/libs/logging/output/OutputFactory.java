/*
 * Builds the two output kinds that Logger.addOutput accepts: a LogCatOutput that takes only a tag,
 * or a FileOutput writing under the given external-storage directory.
 */
package com.welrotec.libs.logging.com.welrotec.libs.logging.output;

import com.welrotec.libs.logging.com.welrotec.libs.logging.internal.output.FileOutput;
import com.welrotec.libs.logging.com.welrotec.libs.logging.internal.output.LogCatOutput;

public class OutputFactory
{
    public static IOutput createLogCatOutput(String tag)
    {
        return new LogCatOutput(tag);
    }

    public static IOutput createFileOutput(String tag, String directory)
    {
        return new FileOutput(tag, directory);
    }
}
