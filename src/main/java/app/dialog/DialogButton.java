/*
 * Holds one dialog button's caption and action list, read from JSON. The constructor throws
 * JSONException when "text" or "actions" is missing. execute passes the actions to
 * NotificationSigner.runActions on a new thread, so the caller never waits for them.
 */
package app.dialog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rightShortcutPressed.NotificationSigner;

public class DialogButton
{
    public JSONArray actions;
    public String text;

    public DialogButton(JSONObject buttonConf) throws JSONException {
        text = buttonConf.getString("text");
        actions = buttonConf.getJSONArray("actions");
    }

    public void execute()
    {
        new Thread(new Runnable()
        {
            public void run()
            {
                NotificationSigner.runActions(DialogButton.this.actions, false);
            }
        }).start();
    }
}
