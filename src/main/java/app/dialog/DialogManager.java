/*
 * Receives remote dialog JSON, chooses between it and a stored copy, and shows the result after a
 * delay. receiveDialog stores STICKY dialogs under the "dialog" preference unless a stored dialog
 * with the same signature exists, then hands the chosen object to processDialog2. processDialog2
 * drops expired or over-limit dialogs, interrupts any pending dialog thread, and starts a thread
 * that sleeps for "delay" milliseconds before calling showDialogFromJson. That method builds the
 * buttons, falls back to a single OK button, and shows a MessageDialog whose clicks run the chosen
 * button's actions.
 */
package app.dialog;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.dialog2.MessageDialog;
import app.util.Logger;
import app.util.Prefs;
import app.util.Utility;

import rightShortcutPressed.NotificationSigner;

public abstract class DialogManager
{
    public static void log(String message) {
        Logger.log("DialogBoxManager >>> " + message);
    }


    public static void processDialog2(final JSONObject dialog)
    {
        log("processDialog(" + dialog + ")");
        if( dialog==null ) return;
        try
        {
            boolean deleted = NotificationSigner.isExpired(dialog, "dialog", true);
            // The non-short-circuit | makes isLimitReached run even when isExpired has already
            // returned true.
            deleted = deleted | NotificationSigner.isLimitReached(dialog, "dialog", true);
            if( deleted )
                return;

            try
            {
                // An interrupt only cancels a thread that is still sleeping. A thread already
                // inside showDialogFromJson goes on and shows its dialog.
                if (dialogThread != null && dialogThread.isAlive()) {
                    dialogThread.interrupt();
                }
            } catch (Exception error) {
                error.printStackTrace();
            }
            dialogThread = new Thread(new Runnable() {
                @Override public void run() {
                    try {
                        // "delay" is a string of milliseconds, so "1500" waits 1.5 s. A missing or
                        // non-numeric value lands in the generic catch, and the dialog is shown at
                        // once.
                        Thread.sleep(Integer.parseInt(dialog.getString("delay")));
                    } catch (InterruptedException error) {
                        // An interrupted sleep means a newer dialog has replaced this one, so this
                        // one is never shown.
                        return;
                    } catch (Exception error) {
                    }
                    try {
                        showDialogFromJson(dialog);
                    } catch (Exception error) {
                        error.printStackTrace();
                    }
                }
            });
            dialogThread.start();
        } catch (Exception error) {
            error.printStackTrace();
        }
    }


    /**
     * This is shared static state: each processDialog2 call overwrites it with its new thread.
     */
    public static Thread dialogThread;
    public static void receiveDialog(JSONObject remoteDialog)
    {
        log("receivedNewDialog(" + remoteDialog + ")");

        try
        {
            // A missing "notification_type" throws into the outer catch, and nothing is stored or
            // shown.
            String type = remoteDialog.getString("notification_type");
            boolean isSticky = type.equals("STICKY");
            boolean isNotSticky = type.equals("NON-STICKY");
            JSONObject deferredDialog = null;

            if (isSticky)
            {
                try
                {
                    JSONObject local;
                    if (Prefs.getString("dialog", null) != null)
                    {
                            local =  new JSONObject(Prefs.getString("dialog", null));

                            try
                            {
                                // With a matching signature the stored copy is shown instead of
                                // the remote one. With a different signature the stored state is
                                // cleared, and the remote dialog is stored below because
                                // deferredDialog is still null.
                                if (local.getString("signature").equals(remoteDialog.getString("signature")))
                                    deferredDialog = local;
                                else // new!
                                    NotificationSigner.clear("dialog"); // wipe old
                            } catch (Exception error)
                            {
                                // a stored dialog that cannot be compared is kept as it is
                                deferredDialog = local;
                                error.printStackTrace();
                            }
                    }

                    // This also covers the first sticky dialog, when no stored dialog exists yet.
                    if (deferredDialog == null)
                    {
                            Prefs.putString("dialog", remoteDialog.toString()); // sticky
                    }
                } catch (Exception error)
                {
                    error.printStackTrace();
                }
            } else
            if( isNotSticky )
            {
            }

            // NON-STICKY dialogs are not stored on disk, they are transient!
            // STICKY dialogs are stored on disk
            try
            {
                // Dialogs of any type other than STICKY are shown straight from the remote object
                // and are never stored.
                processDialog2(deferredDialog != null ? deferredDialog : remoteDialog);
            } catch (Exception error2)
            {
                error2.printStackTrace();
            }
        } catch (Exception error)
        {
            error.printStackTrace();
        }
    }

    /**
     * The MessageDialog is built and shown through runOnMainThread, because Android allows UI work
     * only on the main thread.
     */
    public static void showDialog(final int id, final String title, final String message, final String[] options, final ButtonClickListener buttonClickListener)
    {
        Utility.runOnMainThread(new Runnable()
        {
            public void run()
            {
                MessageDialog messageDialog=new MessageDialog(id,title,message,options,buttonClickListener);
                messageDialog.show();
            }
        });
    }

    public static void showDialogFromJson(final JSONObject data)
    {
        log("startURLOnUIThread(" + data + ")");
        // If "title" is missing, the fallback title is kept. The body then also stays empty, even
        // when it is present, because the exception skips reading it.
        String title = "Example Studio";
        String body = "";
        try {
            title = data.getString("title");
            body = data.getString("body");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        DialogButton[] buttons = null;
        try
        {
            JSONArray jBtns = data.getJSONArray("buttons");
            buttons = new DialogButton[jBtns.length()];
            for (int b = 0; b < jBtns.length(); b++)
            {
                try
                {
                    // A malformed button entry is left null here and is removed by the compaction
                    // below.
                    buttons[b] = new DialogButton(jBtns.getJSONObject(b));
                } catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
            // Non-null buttons are moved to the front in order. Example: with three entries whose
            // middle one failed, count becomes 2 and the array is trimmed to two.
            int count = 0;
            for (DialogButton button : buttons)
                if (button != null) buttons[count++] = button;
            // Throwing here reuses the catch below, so an empty or fully broken button list also
            // gets the default button.
            if (count == 0)
                throw new JSONException("no usable buttons");
            buttons = Arrays.copyOf(buttons, count);
        } catch (JSONException e)
        { // NO BUTTONS!
            // WE DEFAULT TO A SINGLE BUTTON!
            {
                e.printStackTrace();
                try
                {
                    buttons = new DialogButton[1];
                    // The default is a single "OK" button whose only action is a dismiss on the UI
                    // thread.
                    buttons[0] = new DialogButton(new JSONObject("{\"text\": \"OK\",\"actions\": [{\"type\": \"dismiss\",\"thread\": \"ui\"}]}"));
                } catch (JSONException error)
                {
                    error.printStackTrace();
                    // NEVER HAPPENS
                }
            }
        }

        // Captions share their indexes with dialogButtons, so the clicked buttonIndex selects the
        // matching button directly.
        String captions[] = new String[buttons.length];
        for(int b=0;b<buttons.length;b++) {
            captions[b] = buttons[b].text;
        }
        final DialogButton[] dialogButtons = buttons;
        showDialog(-1, title, body, captions, new ButtonClickListener() {
            public void onButtonClick(int id, int buttonIndex, Runnable[] disabledButtons) {
                dialogButtons[buttonIndex].execute();
            }
        });
    }
}
