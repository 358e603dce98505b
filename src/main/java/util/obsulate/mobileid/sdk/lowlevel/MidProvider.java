package util.obsulate.mobileid.sdk.lowlevel;

import java.security.AccessController;
import java.security.PrivilegedAction;
import java.security.Provider;

public final class MidProvider extends Provider {
	public MidProvider() {
		// Registers under the name "MID" with version 1.0.
		super("MID", 1.0, "MidProviderJce description");
		AccessController.doPrivileged(new PrivilegedAction<Object>() {
			@Override
			public Object run() {
				// Maps the KeyStore type "Welrotec" to MidKeyStore, so
				// KeyStore.getInstance("Welrotec", this provider) yields it.
				MidProvider.this.put("KeyStore.Welrotec", MidKeyStore.class.getName());
				return null;
			}
		});
	}
}
