/*
 * An immutable record of one logged event: its time, text and the name and id of the thread that
 * logged it.
 */
package com.github.anrwatchdog;

/**
 * One entry of EventLogger's buffer: when, what and on which thread.
 */
public class EventLoggerEvent {
    public final long time;
    public final String event;
    public final String threadName;
    public final long threadId;

    public EventLoggerEvent(long time, String event, String threadName, long threadId) {
        this.time = time;
        this.event = event;
        this.threadName = threadName;
        this.threadId = threadId;
    }

    @Override
    public String toString() {
        // Prints "time event [thread#id]", for example "1000 tap [main#1]".
        return time + " " + event + " [" + threadName + "#" + threadId + "]";
    }
}
