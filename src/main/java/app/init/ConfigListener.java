/*
 * Callback contract for receiving each configuration state that RemoteConfig reports.
 */
package app.init;

public interface ConfigListener {

    void onConfigState(RemoteConfig.ConfigState configState);
}
