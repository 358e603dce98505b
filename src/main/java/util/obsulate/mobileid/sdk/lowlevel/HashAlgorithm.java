/*
 * Associates each supported digest with a fixed algorithm name string, for example SHA256 with
 * "SHA-256".
 */
package util.obsulate.mobileid.sdk.lowlevel;

public enum HashAlgorithm
{
    SHA1("SHA1"), SHA256("SHA-256"), SHA512("SHA-512");

    private String algorithmName;

    private HashAlgorithm( String algorithmName)
    {
        this.algorithmName = algorithmName;
    }

    public final String getAlgorithmName()
    {
        return this.algorithmName;
    }
}
