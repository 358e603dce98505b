package util.obsulate.mobileid.sdk.lowlevel;

import java.util.Set;

/**
 * Makes user verification requests that share this factory's LowLevelServiceImpl; the second overload
 * adds message, title and key set.
 */
public final class RequestFactory {
    private final LowLevelServiceImpl stateContext;

    public RequestFactory(LowLevelServiceImpl stateContext) {
        this.stateContext = stateContext;
    }

    public final UserVerificationCredential createRequest(UserVerificationManagerImpl uvManager) {
        return new UserVerificationCredential(this.stateContext, uvManager);
    }

    public final UserVerificationCredential createRequest(String userMessage, String message, String title, Set<String> keySet, UserVerificationManagerImpl uvManager) {
        return new UserVerificationCredential(this.stateContext, userMessage, message, title, keySet, uvManager);
    }
}
