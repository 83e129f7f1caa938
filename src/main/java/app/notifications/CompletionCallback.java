/*
 * Single-method hook run when a notification ping thread finishes, either way.
 */
package app.notifications;

public interface CompletionCallback {
    void onComplete();
}
