/*
 * Callback for per-item results and for a total count.
 */
package app.core;

public interface ResultListener {
    void onResult(int id, float value, String s);

    void onCount(int count);
}
