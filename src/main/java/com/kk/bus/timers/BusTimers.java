package com.kk.bus.timers;

/**
 * Parent of the {@link BusTimer}s of a bus.
 */
public class BusTimers {
}
