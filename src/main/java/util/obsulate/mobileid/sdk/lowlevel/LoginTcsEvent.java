/*
 * Carries the user's terms answer back into a LoginFlow. proceed records the given choice, while
 * abort and spam record a decline. Each then resumes the flow through proceed2, and tcsState reads
 * the stored flag after awaitProceed returns.
 */
package util.obsulate.mobileid.sdk.lowlevel;

import com.welrotec.mobileid.sdk.lowlevel.enumerations.Flow;

import java.util.Date;

final class LoginTcsEvent extends AbstractTcsEvent {

  final LoginFlow loginFlow;

  LoginTcsEvent(LoginFlow loginFlow, Flow flow, Date acceptedOnDate, boolean hasAcceptedOnDate,
                String tcsText) {
    super(flow, acceptedOnDate, hasAcceptedOnDate, tcsText);
    this.loginFlow = loginFlow;
  }

  @Override
  public final void proceed(boolean tcsAccepted) {
    loginFlow.tcsAccepted.set(tcsAccepted);
    loginFlow.proceed2();
  }

  @Override
  public final void abort() {
    loginFlow.tcsAccepted.set(false);
    loginFlow.proceed2();
  }

  @Override
  public final void spam() {
    abort();
  }
}
