/*
 * Drives a mobile signing request from the server through a chain of steps that hand control on
 * with setNextStep. On a failed check, a step instead sends an error to the server and finishes
 * the operation with a result code. After the request's fields and option bits are validated, a
 * crypto key and its credential are selected and the device may be checked for root. The user then
 * takes one of two paths: a single combined prompt, or POP code entry, data consent, content
 * display and a separate user verification. Both paths unlock the credential, sign with the crypto
 * engine and send the signature back. Event callbacks fill the shared passcode and
 * verificationPending fields, and dispatch blocks a step until a callback calls proceed2, abort2
 * or spam2.
 */
package util.obsulate.mobileid.sdk.lowlevel;

import com.welrotec.mobileid.sdk.lowlevel.enumerations.ActivityType;
import com.welrotec.mobileid.sdk.lowlevel.enumerations.Flow;
import com.welrotec.mobileid.sdk.lowlevel.enumerations.KeyUsage;
import com.welrotec.mobileid.sdk.lowlevel.enumerations.Loa;
import com.welrotec.mobileid.sdk.lowlevel.enumerations.ResultCode;
import com.welrotec.mobileid.sdk.lowlevel.enumerations.SignType;
import com.welrotec.mobileid.sdk.lowlevel.enumerations.Status;
import com.welrotec.mobileid.sdk.lowlevel.events.EventSignMultiStep;
import com.welrotec.mobileid.sdk.lowlevel.userverification.Credential;
import com.welrotec.mobileid.sdk.lowlevel.userverification.UserVerification;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.spongycastle.util.encoders.Hex;

public final class SignOperation extends Sequencer {
  /**
   * The server request being answered; every error report and the final signature submission are
   * addressed with it.
   */
  private final DeviceInfo request;
  /**
   * Parameters taken from request.getKey() in the constructor; all option bits, key selection and
   * displayed content are read from here.
   */
  private final ClientParameters requestData;
  /**
   * Set by a check() callback when the user picks a verification that must be confirmed;
   * waitForVerification clears it and loops for as long as a further check() sets it again.
   */
  final AtomicBoolean verificationPending = new AtomicBoolean(false);
  /**
   * Key found in engineState from the key index and key usage; signState uses it to produce the
   * signature.
   */
  private KeyHandle cryptoEngine;
  /**
   * Code the user enters in a proceed(code) callback, later fed to the Luhn check and to the
   * crypto engine; volatile because callbacks write it while steps read it.
   */
  volatile String passcode = null;
  /**
   * Output of cryptoEngine.getKey, sent to the server in finishState.
   */
  private OperationRequest signature;
  /**
   * True for the SIGN_TEXT profile and false for SIGN_HASH; it is set in validateState, so no step
   * before that may rely on it.
   */
  private boolean signText;

  private final Step initState = new Step() {
    @Override
    public void run2() {
      // Arms the session timeout before anything is shown to the user, then announces the start
      // without blocking.
      SignOperation.this.armSessionTimeout();
      postEvent(new SignStartsEvent());
      setNextStep(validateState);
    }
  };

