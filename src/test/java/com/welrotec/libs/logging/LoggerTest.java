/*
 * Checks that Logger fans each message out to every added output. One is a LogCat output under a
 * fixed tag; the other is a file output under midlogs on external storage, with files numbered per
 * application package. A second test fills the first file by hand to show that later entries go to
 * the next file.
 */
package com.welrotec.libs.logging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Environment;
import android.util.Log;

import com.welrotec.libs.logging.com.welrotec.libs.logging.output.OutputFactory;
import com.welrotec.mobileid.sdk.lowlevel.utils.MidLogger;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LoggerTest {

    private static final String TAG = "MIDTEST";

    /**
     * Builds the path the file output writes to: the package name followed by _1.txt for the first
     * file.
     */
    private static File logFile(int number) {
        return new File(Environment.getExternalStorageDirectory(),
                "midlogs/" + RuntimeEnvironment.getApplication().getPackageName() + "_" + number + ".txt");
    }

    private static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    @After
    public void clearOutputs() {
        // Outputs are held statically by Logger, so clearing them after each test keeps them from
        // also receiving the next test's messages.
        Logger.clearOutputs();
    }

    @Test
    public void fansOutToLogCatAndToAFileWhoseLinesLeadWithTheTag() throws Exception {
        Logger.addOutput(OutputFactory.createLogCatOutput(TAG));
        Logger.addOutput(OutputFactory.createFileOutput(TAG, "midlogs"));

        MidLogger.d(LoggerTest.class, "started");
        Logger.w("warned", new IOException("disk"));

        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(TAG);
        assertEquals(Log.DEBUG, logs.get(0).type);
        // MidLogger puts the layer marker and the calling class's simple name before the message.
        assertEquals("MIDSDK-LOW: LoggerTest: started", logs.get(0).msg);
        assertEquals(Log.WARN, logs.get(1).type);
        assertEquals("disk", logs.get(1).throwable.getMessage());

        // Each file entry ends in a blank line, so splitting on two newlines yields one element
        // per entry. A throwable's message follows the entry text on the next line.
        String[] entries = read(logFile(1)).split("\n\n");
        assertEquals(2, entries.length);
        assertTrue(entries[0], entries[0].matches(".* - \\d+ : " + TAG + " : MIDSDK-LOW: LoggerTest: started"));
        assertTrue(entries[1], entries[1].matches(".* - \\d+ : " + TAG + " : warned\ndisk"));
    }

    @Test
    public void aFullFileHandsOverToTheSecond() throws Exception {
        Logger.addOutput(OutputFactory.createFileOutput(TAG, "midlogs"));
        Logger.d("first");
        char[] filler = new char[30001];
        Arrays.fill(filler, 'x');
        // Overwriting file 1 with 30001 characters, after the first entry has created it, makes it
        // count as full.
        Files.write(logFile(1).toPath(), new String(filler).getBytes(StandardCharsets.UTF_8));

        Logger.e("second");

        // File 1 stays at exactly 30001 bytes, so the new entry went only to file 2.
        assertEquals(30001, logFile(1).length());
        assertTrue(read(logFile(2)).endsWith(" : " + TAG + " : second\n\n"));
    }
}
