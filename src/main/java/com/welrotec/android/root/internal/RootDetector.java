/*
 * Checks the device for signs of root by probing file paths, command output and directory
 * listings. Each path, file name and command word is stored as hex, turned into bytes by
 * ByteUtil.hexToBytes and XOR-ed by ByteUtil.xor against one shared 48-byte key, so no encoded
 * value may be longer than that key. hasRootFiles falls through to hasRootTraces, and both walk
 * the directories listed in an environment variable whose name is decoded the same way.
 */
package com.welrotec.android.root.internal;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Arrays;

@SuppressWarnings (
{
    "squid:S1166",
    "squid:S1191",
    "squid:S106",
    "squid:S1192",
    "squid:CallToDeprecatedMethod"
})
public final class RootDetector
{
    public static boolean isRooted()
    {
        // Passes the still-encoded name; existsInPath decodes it, and hasRootTraces looks for the
        // same name.
        return existsInPath(ByteUtil.hexToBytes("0130"));
    }

    public static boolean hasRootFiles()
    {
        byte[] k = ByteUtil.hexToBytes("7245034DFAD30FD3268D661F26097EB23E313D26270094EF30AA322881E6208EF76DE16BC3220C4D2C4CFDA5C05BD655");
        byte[] d = ByteUtil.hexToBytes("5D367A3E8EB662FC53FE1430516C53DC5B54590B556FFB9B");
        byte[] p = ByteUtil.hexToBytes("01302E2F9BB064A656");

        // xor reads the key by index, so the 24-byte directory and 9-byte file name use only the
        // key's first bytes.
        d = ByteUtil.xor(d, k);
        p = ByteUtil.xor(p, k);

        // The first positive check returns, so later probes and hasRootTraces run only when
        // earlier ones find nothing.
        if (fileExistsIn(new String(d), new String(p)) || existsInPath(ByteUtil.hexToBytes("1328732595A16EA0")))
        {
            return true;
        }

        d = ByteUtil.hexToBytes("5D367A3E8EB662FC44EC057048");
        k = ByteUtil.hexToBytes("7245034DFAD30FD3268D661F26097EB23E313D26270094EF30AA322881E6208EF76DE16BC3220C4D2C4CFDA5C05BD655");
        d = ByteUtil.xor(d, k);
        // A null directory makes fileExistsIn test the decoded value as a full path on its own.
        if (fileExistsIn(null, new String(d)))
        {
            return true;
        }

        d = ByteUtil.hexToBytes("5D367A3E8EB662FC44E40830086C06C6111F4E53");
        k = ByteUtil.hexToBytes("7245034DFAD30FD3268D661F26097EB23E313D26270094EF30AA322881E6208EF76DE16BC3220C4D2C4CFDA5C05BD655");
        d = ByteUtil.xor(d, k);
        return fileExistsIn(null, new String(d)) || hasRootTraces();
    }

    private static boolean existsInPath(byte[] k)
    {
        byte[] d;
        d = ByteUtil.hexToBytes("7245034DFAD30FD3268D661F26097EB23E313D26270094EF30AA322881E6208EF76DE16BC3220C4D2C4CFDA5C05BD655");
        byte[] p = ByteUtil.hexToBytes("22045705");
        String[] paths = System.getenv(new String(ByteUtil.xor(p, d))).split(":");

        // Scans entries from last to first and stops at the first directory that holds the decoded
        // name.
        for (int i = paths.length - 1; i >= 0; i--)
        {
            if (fileExistsIn(paths[i], new String(ByteUtil.xor(k, d))))
            {
                return true;
            }
        }

        return false;
    }

    public static boolean hasRootTraces()
    {
        byte[] k1 = ByteUtil.hexToBytes("0130");
        byte[] d1 = ByteUtil.hexToBytes("7245034DFAD30FD3268D661F26097EB23E313D26270094EF30AA322881E6208EF76DE16BC3220C4D2C4CFDA5C05BD655");
        String xkey = new String(ByteUtil.xor(k1, d1));

        byte[] pk = ByteUtil.hexToBytes("22045705");
        String[] paths = System.getenv(new String(ByteUtil.xor(pk, d1))).split(":");
        for (int i = paths.length - 1; i >= 0; i--)
        {
            // Per directory the command check runs first, then the listing check, then the native
            // call, whose first result element equal to 1 counts as a hit.
            if (commandOutputContains(paths[i], xkey) || isDirectoryTampered(paths[i]) || MedlJni.goMedlJni(paths[i], xkey)[0] == 1)
            {
                return true;
            }
        }
        return false;
    }

    private static boolean fileExistsIn(String path, String filename)
    {
        StringBuilder sb = new StringBuilder();
        try
        {
            // For example, path "/a" and name "b" test "/a/b".
            if (path != null)
            {
                sb.append(path).append('/');
            }
            sb.append(filename);

            return new File(sb.toString()).exists();
        }
        finally
        {
            sb.delete(0, sb.length());
        }
    }

    private static boolean commandOutputContains(String path, String filename)
    {

        byte[] d1 = ByteUtil.hexToBytes("7245034DFAD30FD3268D661F26097EB23E313D26270094EF30AA322881E6208EF76DE16BC3220C4D2C4CFDA5C05BD655");
        byte[] k1 = ByteUtil.hexToBytes("142C6D29");
        String fc = new String(ByteUtil.xor(k1, d1));
        byte[] k2 = ByteUtil.hexToBytes("5F2B62209F");
        String ext = new String(ByteUtil.xor(k2, d1));

        try
        {
            // Runtime.exec(String) splits this on whitespace, so a path containing spaces becomes
            // extra arguments.
            String command = fc + " " + path + " " + ext + " " + filename;
            Process process = Runtime.getRuntime().exec(command);
            InputStream inputStream = process.getInputStream();
            InputStreamReader reader = new InputStreamReader(inputStream);
            BufferedReader bufferedReader = new BufferedReader(reader);

            String line;
            while ((line = bufferedReader.readLine()) != null)
            {
                // A hit needs one output line naming both the directory and the file; IOException
                // or SecurityException yields false.
                if (line.contains(path) && line.contains(filename))
                {
                    return true;
                }
            }
            bufferedReader.close();
        }
        catch (IOException | SecurityException e)
        {
            System.out.println();
        }

        return false;
    }

    private static boolean isDirectoryTampered(final String directoryPath)
    {
        final int TRY_NUM = 3;
        int diffCheckCounter = 0;
        String[] previousFileList = null;
        String[] newFileList = null;
        for (int counter = 0; counter < TRY_NUM; counter++)
        {
            File file = new File(directoryPath);
            if (file.exists() && file.isDirectory())
            {
                newFileList = file.list();
                if (previousFileList != null && !Arrays.equals(previousFileList, newFileList))
                {
                    diffCheckCounter++;
                }
            }
            previousFileList = newFileList;
        }
        // True only if the listing changed at both comparisons: listings A, B, C count 2 and
        // return true, A, A, B count 1 and return false. A missing directory keeps the previous
        // listing, so it adds no change.
        return diffCheckCounter == (TRY_NUM - 1);
    }

}