  private final Step validateState = new Step() {
    @Override
    public void run2() {
      final ClientParameters requestData = SignOperation.this.requestData;
      // The profile decides what must be present: text needs a non-empty label and a hash needs a
      // non-empty digest; any other profile throws instead of sending an error response.
      signText = requestData.getProfileName().equals(ProtocolCommand.SIGN_TEXT.getCode());
      if (requestData.getProfileName().equals(ProtocolCommand.SIGN_TEXT.getCode())) {
        if (requestData.getLabel() == null || requestData.getLabel().isEmpty()) {
          sendErrorToServer(
              request,
              ErrorCode2.DEFAULT,
              "Server request error: Missing or invalid text to be signed");
          finishWithMessage(
              ResultCode.SIGNATURE_FAILED,
              "Server request error: Missing or invalid text to be signed");
          return;
        }
      } else if (requestData.getProfileName().equals(ProtocolCommand.SIGN_HASH.getCode())) {
        if (requestData.getDigest() == null || requestData.getDigest().length == 0) {
          sendErrorToServer(
              request,
              ErrorCode2.WRONG_HASH,
              "Server request error: Missing or invalid hash to be signed");
          finishWithMessage(
              ResultCode.SIGNATURE_FAILED,
              "Server request error: Missing or invalid hash to be signed");
          return;
        }
      } else {
        throw new IllegalStateException("This kind of message should have not gotten here: " +
            requestData.getProfileName());
      }
      // The remaining mandatory fields are checked in a fixed order, and only the first problem is
      // reported; an ENCRYPTION key usage is rejected the same way as a missing one.
      if (requestData.getCount() == null) {
        sendErrorToServer(
            request,
            ErrorCode2.INVALID_KEY_INDEX,
            "Server request error: Missing or invalid key index or key usage");
        finishWithMessage(
            ResultCode.SIGNATURE_FAILED,
            "Server request error: Missing or invalid key index or key usage");
      } else if (requestData.getKeyUsage() == null || requestData.getKeyUsage() == KeyUsage.ENCRYPTION) {
        sendErrorToServer(
            request,
            ErrorCode2.INVALID_KEY_USAGE,
            "Server request error: Missing or invalid key index or key usage");
        finishWithMessage(
            ResultCode.SIGNATURE_FAILED,
            "Server request error: Missing or invalid key index or key usage");
      } else if (requestData.getVersion() == null) {
        sendErrorToServer(
            request,
            ErrorCode2.DEFAULT,
            "Server request error: Missing or invalid Hash option param");
        finishWithMessage(
            ResultCode.SIGNATURE_FAILED,
            "Server request error: Missing or invalid Hash option param");
      } else if (requestData.getLength() == null) {
        sendErrorToServer(
            request,
            ErrorCode2.CONFIGURATION_CONTENT_ERROR,
            "Server request error: Missing or invalid configuration parameter");
        finishWithMessage(
            ResultCode.SIGNATURE_FAILED,
            "Server request error: Missing or invalid configuration parameter");
      } else if (requestData.getLimit() == null) {
        sendErrorToServer(
            request,
            ErrorCode2.DEFAULT,
            "Server request error: Missing or invalid options param");
        finishWithMessage(
            ResultCode.SIGNATURE_FAILED, "Server request error: Missing or invalid options param");
      } else {
        // Bit 0x40 of the configuration parameter requests a POP code checksum
        final boolean popAllowed = (requestData.getLength() & 0x40) != 0;
        // Expected check digit of the POP code, read from the "ps" index; verifyPop compares it
        // with the entered code.
        final Integer popChecksum = requestData.getIndex("ps");
        // Example: configuration 0x44 has bit 0x40 set, so a hash request is rejected here and a
        // text request must carry "ps"; configuration 0x04 passes without "ps".
        if (!signText && popAllowed) {
          sendErrorToServer(
              request,
              ErrorCode2.CONFIGURATION_CONTENT_ERROR,
              "Server request error: Pop checksum is only allowed for sign text");
          finishWithMessage(
              ResultCode.SIGNATURE_FAILED,
              "Server request error: Pop checksum is only allowed for sign text");
        } else if (popAllowed && popChecksum == null) {
          sendErrorToServer(
              request,
              ErrorCode2.CONFIGURATION_CONTENT_ERROR,
              "Server request error: Missing or invalid POP code checksum (CP bit 7 is set)");
          finishWithMessage(
              ResultCode.SIGNATURE_FAILED,
              "Server request error: Missing or invalid POP code checksum (CP bit 7 is set)");
        } else {
          // The sequence continues only when every check passes; the error branches above set no
          // next step.
          setNextStep(engineState);
        }
      }
    }
  };

