package com.welrotec.mobileid.sdk.lowlevel.events;

import com.welrotec.mobileid.sdk.lowlevel.enumerations.CryptoEngineType;

import java.util.Set;

/**
 * Crypto engine selection event<br>
 * Allows to select the crypto engine to be used.
 */
public interface EventKeyGenSelectCryptoEngine extends EventAbortable {

    /**
     * @return Set of crypto engine types
     */
    Set<CryptoEngineType> getSetOfEngines();

    /**
     * Use this function to send the selected engine to the SDK to proceed
     *
     * @param engine
     * 					selected crypto engine
     */
    void proceed(CryptoEngineType engine);

}
