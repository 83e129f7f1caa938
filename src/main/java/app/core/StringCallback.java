/*
 * Receives the response string from PlatformService requests; null means the request failed or the
 * status was not 200.
 */
package app.core;

public interface StringCallback
{
    public void onResult(String result);
}