  private final Step engineState = new Step() {
    @Override
    public void run2() {
      final ClientParameters requestData = SignOperation.this.requestData;
      // Posts a wait event for the sign flow without blocking, as postEvent does, while the key
      // lookup runs.
      final BaseEvent waitFlow = new Sequencer.WaitEvent(Flow.SIGN);
      client.setCurrentEvent(waitFlow);
      final OperationManagerImpl om = client.obtainOperationManager();
      om.dispatchEvent(waitFlow);
      final CryptoEngineManager pm;

      pm = client.obtainPollManager();

      // The key is located by key index (getCount) and key usage, both of which validateState has
      // already checked.
      cryptoEngine = pm.findEngine(
          requestData.getCount(),
          requestData.getKeyUsage()
      );

      // A missing engine ends the operation through reportEngineFailure with a null cause.
      if (cryptoEngine == null) {
        reportEngineFailure(null);
        return;
      }
      cryptoEngine.setKeyListener(requestData);

      String error = null;
      final UserVerificationManagerImpl cm = client.obtainUserVerificationManager();
      // The credential linked to the engine is selected, and later steps work on the manager's
      // selected credential through getSelectedImpl; a missing credential is reported as a storage
      // failure.
      final String cId = cryptoEngine.getCredentialId();
      final Credential c = cm.findCredential(cId);
      if (c != null) {
        c.select();
      } else {
        error = "Missing credential for selected crypto engine " +
            "(corrupted internal database).";
      }

      if (error != null) {
        sendErrorToServer(
            request, ErrorCode2.INTERNAL_ERROR, error);
        finishWithMessage(ResultCode.INTERNAL_STORAGE_FAILURE, error);
        return;
      }

      final UserVerificationCredential uvChecker =
          client.obtainUserVerificationManager().getSelectedImpl();

      boolean valid = true;

      // At least one user verification must report a used status; an empty list counts the same as
      // a list with none in use.
      boolean empty = true;
      for (final UserVerification uv : uvChecker.getUserVerifications()) {
        if (uv.getStatus().isUsed()) {
          empty = false;
          break;
        }
      }
      if (empty) {
        error = "No user verification setup.";
        valid = false;
        sendErrorToServer(
            request, ErrorCode2.DEFAULT, error);
        finishWithMessage(ResultCode.SIGNATURE_FAILED, error);
      }

      if (valid) {
        setNextStep(rootCheckState);
      }
    }

    // Maps a null cause to a plain message result and a non-null cause to an exception result,
    // both with CRYPTO_ENGINE_FAILURE.
    private void reportEngineFailure(final SdkException e) {
      if (e == null) {
        String error = "No crypto engine exists.";
        sendErrorToServer(request, ErrorCode2.INTERNAL_ERROR, error);
        finishWithMessage(ResultCode.CRYPTO_ENGINE_FAILURE, error);
      } else {
        String error = "Crypto engine failure";
        sendErrorToServer(request, ErrorCode2.INTERNAL_ERROR, error);
        finishWithException(ResultCode.CRYPTO_ENGINE_FAILURE, e);
      }
    }
  };


  private final Step rootCheckState = new Step() {
    @Override
    public void run2() {
      final ClientParameters requestData = SignOperation.this.requestData;
      // The "noroot" entry turns the root check on; without that entry, a rooted device may still
      // sign.
      final boolean checkForRoot = requestData.hasEntry("noroot");
      if (checkForRoot) {
        client.obtainSecureChannel();
        // Either detector signal is enough to refuse the request with DEVICE_ROOTED.
        final boolean body =
            com.welrotec.android.root.internal.RootDetector.isRooted() || com.welrotec.android.root.internal.RootDetector.hasRootFiles();
        if (body) {
          String log = "Device is rooted";
          sendErrorToServer(request, ErrorCode2.DEFAULT, log);
          finishWithMessage(ResultCode.DEVICE_ROOTED, log);
          return;
        }
      }

      // Chooses the flow: needing a passcode leads to separate POP, consent, display and
      // verification steps; otherwise one combined prompt covers them.
      if (requiresPasscode()) {
        setNextStep(popState);
      } else {
        setNextStep(promptState);
      }
    }
  };

  /**
   * A passcode is needed unless the key's level of assurance is LOA2 or bit 0x40 of getLimit is
   * set. Example: an LOA3 key with getLimit 0x00 needs one, but with 0x40 it does not.
   */
  private boolean requiresPasscode() {
    return requestData.getKeyUsage().getLoa() != Loa.LOA2
        && (requestData.getLimit() & 0x40) == 0;
  }

  /**
   * Applies only to text signing and tests getLength for bit 0x40 or bit 0x04, treating null as 0.
   * Example: 0x04 returns true on a text request and false on a hash request.
   */
  private boolean requiresPopChecksum() {
    Integer options = requestData.getLength();
    if (options == null) {
      options = 0;
    }
    final boolean tsChecksum = (options & 0x40) != 0;
    final boolean popChecksum = (options & 0x04) != 0;
    return signText && (popChecksum || tsChecksum);
  }

