/*
 * Base for the event that carries the TCS answer: the accepted flag, the date and time of the
 * answer and the TCS text. The constructor ties the event to the LOGIN_ENTER_DATA step of the
 * given flow. The getters return the three values unchanged.
 */
package util.obsulate.mobileid.sdk.lowlevel;

import com.welrotec.mobileid.sdk.lowlevel.enumerations.Flow;
import com.welrotec.mobileid.sdk.lowlevel.events.EventAcceptTcs;

import java.util.Date;

public abstract class AbstractTcsEvent extends BaseEvent implements EventAcceptTcs {

    /**
     * The Date object is held and returned by reference, so changes made through either side are
     * visible to both.
     */
    private final Date acceptedDateAndTime;
    private final boolean tcsAccepted;
    private final String tcsText;


    public AbstractTcsEvent(Flow flow, Date acceptedDateAndTime, boolean tcsAccepted, String tcsText) {
        // The step is LOGIN_ENTER_DATA whatever flow is passed in.
        super(flow, Flow.Step.LOGIN_ENTER_DATA);
        this.acceptedDateAndTime = acceptedDateAndTime;
        this.tcsAccepted = tcsAccepted;
        this.tcsText = tcsText;
    }

    @Override
    public Date getAcceptedDateAndTime() {
        return acceptedDateAndTime;
    }

    @Override
    public boolean isTcsAccepted() {
        return tcsAccepted;
    }

    @Override
    public String getTcsText() {
        return tcsText;
    }
}
