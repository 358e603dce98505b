/*
 * Callback contract that consumes raw response bytes, or builds an extended response from
 * registration request and response data.
 */
package util.obsulate.mobileid.sdk.lowlevel;

import java.util.ArrayList;

public abstract interface ResponseHandler
{
  public abstract void handleResponse(byte[] response)
    throws ConfigurationException;

  public abstract AuthResponses.ExtendedResponse processRequest(RegistrationTypes.RegistrationType registrationType, byte[] requestData, byte[] responseData, ArrayList values)
    throws ConfigurationException;
}
