package util.obsulate.mobileid.sdk.lowlevel;

import com.welrotec.mobileid.sdk.lowlevel.enumerations.Status;

/**
 * State machine for the SDK status. It keeps one instance of each state and the state that is
 * current.
 */
public final class ConnectionStateMachine {

    /**
     * The context.
     */
    private final LowLevelServiceImpl context;

    /**
     * The <i>LOGGED_OUT</i> state.
     */
    private final LoggedOutState loggedOutState;

    /**
     * The <i>LOGGING_IN</i> state.
     */
    private final LoggingInRequest loggingInState;

    /**
     * The <i>LOGGING_OUT</i> state.
     */
    private final LoggingOutState loggingOutState;

    /**
     * The INACTIVE state.
     */
    private final InactiveState inactiveState;

    /**
     * The <i>ASSOCIATING</i> state.
     */
    private final AssociatingStep associatingState;

    /**
     * The <i>READY</i> state.
     */
    private final ReadyState readyState;

    /**
     * The <i>SUSPENDING</i> state.
     */
    private final SuspendingState suspendingState;

    /**
     * The <i>SUSPENDED</i> state.
     */
    private final SuspendedState suspendedState;

    /**
     * The <i>RESUMING</i> state.
     */
    private final ResumingState resumingState;

    /**
     * The <i>OPERATING</i> state.
     */
    private final OperatingState operatingState;

    /**
     * The <i>UNREGISTERING</i> state.
     */
    private final UnregisteringState unregisteringState;

    /**
     * The current state.
     */
    private SdkState currentState;

    /**
     * Creates the state machine and enters the initial status.
     *
     * @param initialStatus the initial status.
     * @param context       the context.
     */
    public ConnectionStateMachine(final Status initialStatus, final LowLevelServiceImpl context) {
        super();
        this.context = context;
        loggedOutState = new LoggedOutState(context);
        loggingInState = new LoggingInRequest(context);
        loggingOutState = new LoggingOutState(context);
        inactiveState = new InactiveState(context);
        associatingState = new AssociatingStep(context);
        readyState = new ReadyState(context);
        suspendingState = new SuspendingState(context);
        suspendedState = new SuspendedState(context);
        resumingState = new ResumingState(context);
        operatingState = new OperatingState(context);
        unregisteringState = new UnregisteringState(context);
        // Entering the initial status also sends the first status change notification.
        setStatus(initialStatus);
    }

    /**
     * Switches to the state matching the given status and notifies about a status change.
     *
     * @param newStatus the new status.
     */
    public final synchronized void setStatus(final Status newStatus) {
        final SdkState newState;
        // An unknown status throws IllegalArgumentException and the current state stays unchanged.
        switch (newStatus) {
            case LOGGED_OUT:
                newState = loggedOutState;
                break;
            case LOGGING_IN:
                newState = loggingInState;
                break;
            case LOGGING_OUT:
                newState = loggingOutState;
                break;
            case INACTIVE:
                newState = inactiveState;
                // Only INACTIVE, READY and SUSPENDED are written to the settings; the other states
                // are transient.
                context.obtainSettingsManager().setStatus(newStatus);
                break;
            case ASSOCIATING:
                newState = associatingState;
                break;
            case READY:
                newState = readyState;
                context.obtainSettingsManager().setStatus(newStatus);
                break;
            case OPERATING:
                newState = operatingState;
                break;
            case SUSPENDING:
                newState = suspendingState;
                break;
            case SUSPENDED:
                newState = suspendedState;
                context.obtainSettingsManager().setStatus(newStatus);
                break;
            case RESUMING:
                newState = resumingState;
                break;
            case UNREGISTERING:
                newState = unregisteringState;
                break;
            default:
                throw new IllegalArgumentException();
        }
        // Listeners are notified only when the state really changes; setting the same status again
        // stays silent.
        if (currentState != newState) {
            currentState = newState;
            context.notifyStatusChanged(currentState.getStatus());
        }
        // Each time READY is set, even when it is already current, pending notifications are
        // flushed and published if any are still left.
        if (Status.READY == newStatus && context.obtainNotificationManager() != null) {
            context.obtainNotificationManager().sendNextPending();
            if (context.obtainNotificationManager().isSyncNeeded()) {
                context.getStatusHolder().publish();
            }
        }
    }

    /**
     * Returns the current status based on the state.
     *
     * @return the current status.
     */
    public final synchronized Status getStatus() {
        // Throws NullPointerException only if setStatus never completed; the constructor prevents
        // that for a constructed machine.
        return currentState.getStatus();
    }

    /**
     * Handles the notification.
     *
     * @param sequencer the event sequencer.
     */
    public final synchronized void submit(final Sequencer sequencer) {
        // The current state decides how the event is handled.
        currentState.handleEvent(sequencer);
    }

    /**
     * Calls <i>associate_</i> on the current state.
     */
    public final synchronized void deactivate() {
        currentState.associate();
    }

    /**
     * Calls <i>dissociate_</i> on the current state.
     */
    public final synchronized void startUnregister() {
        currentState.dissociate();
    }

    /**
     * Calls <i>deactivate_</i> on the current state.
     */
    public final synchronized void login() {
        currentState.deactivate();
    }

    /**
     * Calls <i>activate_</i> on the current state.
     */
    public final synchronized void logout() {
        currentState.activate();
    }

    /**
     * Calls <i>suspend_</i> on the current state.
     */
    public final synchronized void requestLogs() {
        currentState.suspend();
    }

    /**
     * Calls <i>resume_</i> on the current state.
     */
    public final synchronized void persist() {
        currentState.resume();
    }

    /**
     * Calls <i>finish_</i> on the current state.
     */
    public final synchronized void publish() {
        currentState.finish();
    }
}
