package com.kk.bus.timers;

import com.kk.bus.Bus;

/**
 * Abstract base class for periodic generators of events on the {@link BusTimers}
 */
abstract public class BusTimer {

    /**
     * Parent timers
     */
    protected final BusTimers mBusTimers;

    /**
     * Next tick in milliseconds
     */
    long mNextTickMs;

    /**
     * Initialize timer with parent
     * @param busTimers parent timers
     */
    public BusTimer( BusTimers busTimers ) {
        // The parent is fixed at construction; subclasses must pass it since the no-argument
        // constructor is private.
        mBusTimers = busTimers;
    }

    /**
     * Prohibit base constructor
     */
    private BusTimer() {
        // Private, so every subclass has to go through the constructor that supplies a parent.
        mBusTimers = null;
    }

    /**
     * @return whether the timer is running
     */
    abstract public boolean isRunning();

    /**
     * Tells the timer to count ticks from the given baseline, measured in milliseconds
     * @param ticks baseline in milliseconds
     */
    abstract void establishTicksBaseline( long ticks );

    /**
     * Handle single tick
     * @param bus corresponding bus
     */
    abstract void handleTimerTick( Bus bus );

    /**
     * Start the timer.
     */
    abstract public void start();

    /**
     * Stop the timer.
     */
    abstract public void stop();

}