  /**
   * Returns false once the operation has been finished or aborted, and true to continue. The code
   * is asked for here only on the passcode path; on the prompt path it arrives earlier through the
   * prompt's proceed(code).
   */
  private boolean verifyPop() throws InterruptedException {
    if (requiresPopChecksum()) {
      if (requiresPasscode()) {
        // Blocks until the user enters the code or cancels; the callback stores the code in
        // passcode before releasing the step.
        dispatch(new SignEnterPopCodeStep() {
          @Override
          public void proceed(final String code) {
            passcode = code;
            SignOperation.this.proceed2();
          }

          @Override
          public void abort() {
            SignOperation.this.abort2();
          }

          @Override
          public void spam() {
            SignOperation.this.spam2();
          }
        });

        // An abort chosen in the code dialog ends the step here, before any checksum work.
        if (handleAbortRequest(request)) {
          return false;
        }
      }

      Integer options = requestData.getLength();
      if (options == null) {
        options = 0;
      }
      // Only bit 0x40 triggers the comparison; with just bit 0x04 set, the code is collected but
      // not checked against a digit.
      final boolean popChecksum = (options & 0x40) != 0;
      if (signText && popChecksum) {
        // The server sends the expected check digit of the POP code
        final Integer overrideIndex = requestData.getIndex("ps");
        // overrideIndex is unboxed for the comparison, and validateState has ensured it is
        // non-null whenever bit 0x40 is set. Example: a server value of 3 is accepted only if the
        // Luhn check digit of the entered code is also 3.
        final int checksum = LuhnChecker.computeCheckDigit(passcode);
        if (overrideIndex != checksum) {
          final String m = "Invalid POP code.";
          sendErrorToServer(request, ErrorCode2.INCORRECT_POP_CODE, m);
          finishWithMessage(ResultCode.SIGNATURE_FAILED, m);
          return false;
        }
      }
    }
    return true;
  }

  private final Step promptState = new Step() {
    @Override
    public void run2() throws InterruptedException {
      // Blocks until a callback of the combined prompt releases it.
      dispatch(buildPromptStep());
      // Short-circuit order matters: a pending check() is resolved first, then an abort is
      // honoured, and the POP code is checked last, after the prompt has supplied it.
      if ((!verificationPending.get() || waitForVerification())
          && !handleAbortRequest(request)
          && verifyPop()) {
        setNextStep(unlockState);
      }
    }
  };

  private final Step popState = new Step() {
    @Override
    public void run2() throws InterruptedException {
      // The passcode path starts with POP entry and checking; a false result means the operation
      // is already finished.
      if (!verifyPop()) {
        return;
      }
      setNextStep(consentState);
    }
  };

  private final Step consentState = new Step() {
    @Override
    public void run2() throws InterruptedException {
      final ClientParameters requestData = SignOperation.this.requestData;

      final List<?> requestedData = requestData.getAttributes();

      // Consent is asked only when the request names attributes to share; a null or empty list
      // goes straight to the display step.
      if (requestedData != null && !requestedData.isEmpty()) {
        final BaseEvent confirmation = new AbstractSendDataEvent(
            Flow.SIGN,
            requestData.getAttributes()
        ) {
          @Override
          public void proceed() {
            SignOperation.this.proceed2();
          }

          @Override
          public void abort() {
            SignOperation.this.abort2();
          }

          @Override
          public void spam() {
            SignOperation.this.spam2();
          }
        };
        dispatch(confirmation);

        if (handleAbortRequest(request)) {
          return;
        }
      }

      setNextStep(displayState);
    }
  };

  private final Step userVerificationState = new Step() {
    @Override
    public void run2() throws InterruptedException {
      // Blocks until the user picks a verification, proceeds or aborts.
      dispatch(buildAbstractSignVerifyUser());

      // Same pending and abort handling as promptState, but without the POP check, which popState
      // has already done.
      if ((!verificationPending.get() || waitForVerification())
          && !handleAbortRequest(request)) {
        setNextStep(unlockState);
      }
    }
  };

  /**
   * check() marks verification as pending so the waiting step runs waitForVerification; proceed()
   * instead posts a wait event and continues directly.
   */
  private AbstractSignVerifyUser buildAbstractSignVerifyUser() {
    return new AbstractSignVerifyUser(client.obtainUserVerificationManager()) {
      @Override
      public void check() {
        verificationPending.set(true);
        SignOperation.this.proceed2();
      }

      @Override
      public void proceed() {
        postEvent(new Sequencer.WaitEvent(Flow.SIGN));
        SignOperation.this.proceed2();
      }

      @Override
      public void abort() {
        SignOperation.this.abort2();
      }

      @Override
      public void spam() {
        SignOperation.this.spam2();
      }
    };
  }

