/*
 * Runs logout as a sequencer step. execute2 calls performLogout(true), which announces the start
 * to the login callbacks, clears poll engines, stored credentials and the logged-in user id, then
 * publishes a completion event and waits for the client to proceed. Each event is set as current
 * and sent to the callbacks while holding the sequencer lock. The status becomes LOGGED_OUT last,
 * in both active and passive modes.
 */
package util.obsulate.mobileid.sdk.lowlevel;

import com.welrotec.mobileid.sdk.lowlevel.enumerations.Status;

/**
 * This {@link Sequencer} performs all required phases during process of
 * LOGOUT.
 */
public final class LogoutFlow extends Sequencer {

  /**
   * Creates an instance of this class in a client's context.
   *
   * @param context
   *          the client's context
   */
  public LogoutFlow(LowLevelServiceImpl context) {
    super(context);
  }

  @Override
  protected void execute2() {

    performLogout(true);
  }

  private void submitEvent(LogoutStartsHandler logoutStartsHandler)
          throws InterruptedException {

    synchronized (getLock()) {

      client.setCurrentEvent(logoutStartsHandler.getEvent());
      client.obtainLoginManager().notifyCallbacks(logoutStartsHandler);
    }
  }

  private void submitStep(CompletedLogin completedLogin)
          throws InterruptedException {

    synchronized (getLock()) {
      client.setCurrentEvent(completedLogin.getEvent());
      client.obtainLoginManager().notifyCallbacks(completedLogin);

      // Waits for the acknowledgment that the completion event's proceed triggers through
      // proceed2; clearCurrentEvent in performLogout runs only after this returns.
      awaitProceed();
    }
  }

  /**
   * With active false, only the clearing and the LOGGED_OUT status happen; no events are sent and
   * no acknowledgment is awaited.
   */
  void performLogout(boolean active) {

    if (active) {

      try {
        submitEvent(new LogoutStartsHandler(new LogoutStartsEvent()));
      } catch (InterruptedException e) {
        throw new IllegalStateException(e);
      }

    }

    client.obtainPollManager().clearEngines();

    client.obtainUserVerificationManager().clearCredentials();
    client.obtainLoginManager().clearLoggedInUserId();

    if (active) {

      try {
        submitStep(new CompletedLogin(new AbstractLogoutCompleted(new VoidResult()) {

          @Override
          public void proceed() {
            LogoutFlow.this.proceed2();
          }
        }));
      } catch (InterruptedException e) {
        throw new IllegalStateException(e);
      }

      client.clearCurrentEvent();

    }
    client.getStatusHolder().setStatus(Status.LOGGED_OUT);

  }
}
