package util.obsulate.mobileid.sdk.lowlevel;

import com.welrotec.mobileid.sdk.lowlevel.enumerations.Flow;
import com.welrotec.mobileid.sdk.lowlevel.enumerations.KeyUsage;
import com.welrotec.mobileid.sdk.lowlevel.events.EventKeyGenSetupUserVerification;
import com.welrotec.mobileid.sdk.lowlevel.userverification.UserVerificationManager;

/**
 * The event object for the key generation user verification setup step.
 */
public abstract class AbstractKeyGenSetupUserVerification extends BaseEvent implements EventKeyGenSetupUserVerification {

    private final int keyIndex;

    private final KeyUsage keyUsage;

    private final UserVerificationManager userVerificationManager;

    /**
     * Creates a new event instance.
     *
     * @param keyIndex
     *        the key index.
     * @param keyUsage
     *        the key usage.
     * @param userVerificationManager
     *        the user verification manager.
     */
    public AbstractKeyGenSetupUserVerification(final int keyIndex, final KeyUsage keyUsage, final UserVerificationManagerImpl userVerificationManager) {
        // Ties this event to the user verification setup step of the key generation flow.
        super(Flow.KEY_GENERATE, Flow.Step.KEY_GEN_SETUP_USER_VERIFICATION);
        this.keyIndex = keyIndex;
        this.keyUsage = keyUsage;
        // The field has the interface type, so getUserVerificationManager hands out the
        // implementation as the interface.
        this.userVerificationManager = userVerificationManager;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public KeyUsage getKeyUsage() {
        return keyUsage;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getKeyIndex() {
        return keyIndex;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public UserVerificationManager getUserVerificationManager() {
        return userVerificationManager;
    }
}