  /**
   * The combined prompt reuses the type, texts and content computed by buildSignRequest, adds
   * whether a POP code is needed and the attributes to share, and stores any code passed to
   * proceed(code).
   */
  private AbstractSignOneStep buildPromptStep() {
    final EventSignMultiStep step = buildSignRequest();
    final List<?> requestedData = requestData.getAttributes();
    final boolean hasRequestedData = requestedData != null && !requestedData.isEmpty();
    return new AbstractSignOneStep(
        step.getSignType(),
        step.getStringToBeSigned(),
        step.getOperatorText(),
        step.getProviderText(),
        requiresPopChecksum(),
        hasRequestedData,
        hasRequestedData ? requestData.getAttributes() : null,
        client.obtainUserVerificationManager()
    ) {
      @Override
      public void check() {
        verificationPending.set(true);
        SignOperation.this.proceed2();
      }

      @Override
      public void proceed(final String code) {
        passcode = code;
        postEvent(new Sequencer.WaitEvent(Flow.SIGN));
        SignOperation.this.proceed2();
      }

      @Override
      public void proceed() {
        postEvent(new Sequencer.WaitEvent(Flow.SIGN));
        SignOperation.this.proceed2();
      }

      @Override
      public void abort() {
        SignOperation.this.abort2();
      }

      @Override
      public void spam() {
        SignOperation.this.spam2();
      }
    };
  }

  /**
   * Builds the display event from the configuration bits of getLength, which validateState
   * guarantees is non-null.
   */
  private SignMultiStepBase buildSignRequest() {
    final SignType type;
    if (signText) {
      type = SignType.SIGN_TEXT;
    } else {
      type = SignType.SIGN_HASH;
    }

    // Bit 0x01: show operator text
    String operatorText = null;
    if ((requestData.getLength() & 0x01) != 0) {
      operatorText = requestData.getValue("optext");
    }
    if (operatorText == null) {
      operatorText = "";
    }

    // Bit 0x02: show provider text
    boolean providerTextDisplay = (requestData.getLength() & 0x02) != 0;
    String providerText = null;
    if (providerTextDisplay) {
      providerText = requestData.getValue("dtbd");
    }
    // Provider text that was requested but is absent is treated as not displayed, which forces the
    // hash to be shown below.
    if (providerText == null) {
      providerText = "";
      providerTextDisplay = false;
    }

    String content = null;
    if (signText) {
      content = requestData.getLabel();
    } else {
      // The hash is shown when bit 0x04 is set or no provider text is displayed, so a hash request
      // without provider text still shows its hash.
      final boolean showHash = (requestData.getLength() & 0x04) != 0;
      if (showHash || !providerTextDisplay) {
        final byte[] digest = requestData.getDigest();
        String hex = null;
        if (digest != null) {
          hex = new String(Hex.encode(digest)).toUpperCase();
        }
        if (hex != null) {
          // Hash is shown in groups of four hex digits
          final StringBuilder sb = new StringBuilder();
          // Example: digest bytes AB CD 12 34 encode to "ABCD1234" and are displayed as "ABCD
          // 1234".
          for (int hl = hex.length(), i = 0; i < hl; ) {
            if (sb.length() > 0) {
              sb.append(' ');
            }
            final int ol = Math.min(4, hl);
            sb.append(hex.substring(i, i + ol));
            i += ol;
          }
          content = sb.toString();
        }
      }
    }
    // Content falls back to an empty string, so the event never carries null content.
    if (content == null) {
      content = "";
    }
    return new SignMultiStepBase(type,
        content, operatorText, providerText
    ) {
      @Override
      public void proceed() {
        SignOperation.this.proceed2();
      }

      @Override
      public void abort() {
        SignOperation.this.abort2();
      }

      @Override
      public void spam() {
        SignOperation.this.spam2();
      }
    };
  }

  private final Step displayState = new Step() {
    @Override
    public void run2() throws InterruptedException {
      // Shows the content and blocks until the user proceeds or aborts, before verification is
      // requested.
      dispatch(buildSignRequest());
      if (handleAbortRequest(request)) {
        return;
      }
      setNextStep(userVerificationState);
    }
  };

