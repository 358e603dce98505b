/*
 * Base for events that mark a flow's COMPLETED step: the constructor fixes the step to COMPLETED
 * and keeps the flow's void result, which getResult returns unchanged.
 */
package util.obsulate.mobileid.sdk.lowlevel;

import com.welrotec.mobileid.sdk.lowlevel.enumerations.Flow;
import com.welrotec.mobileid.sdk.lowlevel.events.EventCompleted;
import com.welrotec.mobileid.sdk.lowlevel.results.Result;

public abstract class FlowCompletedEvent extends BaseEvent implements EventCompleted {

  private final Result<Void> result;

  public FlowCompletedEvent(Flow flow, VoidResult result) {
    super(flow, Flow.Step.COMPLETED);
    this.result = result;
  }

  @Override
  public Result<Void> getResult() {
    return result;
  }
}
