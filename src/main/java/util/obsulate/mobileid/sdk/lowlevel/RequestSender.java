/*
 * Contract for sending a secret together with a list of string items. It returns an
 * AuthResponses.BaseResponse or throws ConfigurationException.
 */
package util.obsulate.mobileid.sdk.lowlevel;

import java.util.ArrayList;

public interface RequestSender {

    public AuthResponses.BaseResponse send(byte[] secret, ArrayList<String> items)
            throws ConfigurationException;

}