  private final Step unlockState = new Step() {
    @Override
    public void run2() throws InterruptedException {
      UserVerificationCredential list =
          client.obtainUserVerificationManager().getSelectedImpl();
      try {
        // Unlocks the selected credential; each failure type maps to its own result code, and an
        // invalid passcode is reported to the server with USER_CANCEL.
        list.verify();
      } catch (final SecureStorageException error) {
        final String emsg = "Error accessing secure storage";
        sendErrorToServer(request, ErrorCode2.INTERNAL_ERROR, emsg);
        finishWithException(ResultCode.INTERNAL_STORAGE_FAILURE, error);
        return;
      } catch (final SdkException3 invalidKey) {
        final String emsg = "Error accessing secure storage: Invalid passcode";
        sendErrorToServer(request, ErrorCode2.USER_CANCEL, emsg);
        finishWithException(ResultCode.INVALID_USER_SECRET, invalidKey);
        return;
      } catch (final UserVerificationException error) {
        final String emsg = "User verification failed";
        sendErrorToServer(request, ErrorCode2.INTERNAL_ERROR, emsg);
        finishWithException(ResultCode.USER_VERIFICATION_FAILURE, error);
        return;
      }

      // Even after a successful verify, the credential must hold a passcode; the message sent is
      // the result code's string form.
      if (!list.hasPasscode()) {
        String emsg = String.valueOf(ResultCode.USER_VERIFICATION_FAILURE);
        sendErrorToServer(request, ErrorCode2.INTERNAL_ERROR, emsg);
        finishWithCode(ResultCode.USER_VERIFICATION_FAILURE);
        return;
      }

      setNextStep(signState);
    }
  };

  private final Step signState = new Step() {
    @Override
    public void run2() throws InterruptedException {
      // The wait event covers the time spent in the crypto engine.
      postEvent(new Sequencer.WaitEvent(Flow.SIGN));
      try {
        // passcode holds whatever the user entered on either path; SdkException3 is caught ahead
        // of the general SdkException, so an invalid passcode gets INVALID_USER_SECRET.
        signature = cryptoEngine.getKey(passcode);
        setNextStep(finishState);
      } catch (final SdkException3 invalidKey) {
        final String emsg = "Error accessing secure storage: Invalid passcode";
        sendErrorToServer(request, ErrorCode2.INTERNAL_ERROR, emsg);
        finishWithException(ResultCode.INVALID_USER_SECRET, invalidKey);
      } catch (final SdkException e) {
        final String emsg = "Crypto engine failure";
        sendErrorToServer(request, ErrorCode2.INTERNAL_ERROR, emsg);
        finishWithException(ResultCode.CRYPTO_ENGINE_FAILURE, e);
      } catch (final SecureStorageException e) {
        final String emsg = "Error accessing secure storage";
        sendErrorToServer(request, ErrorCode2.INTERNAL_ERROR, emsg);
        finishWithException(ResultCode.INTERNAL_STORAGE_FAILURE, e);
      }
    }
  };

  private final Step finishState = new Step() {
    @Override
    public void run2() throws InterruptedException {
      try {
        final String url;
        {
          final SessionApi us = client.getUserSession();
          final SettingsManagerImpl2 cm = client.obtainSettingsManager();
          final byte[] surl = cm.getCertificateId();
          url = request.getUrl();
          // The signature is sent with the certificate id from settings and the request's serial
          // number and URL; the response's enabled flag decides between success and failure.
          final DeviceInfo response = us.sendRequest(surl, request.getSerialNumber(), url, signature);

          if (response.isEnabled()) {
            finishWithCode(ResultCode.SUCCESS);
          } else {
            finishWithStatus(ResultCode.SIGNATURE_FAILED, response);
          }
        }
      } catch (final SdkException4 ex) {
        // A failed submission counts as a failed signature, and no separate error is sent to the
        // server.
        finishWithException(ResultCode.SIGNATURE_FAILED, ex);
      }
    }
  };

