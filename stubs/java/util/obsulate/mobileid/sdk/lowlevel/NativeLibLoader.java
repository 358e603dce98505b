// Stand-in for the maker's native library loader, which is outside code that cannot be had. The
// native code it would load is stood in by Java (see MedlJni), so there is nothing to load.
package util.obsulate.mobileid.sdk.lowlevel;

final class NativeLibLoader {

    private NativeLibLoader() {
    }

    static void load() {
    }
}
