/*
 * Abstract event that carries an information severity along with the flow and step handed to
 * BaseEvent.
 */
package util.obsulate.mobileid.sdk.lowlevel;

import com.welrotec.mobileid.sdk.lowlevel.enumerations.Flow;
import com.welrotec.mobileid.sdk.lowlevel.enumerations.InfoSeverity;
import com.welrotec.mobileid.sdk.lowlevel.events.EventShowInfo;

public abstract class InfoEvent extends BaseEvent implements EventShowInfo
{
   private final InfoSeverity severity;
   private final String text;

   /**
    * The constructor sets no text, so getText returns null unless a subclass overrides it.
    */
   public InfoEvent(Flow flow, Flow.Step step, InfoSeverity severity)
   {
      super(flow, step);
      this.severity = severity;
      this.text = null;
   }

   @Override
   public InfoSeverity getSeverity()
   {
      return severity;
   }

   @Override
   public String getText()
   {
      return text;
   }
}
