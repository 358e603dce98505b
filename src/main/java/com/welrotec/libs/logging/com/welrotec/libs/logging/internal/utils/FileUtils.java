/*
 * Appends timestamped, tagged lines to one of two text files in a directory on external storage,
 * rotating between them so the pair stays bounded. saveToExtMemory asks getFile for its target.
 * getFile creates the directory and both files, then picks one by size and may empty one with
 * wipe. Failures become a long toast posted to the main looper, so callers on any thread only see
 * a false result.
 */
package com.welrotec.libs.logging.com.welrotec.libs.logging.internal.utils;

import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.welrotec.android.context.resolver.AndroidContextResolver;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;

public class FileUtils
{
    /**
     * Computed when the class is first used, so the resolver's context must already be available
     * then. For a package name p, the files are p_1.txt and p_2.txt.
     */
    private static final String FILE_NAME_1 = AndroidContextResolver.getContext().getPackageName() + "_1.txt";
    private static final String FILE_NAME_2 = FILE_NAME_1.replace("_1.txt", "_2.txt");
    /**
     * Byte limit per file as reported by File.length(). It is checked before the write, so a file
     * can end a little above it.
     */
    private static final long MAX_SIZE = 30000;
    private static Handler sHandler = new Handler(Looper.getMainLooper());

    /**
     * Synchronized on the class, so the size check, any wipe and the append happen as one step for
     * one caller at a time. Returns true only after the line was written and flushed.
     */
    public static synchronized boolean saveToExtMemory(String error, String tag, String directory)
    {
        boolean result = false;

        File file = getFile(directory);

        if (file != null)
        {
            BufferedWriter bw = null;
            try
            {
                FileWriter fw = new FileWriter(file.getAbsolutePath(), true);
                bw = new BufferedWriter(fw);
                // The tag leads the line, then the message.
                bw.write(getTime() + " : " + tag + " : " + error + "\n");
                bw.newLine();
                bw.flush();
                result = true;
            }
            catch (IOException e)
            {
                sHandler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        Toast.makeText(AndroidContextResolver.getContext(), e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                });
            }
            finally
            {
                if (bw != null)
                {
                    try
                    {
                        bw.close();
                    }
                    catch (IOException e)
                    {
                    }
                }
            }
        }

        return result;
    }

    private static File getFile(String directory)
    {
        File file1 = null;
        File file2 = null;

        File parentDir = new File(Environment.getExternalStorageDirectory(), directory);

        file1 = new File(parentDir, FILE_NAME_1);
        file2 = new File(parentDir, FILE_NAME_2);

        try
        {
            if (!parentDir.exists())
            {
                if (!parentDir.mkdirs())
                {
                    throw new IOException("Could not create directory");
                }
            }

            if (!file1.exists())
            {
                file1.createNewFile();
            }

            if (!file2.exists())
            {
                file2.createNewFile();
            }
        }
        catch (IOException e)
        {
            sHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    Toast.makeText(AndroidContextResolver.getContext(), e.getMessage(), Toast.LENGTH_LONG).show();
                }
            });

            return null;
        }

        // Example: with file1 at 30500 bytes and file2 at 12000, the line goes to file2. Once
        // file2 also passes 30000, file1 is emptied and used again. While file1 sits between 29001
        // and 30000 bytes, file2 is emptied on each write, so it starts fresh when file1
        // overflows.
        if (file1.length() > MAX_SIZE)
        {
            if (file2.length() > MAX_SIZE)
            {
                wipe(file1);
            }
            else
            {
                file1 = file2;
            }
        }
        else
        {
            if (file1.length() > MAX_SIZE - 1000)
            {
                wipe(file2);
            }
        }

        return file1;
    }

    private static String getTime()
    {
        Date date = new Date();
        return date.toString() + " - " + date.getTime();
    }

    private static void wipe(File file)
     {
        PrintWriter writer = null;

        try
        {
            // Opening a PrintWriter truncates the file to zero length. If opening fails, only the
            // toast is posted and the file keeps its contents.
            writer = new PrintWriter(file);
        }
        catch (FileNotFoundException e)
        {
            sHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    Toast.makeText(AndroidContextResolver.getContext(), e.getMessage(), Toast.LENGTH_LONG).show();
                }
            });
        }

        if (writer != null)
        {
            writer.print("");
            writer.close();
        }
    }
}
