/*
 * Holds a key request's index, usage and credential description for the KeyHandle getters, along
 * with the service context and a listener. The three-argument constructor or the setters supply
 * the index and usage. With the one-argument constructor the index stays 0 and the usage stays
 * null until set. The description starts null. reset() only drops the listener and leaves index,
 * usage and description as they were.
 */
package util.obsulate.mobileid.sdk.lowlevel;

import com.welrotec.mobileid.sdk.lowlevel.enumerations.KeyUsage;

public abstract class BaseKeyRequest implements KeyHandle {

    protected final LowLevelServiceImpl context;

    protected ClientParameters callback;

    private int sequence;

    private KeyUsage usage;

    private String description;

    public BaseKeyRequest(LowLevelServiceImpl _context) {
        context = _context;
    }

    public BaseKeyRequest(LowLevelServiceImpl _context, int _sequence,
                   KeyUsage _usage) {
        context = _context;
        sequence = _sequence;
        usage = _usage;
    }

    public final void setSequence(int _sequence) {
        sequence = _sequence;
    }

    public final void setUsage(KeyUsage _usage) {
        usage = _usage;
    }

    @Override
    public final int getKeyIndex() {
        return sequence;
    }


    @Override
    public final KeyUsage getKeyUsage() {
        return usage;
    }

    @Override
    public final String getCredentialId() {
        return description;
    }

    public final void setDescription(String _description) {
        description = _description;
    }

    @Override
    public final void reset() {
        callback = null;
    }

    @Override
    public final void setKeyListener(ClientParameters _callback) {
        callback = _callback;
    }

    @Override
    public String toString() {
        return super.toString();
    }
}
