/*
 * Runs a login as a chain of steps. It asks the app for a user name and optional PIN, makes sure a
 * passphrase is stored for that user, loads settings, engines and credentials, opens a server
 * session, and then obtains terms acceptance. Each interactive step publishes an event to the
 * login manager's callbacks and blocks in awaitProceed until a callback calls proceed2, abort2 or
 * spam2. The step then reads the shared fields and the aborted flag to choose its next step.
 * Terminal steps record a result, which interactionState reports before publishing status on
 * success or logging out otherwise.
 */
package util.obsulate.mobileid.sdk.lowlevel;

import com.welrotec.mobileid.sdk.lowlevel.enumerations.Flow;
import com.welrotec.mobileid.sdk.lowlevel.enumerations.ResultCode;
import com.welrotec.mobileid.sdk.lowlevel.securedata.SecurePin;

import java.util.Date;
import java.util.concurrent.atomic.AtomicBoolean;

public final class LoginFlow extends Sequencer {
  /**
   * Set by the enter-data callbacks before proceed2 and read by later steps; null means no name
   * was given.
   */
  String userName;
  SecurePin pin;
  /**
   * Written by LoginTcsEvent when the user answers and read by tcsState after awaitProceed
   * returns; it starts false, so the terms count as declined unless set true.
   */
  final AtomicBoolean tcsAccepted = new AtomicBoolean(false);
  private final Step startState = new Step() {
    @Override
    public final void run2() throws InterruptedException {
      // Announces the start of login before asking for data, setting the current event and
      // notifying callbacks under getLock().
      final LoginStartsNotifier loginStarts = new LoginStartsNotifier(new LoginStartsEvent());
      synchronized (getLock()) {
        client.setCurrentEvent(loginStarts.getEvent());
        client.obtainLoginManager().notifyCallbacks(loginStarts);
      }

      // Each proceed overload writes both fields, so an omitted PIN or name is cleared rather than
      // left from an earlier call; abort and spam leave them untouched.
      final AbstractLoginEnterData enterData = new AbstractLoginEnterData() {
        @Override
        public final void proceed(final String userName, final SecurePin pin) {
          LoginFlow.this.userName = userName;
          LoginFlow.this.pin = pin;
          LoginFlow.this.proceed2();
        }

        @Override
        public final void proceed(final String userName) {
          LoginFlow.this.userName = userName;
          pin = null;
          LoginFlow.this.proceed2();
        }

        @Override
        public final void proceed() {
          userName = null;
          pin = null;
          LoginFlow.this.proceed2();
        }

        @Override
        public final void abort() {
          LoginFlow.this.abort2();
        }

        @Override
        public final void spam() {
          LoginFlow.this.spam2();
        }
      };
      final LoginEnterHandler enterHandler = new LoginEnterHandler(enterData);
      synchronized (getLock()) {
        client.setCurrentEvent(enterHandler.getEvent());
        client.obtainLoginManager().notifyCallbacks(enterHandler);
        // Blocks until one of the callbacks above resumes the flow; the aborted flag is read
        // afterwards to pick the next step.
        awaitProceed();
      }

      if (aborted.get()) {
        setNextStep(abortState);
      } else {
        setNextStep(setUserState);
      }
    }

    @Override
    public final String toString() {
      return super.toString();
    }
  };
  private final Step abortState = new Step() {
    @Override
    public final void run2() throws InterruptedException {
      finishWithCode(ResultCode.ABORTED);
    }

    @Override
    public final String toString() {
      return super.toString();
    }
  };
  private final Step setUserState = new Step() {
    @Override
    public final void run2() throws InterruptedException {
      // A missing name falls back to a fixed default, so the login manager always receives a
      // non-null user id.
      if (userName == null) {
        userName = "Default user";
      }
      client.obtainLoginManager().setLoggedInUserId(userName);
      // Only a login without a PIN goes on to the passphrase checks; a supplied PIN, as from
      // proceed(name, pin), ends in LOGIN_FAILED.
      if (pin == null) {
        setNextStep(checkUserState);
      } else {
        setNextStep(loginFailedState);
      }
    }

    @Override
    public final String toString() {
      return super.toString();
    }
  };
  private final Step loginFailedState = new Step() {
    @Override
    public final void run2() throws InterruptedException {
      finishWithCode(ResultCode.LOGIN_FAILED);
    }

    @Override
    public final String toString() {
      return super.toString();
    }
  };
  private final Step checkUserState = new Step() {
    @Override
    public final void run2() throws InterruptedException {
      try {
        // A stored passphrase lets the flow skip key storage; a null result means none exists yet,
        // so storeKeyState creates one.
        if (storage.loadPassphrase(userName) != null) {
          setNextStep(createEngineState);
        } else {
          setNextStep(storeKeyState);
        }
      } catch (final SecureStorageException e) {
        try {
          // remove the stored passphrase entry of this user
          FactoryManager.getInstance().getStorageManager().open("userPassId" + userName, DefaultFlags.DEFAULT_FLAG_1).delete();
          setNextStep(storeKeyState);
        } catch (final SecureStorageException eb) {
          finishWithException(ResultCode.INTERNAL_STORAGE_FAILURE, eb);
        }
      } catch (final UserVerificationException e) {
        finishWithException(ResultCode.USER_VERIFICATION_FAILURE, e);
      }
    }

    @Override
    public final String toString() {
      return super.toString();
    }
  };
  private final Step storeKeyState = new Step() {
    @Override
    public final void run2() throws InterruptedException {
      byte[] pwd = null;
      try {
        // pwd is declared outside the try so that the retry below can reuse a passphrase generated
        // before storePassphrase failed.
        pwd = storage.generateRandomPassphrase();
        storage.storePassphrase(userName, pwd);
        setNextStep(createEngineState);
      } catch (final SecureStorageException e) {
        try {
          // remove the stored passphrase entry of this user
          FactoryManager.getInstance().getStorageManager().open("userPassId" + userName, DefaultFlags.DEFAULT_FLAG_1).delete();
          // The retry runs only once. A new passphrase is generated if generating it was what failed.
          if (pwd == null) {
            pwd = storage.generateRandomPassphrase();
          }
          storage.storePassphrase(userName, pwd);
          setNextStep(createEngineState);
        } catch (final SecureStorageException eb) {
          finishWithException(ResultCode.INTERNAL_STORAGE_FAILURE, eb);
        } catch (final UserVerificationException ue) {
          finishWithException(ResultCode.USER_VERIFICATION_FAILURE, ue);
        }
      } catch (final UserVerificationException e) {
        finishWithException(ResultCode.USER_VERIFICATION_FAILURE, e);
      }
    }

    @Override
    public final String toString() {
      return super.toString();
    }
  };
  private final Step createEngineState = new Step() {
    @Override
    public final void run2() throws InterruptedException {
      try {
        // Settings, engines and credentials must all be loaded before the loop below cross-checks
        // them.
        client.obtainSettingsManager().load();
        client.obtainPollManager().loadEngines();
        client.obtainUserVerificationManager().loadCredentials();

        // Every engine needs a matching credential; a missing one becomes a SecureStorageException
        // so that it takes the same askUserState route as a load failure.
        for (final KeyHandle kh : client.obtainPollManager().getEngines()) {
          if (client.obtainUserVerificationManager().findCredential(kh.getCredentialId()) == null) {
            throw new SecureStorageException("Inconsistent user data: Missing credential for crypto engine",
              null);
          }
        }
        IpmsClient2 ipmsClient = new IpmsClient2();
        ipmsClient.initialize(client.getConfiguration().getAndroidApplicationContext(),
          client.getConfiguration().getServer(), client.getServerSettings());

        // The session is set on the client only after all checks pass, so a failed check sets no
        // new session.
        client.setUserSession(ipmsClient);

        // all fine simply change state
        setNextStep(tcsState);

      } catch (SecureStorageException | SdkException4 | UserVerificationException e) {
        // Any load, consistency or session failure is shown to the user as inconsistent data
        // instead of ending the flow directly.
        setNextStep(askUserState);
      }

    }

    @Override
    public final String toString() {
      return super.toString();
    }
  };
  private final Step tcsState = new Step() {
    @Override
    public final void run2() throws InterruptedException {

      // A non-null stored login date is what marks the terms as previously accepted in the event.
      final Date tcsDate = client.obtainLoginManager().getLoginDate();
      final LoginTcsEvent tcsEvent = new LoginTcsEvent(LoginFlow.this,
        Flow.LOGIN, tcsDate,
        tcsDate != null,
        client.getConfiguration().getTcsText());

      // The prompt is skipped only when the stored value equals the configured terms version code
      // and the event reports acceptance; for example, a stored 3 against version code 4 always
      // shows the prompt.
      if (client.obtainLoginManager().getLoginAttempts() == client.getConfiguration().getTcsVersionCode()
        && tcsEvent.isTcsAccepted()) {
        finishWithCode(ResultCode.SUCCESS);
      } else {
        final AcceptTcsHandler acceptHandler = new AcceptTcsHandler(tcsEvent);
        synchronized (getLock()) {
          client.setCurrentEvent(acceptHandler.getEvent());
          client.obtainLoginManager().notifyCallbacks(acceptHandler);
          awaitProceed();
        }

        if (tcsAccepted.get()) {
          try {
            // Stores the accepted version code with the current date before reporting success; a
            // failure here sends the user to the inconsistent-data step.
            client.obtainLoginManager().updateLoginState(client.getConfiguration().getTcsVersionCode(), new Date());
            finishWithCode(ResultCode.SUCCESS);
          } catch (SecureStorageException | UserVerificationException e) {
            setNextStep(askUserState);
          }
        } else {
          // A decline is revoked and persisted; the returns below keep a persistence error from
          // being overwritten by TERMS_DECLINED.
          client.obtainSettingsManager().revokeTcs();
          try {
            client.obtainSettingsManager().persist();
          } catch (final UserVerificationException e) {
            finishWithException(ResultCode.USER_VERIFICATION_FAILURE, e);
            return;
          } catch (final SecureStorageException e) {
            finishWithException(ResultCode.INTERNAL_STORAGE_FAILURE, e);
            return;
          }
          finishWithCode(ResultCode.TERMS_DECLINED);
        }
      }
    }

    @Override
    public final String toString() {
      return super.toString();
    }
  };
  private final Step askUserState = new Step() {
    @Override
    public final void run2() throws InterruptedException {
      final AbstractLoginShowDataError showData = new AbstractLoginShowDataError() {
        @Override
        public final void proceed() {
          LoginFlow.this.proceed2();
        }

        @Override
        public final void abort() {
          LoginFlow.this.abort2();
        }

        @Override
        public final void spam() {
          LoginFlow.this.spam2();
        }
      };
      final InconsistentDataHandler dataHandler = new InconsistentDataHandler(showData);
      synchronized (getLock()) {
        client.setCurrentEvent(dataHandler.getEvent());
        client.obtainLoginManager().notifyCallbacks(dataHandler);
        awaitProceed();
      }

      // An abort ends with ABORTED; otherwise finishState wipes the stored user data.
      if (aborted.get()) {
        setNextStep(abortAfterUiState);
      } else {
        setNextStep(finishState);
      }
    }

    @Override
    public final String toString() {
      return super.toString();
    }
  };
  private final Step abortAfterUiState = new Step() {
    @Override
    public final void run2() throws InterruptedException {
      finishWithCode(ResultCode.ABORTED);
    }

    @Override
    public final String toString() {
      return super.toString();
    }
  };
  private final Step finishState = new Step() {
    @Override
    public final void run2() throws InterruptedException {
      try {
        // Clears settings, engine storage and credentials before reporting SUCCESS; the first
        // failing call skips the rest and decides the error code.
        client.obtainSettingsManager().resetStorage();
        client.obtainPollManager().resetStorage();
        client.obtainUserVerificationManager().clearCredentials();

        finishWithCode(ResultCode.SUCCESS);
      } catch (final UserVerificationException ue) {
        finishWithException(ResultCode.USER_VERIFICATION_FAILURE, ue);
      } catch (final SecureStorageException eb) {
        finishWithException(ResultCode.INTERNAL_STORAGE_FAILURE, eb);
      }
    }

    @Override
    public final String toString() {
      return super.toString();
    }
  };
  private final Step interactionState = new Step() {
    @Override
    public final void run2() throws InterruptedException {
      // Snapshot of the result recorded by the terminal step, handed to the app in the completion
      // event.
      final VoidResult voidResult = new VoidResult(getResultCode(), getResultMessage(), getResultException(),
        getResultData());

      final AbstractLoginCompleted completed = new AbstractLoginCompleted(voidResult) {
        @Override
        public final void proceed() {
          LoginFlow.this.proceed2();
        }
      };
      final CompletedLogin completedLogin = new CompletedLogin(completed);
      synchronized (getLock()) {
        client.setCurrentEvent(completedLogin.getEvent());
        client.obtainLoginManager().notifyCallbacks(completedLogin);
        awaitProceed();
      }

      // Cleared only after the app resumes, so the completion event stays current during the wait.
      client.clearCurrentEvent();

      // publish current status on log in
      if (getResultCode() == ResultCode.SUCCESS) {
        client.getStatusHolder().setStatus(client.obtainSettingsManager().getStatus());
      }
      else {
        // Any other result, including ABORTED and TERMS_DECLINED, triggers a logout.
        new LogoutFlow(client).performLogout(false);
      }
    }

    @Override
    public final String toString() {
      return super.toString();
    }
  };
  /**
   * Reads, generates and stores per-user passphrases for checkUserState and storeKeyState.
   */
  private final PassphraseManager storage;

  {
    // Instance initializers run after the Sequencer constructor returns, so client is read only
    // after super(client) has finished.
    storage = new PassphraseManager(client.getConfiguration().getAndroidApplicationContext());
  }

  public LoginFlow(LowLevelServiceImpl client) {
    super(client);
  }

  @Override
  protected final void execute2() {
    // startState begins the chain, and interactionState, passed alongside it, reports whatever
    // result the chain recorded.
    runSequence(startState, interactionState);
  }
}
