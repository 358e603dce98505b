/*
 * Base for logout-completion events: it fixes the flow to Flow.LOGOUT and hands the void result to
 * FlowCompletedEvent.
 */
package util.obsulate.mobileid.sdk.lowlevel;

import com.welrotec.mobileid.sdk.lowlevel.enumerations.Flow;
import com.welrotec.mobileid.sdk.lowlevel.events.EventLogoutCompleted;

public abstract class AbstractLogoutCompleted extends FlowCompletedEvent implements EventLogoutCompleted {

  public AbstractLogoutCompleted(final VoidResult result) {
    super(Flow.LOGOUT, result);
  }
}
