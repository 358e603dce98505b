/*
 * Declares the operations a crypto engine exposes: setup from CryptoSettings, storing key info XML
 * with p12 data (optionally with a counter), processing and verifying messages, resetting, and
 * locking. Every method except isLocked can throw FrameException.
 */
package util.obsulate.mobileid.sdk.lowlevel;

public interface CryptoEngine {
  public abstract void initialize(CryptoSettings crypto) throws FrameException;

  public abstract void store(byte[] keyInfoXml, byte[] p12Data) throws FrameException;

  public abstract void storeWithCounter(byte[] keyInfoXml, byte[] p12Data, int counter) throws FrameException;

  public abstract boolean isReady() throws FrameException;

  public abstract byte[] process(byte[] message) throws FrameException;

  public abstract void reset(byte[] keyInfoXml) throws FrameException;

  public abstract boolean verify(byte[] message, byte[] signature) throws FrameException;

  public abstract void lock() throws FrameException;

  public abstract void unlock() throws FrameException;

  public abstract boolean isLocked();
}
