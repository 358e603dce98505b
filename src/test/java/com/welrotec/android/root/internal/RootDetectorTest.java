package com.welrotec.android.root.internal;

import static org.junit.Assert.assertEquals;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.charset.StandardCharsets;

public class RootDetectorTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** Run in a JVM of its own, which sees only the PATH the test gives it. */
    public static void main(String[] args) {
        // Both answers are printed on one line; answerWithPath compares this exact text, so the
        // format must not change.
        System.out.print(RootDetector.isRooted() + " " + RootDetector.hasRootTraces());
    }

    private String answerWithPath(String path) throws Exception {
        // Uses the same java binary and class path as this run, so only PATH differs for the
        // child.
        ProcessBuilder builder = new ProcessBuilder(
                new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-cp", System.getProperty("java.class.path"), RootDetectorTest.class.getName());
        builder.environment().put("PATH", path);
        // stderr is merged into the output, so any error text makes the equality checks fail.
        Process process = builder.redirectErrorStream(true).start();
        // The output is read before waitFor, so a full pipe cannot block the child.
        String out = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        process.waitFor();
        return out.trim();
    }

    @Test
    public void answersFromWhatThePathHolds() throws Exception {
        // This Linux host's PATH holds the traces the detector looks for; an empty folder holds none.
        assertEquals("true true", answerWithPath(System.getenv("PATH")));
        assertEquals("false false", answerWithPath(folder.getRoot().getPath()));
    }
}
