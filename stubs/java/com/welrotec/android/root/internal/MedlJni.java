// Stand-in for the root detector's native library (MedlJni), which is outside code that cannot be
// had: it looks for the named file in the given folder.
package com.welrotec.android.root.internal;

import java.io.File;

final class MedlJni
{
    private MedlJni()
    {
    }

    /**
     * @return an array whose first element is 1 when the file exists in the folder, else 0.
     */
    static int[] goMedlJni(String path, String name)
    {
        return new int[] { new File(path, name).exists() ? 1 : 0 };
    }
}
