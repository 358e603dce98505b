/*
 * Base event for the crypto-engine selection step of key generation. It tags itself with that flow
 * and step and hands back the set of engine types it was built with.
 */
package util.obsulate.mobileid.sdk.lowlevel;

import com.welrotec.mobileid.sdk.lowlevel.enumerations.CryptoEngineType;
import com.welrotec.mobileid.sdk.lowlevel.enumerations.Flow;
import com.welrotec.mobileid.sdk.lowlevel.events.EventKeyGenSelectCryptoEngine;

import java.util.Set;

public abstract class AbstractKeyGenSelectEngine extends BaseEvent implements EventKeyGenSelectCryptoEngine {

    private final Set<CryptoEngineType> engineTypes;

    public AbstractKeyGenSelectEngine(final Set<CryptoEngineType> engineTypes) {
        super(Flow.KEY_GENERATE, Flow.Step.KEY_GEN_SELECT_CRYPTO_ENGINE);
        // Only the reference is kept, not a copy, so later changes the caller makes to the set
        // show through getSetOfEngines.
        this.engineTypes = engineTypes;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Set<CryptoEngineType> getSetOfEngines() {
        return engineTypes;
    }
}
