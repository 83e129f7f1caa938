package app.lifecycle;

/**
 * Receives the activity's life-cycle events from ExtensionManager (which keeps the registered
 * listeners). Every method has an empty default, so a listener overrides only what it needs.
 * The activity is passed as Object.
 */
public interface LifecycleListener {

    default void onCreate(Object activity) {
    }

    default void onStart() {
    }

    default void onResume(Object activity) {
    }

    default void onPause(Object activity) {
    }

    default void onStop() {
    }

    default void onDestroy(Object activity) {
    }

    default void onActivityResult(int requestCode, int resultCode, Object data) {
    }

    default void onFocusChanged(boolean hasFocus, String reason) {
    }

    /** The player answered a runtime permission request (e.g. POST_NOTIFICATIONS, code 501). */
    default void onPermission(boolean granted, String permission) {
    }

    /** The back key was pressed in the activity. */
    default void onBackKey(Object activity) {
    }

    /** The app exits: the activity's life ends, as in onDestroy. */
    default void onExit(Object activity) {
        onDestroy(activity);
    }
}
