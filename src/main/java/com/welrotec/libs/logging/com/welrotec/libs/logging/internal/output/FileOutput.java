/*
 * Writes every log level to the same rotating file pair through FileUtils, using the tag and
 * directory fixed at construction. Debug, warning and error entries come out identical, so the
 * level is not recorded.
 */
package com.welrotec.libs.logging.com.welrotec.libs.logging.internal.output;

import com.welrotec.libs.logging.com.welrotec.libs.logging.internal.utils.FileUtils;
import com.welrotec.libs.logging.com.welrotec.libs.logging.output.IOutput;

public class FileOutput implements IOutput
{
    private String mTag;
    private String mDirectory;

    public FileOutput(String tag, String directory)
    {
        mTag = tag;
        mDirectory = directory;
    }

    @Override
    public void d(String message)
    {
        FileUtils.saveToExtMemory(message, mTag, mDirectory);
    }

    @Override
    public void d(String message, Throwable e)
    {
        // Only the throwable's message is appended on a new line, not its type or stack trace. e
        // must not be null, and a null message is written as the text null.
        FileUtils.saveToExtMemory(message + "\n" + e.getMessage(), mTag, mDirectory);
    }

    @Override
    public void w(String message)
    {
        FileUtils.saveToExtMemory(message, mTag, mDirectory);
    }

    @Override
    public void w(String message, Throwable e)
    {
        FileUtils.saveToExtMemory(message + "\n" + e.getMessage(), mTag, mDirectory);
    }

    @Override
    public void e(String message)
    {
        FileUtils.saveToExtMemory(message, mTag, mDirectory);
    }

    @Override
    public void e(String message, Throwable e)
    {
        FileUtils.saveToExtMemory(message + "\n" + e.getMessage(), mTag, mDirectory);
    }
}
