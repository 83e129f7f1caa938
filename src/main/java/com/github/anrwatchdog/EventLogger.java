/*
 * Records timestamped events, each tagged with the calling thread's name and id, into a shared
 * buffer, and hands every append to one background thread so callers never wait on the buffer.
 * restart must run first: until executor and events are both set, logEvent returns without
 * recording anything. A later restart stops the old executor and puts in a new, empty buffer.
 */
package com.github.anrwatchdog;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import params.ParamFilter;

public class EventLogger {
    public static ExecutorService executor;
    public static ParamFilter<EventLoggerEvent> events;
    public static final Object lock = new Object();

    public static Object getLock() {
        return lock;
    }

    public static ParamFilter<EventLoggerEvent> getEvents() {
        return events;
    }

    public static ParamFilter<EventLoggerEvent> getEventBuffer() {
        return EventLogger.events;
    }

    /**
     * shutdownNow interrupts a running task and drops queued ones, so events still waiting from
     * before the restart may never be added.
     */
    public static void restart() {
        if (EventLogger.executor != null) {
            EventLogger.executor.shutdownNow();
        }
        EventLogger.executor = Executors.newSingleThreadExecutor();
        EventLogger.events = new ParamFilter();
    }

    public static void d() { restart(); }

    public static void e(String event) { logEvent(event); }

    public static void logEvent(final String event) {
        try {
            if (EventLogger.executor == null) {
                return;
            }
            if (EventLogger.events == null) {
                return;
            }
            final long time = System.currentTimeMillis();
            final Thread currentThread = Thread.currentThread();
            final EventLoggerEvent e = new EventLoggerEvent(time, event, currentThread.getName(), currentThread.getId());
            // The buffer is captured before queuing, so a task queued just before a restart adds
            // to the old buffer, not the new one; appends are serialized on the shared lock.
            final ParamFilter<EventLoggerEvent> buffer = EventLogger.events;

            EventLogger.executor.execute(new Runnable() {
                @Override
                public void run() {
                    synchronized (getLock()) {
                        buffer.add(e);
                    }
                }
            });
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
