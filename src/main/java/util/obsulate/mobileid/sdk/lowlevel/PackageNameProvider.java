package util.obsulate.mobileid.sdk.lowlevel;

import android.content.Context;

/**
 * Singleton to provide storage key from package name.
 * Will not provide a key sufficient for strong security.
 *
 **/
public final class PackageNameProvider implements SecretBytesProvider {

    /**
     * Singleton instance.
     **/
    private static PackageNameProvider instance;

    /**
     * Obtain the singleton instance.
     *
     * @return singleton instance
     **/
    public static synchronized PackageNameProvider getInstance() {
        if (instance == null) {
            instance = new PackageNameProvider();
        }
        return instance;
    }

    @Override
    public final byte[] getSecretBytes() {
        AppContextHolder.getInstance();
        Context context = AppContextHolder.getAppContext();
        String packageName = context.getPackageName();

        return packageName.getBytes();
    }
}