  /**
   * Returns true once no verification is pending, and false if verification failed or the
   * operation was aborted. Each round collects a result, dispatches it and blocks; if the user
   * answers with check() again, verificationPending is set and another round runs.
   */
  private boolean waitForVerification() throws InterruptedException {
    while (verificationPending.get()) {
      final VoidResult uvResult;
      try {
        final UserVerificationCredential list =
            client.obtainUserVerificationManager().getSelectedImpl();
        uvResult = list.checkUserVerification();
      } catch (final UserVerificationException ex) {
        final String emsg = "User verification failed";
        sendErrorToServer(request, ErrorCode2.INTERNAL_ERROR, emsg);
        finishWithException(ResultCode.USER_VERIFICATION_FAILURE, ex);
        return false;
      }

      // Cleared before the result is dispatched, so that only a new check() call keeps the loop
      // going.
      verificationPending.set(false);
      if (handleAbortRequest(request)) {
        return false;
      }
      // The PLUGIN entry is taken out of the result's user data and passed as a separate argument
      // of the check result event.
      final String us =
          (String) uvResult.getUserData("PLUGIN");
      uvResult.removeUserData("PLUGIN");

      // Holds the same lock as dispatch across both the event dispatch and awaitProceed.
      synchronized (getLock()) {
        final OperationManagerImpl om = client.obtainOperationManager();
        om.dispatchEvent(
            new UserVerificationCheckResult(
                Flow.SIGN, uvResult, us
            )
        );
        awaitProceed();
      }
    }
    return true;
  }

  /**
   * Passed to runSequence along with initState; it reads the recorded result code, message,
   * exception and data to close the operation.
   */
  private final Step startSigningState = new Step() {
    @Override
    public void run2() throws InterruptedException {
      final ClientParameters requestData = SignOperation.this.requestData;
      final Credential cred =
          client.obtainUserVerificationManager().getSelectedImpl();
      // Deselects the credential selected in engineState if it is still selected.
      if (cred != null && cred.isSelected()) {
        cred.deselect();
      }

      final String additional = requestData.getValue("dtbd");

      String data = null;

      final ActivityType type;
      // LOA3 and LOA4 authentication keys are logged as authentication; every other key usage is
      // logged as signing.
      if (KeyUsage.AUTHENTICATION_LOA3.equals(requestData.getKeyUsage())
          || KeyUsage.AUTHENTICATION_LOA4.equals(requestData.getKeyUsage())) {
        type = ActivityType.AUTHENTICATION;
      } else {
        type = ActivityType.SIGNING;
      }
      if (signText) {
        data = requestData.getLabel();
      } else {
        final byte[] digest = requestData.getDigest();
        if (digest != null) {
          data = new String(Hex.encode(digest)).toUpperCase();
        }
      }
      // The activity text joins the "dtbd" text and the signed content with a blank line, skipping
      // either part when it is missing. Example: "Pay" and label "Order" give "Pay\n\nOrder".
      final StringBuilder sb = new StringBuilder();
      if (additional != null) {
        sb.append(additional);
      }
      if (data != null) {
        if (!sb.toString().isEmpty()) {
          sb.append("\n\n");
        }
        sb.append(data);
      }
      data = sb.toString();
      publishActivity(getResultCode(),
          type,
          requestData.getId(), data);

      final VoidResult result = new VoidResult(getResultCode(), getResultMessage(),
          getResultException(), getResultData());
      // Blocks until the completion event is acknowledged; only then is the current event cleared
      // and the status set to READY.
      final BaseEvent done = new SignCompletedStep(result) {
        @Override
        public void proceed() {
          SignOperation.this.proceed2();
        }
      };

      dispatch(done);
      client.clearCurrentEvent();
      client.getStatusHolder().setStatus(Status.READY);
    }
  };

  public SignOperation(
      final LowLevelServiceImpl client,
      final DeviceInfo request
  ) {
    super(client);
    this.request = request;
    this.requestData = request.getKey();
  }

  @Override
  protected void execute2() {
    // initState is the first step, and each step then chains to the next with setNextStep.
    runSequence(initState, startSigningState);
  }

  // Publishes an event without waiting for the user to proceed
  private void postEvent(final BaseEvent event) {
    client.setCurrentEvent(event);
    client.obtainOperationManager().dispatchEvent(event);
  }

  /**
   * Publishes the event under the sequencer lock and blocks in awaitProceed; the event callbacks
   * in this class call proceed2, abort2 or spam2, and an interrupt surfaces as
   * InterruptedException.
   */
  private void dispatch(final BaseEvent event) throws InterruptedException {
    synchronized (getLock()) {
      client.setCurrentEvent(event);
      client.obtainOperationManager().dispatchEvent(event);
      awaitProceed();
    }
  }
}
