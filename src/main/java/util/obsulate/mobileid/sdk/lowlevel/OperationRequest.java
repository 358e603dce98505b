/*
 * Carries an operation name and its parameter map, which Gson serializes under "operation" and
 * "parameters", and exposes both through the ClientParameters getters.
 */
package util.obsulate.mobileid.sdk.lowlevel;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.Map;

public class OperationRequest extends ResponseParameters
  implements ClientParameters
{

  @SerializedName("operation")
  private final String operation;

  @SerializedName("parameters")
  private final Map<String, String[]> parameters;

  public OperationRequest(String operation, HashMap parameters)
  {
    this.operation = operation;
    this.parameters = parameters;
  }

  @Override
  public final String getProfileName() {
    return this.operation;
  }

  @Override
  public final Map<String, String[]> getHeaders() {
    return this.parameters;
  }
}
