/*
 * Holds recorder limits, frame-recording timing and upload settings in static fields that start at
 * built-in defaults and are overwritten in place by loadFromJson. Only when the root's "enabled"
 * text parses as true are container_config, filesize_config and recording_config read. Each
 * section has its own try, so a missing section keeps its current values without stopping the
 * others. The getOpt helpers fall back to the value passed in, and the frame counts derived from
 * fps and durations are recomputed after each enabled load.
 */
package app.config;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class RecorderConfig {

    public static int maxSkeletons = 50, maxFonts = 50, maxBitmaps = 30;
    public static int maxDecopolyMoving = 20;
    public static long maxUploadBytes = 5000000L;
    public static long maxRecorderBytesPerFile = 500000L;
    public static long maxRecordingBytesPerSession = 5000000L;
    public static long maxMemoryBufferBytes = 3000000L;
    public static int maxHistorySessions = 5;

    public static int pollIntervalMs = 1000;

    // --- Frame Recording ---
    public static int recordingFps = 30;       // Frames per second
    public static int recordingBufferDuration = 30;  // Buffer duration in seconds

    /**
     * Static fields initialise in textual order, so both inputs already hold 30 here: (int)(30 *
     * 0.2f) = 6 seconds, times 30 fps, gives 180 frames.
     */
    public static int autoFlushFrames = (int) (recordingBufferDuration * 0.2f) * recordingFps; // Auto flush duration converted to frames.

    // --- Uploading ---
    public static String recorderUrl = "https://recorder-host.example/recorder.php";
    public static int uploadTimeThreshold = 20;       // Upload threshold in seconds
    public static int workerDelayMs = 5000;        // Worker delay for POST request

    public static boolean syncFlushOnFocusLoss = false;
    public static int viewIdGameplay = 500;
    public static int viewIdPlayback = 600;
    public static int paintOrderNormal =  1;

    /**
     * With the defaults this is 30 s times 30 fps, or 900 frames.
     */
    public static int bufferFrames = recordingBufferDuration * recordingFps;
    /**
     * 60f / 30 gives 2; the cast truncates, so 45 fps gives 1 and any rate above 60 gives 0.
     */
    public static int frameStep = (int) (60f / recordingFps); //Capture every Nth render frame when recording.

        /**
         * A missing or unreadable "enabled" lands in the outer catch and returns false with
         * nothing changed. Once enabled, true is returned even if every section was absent.
         */
        public static boolean loadFromJson(JSONObject root) {
        try {
            JSONObject obj = root;

            String enabled = obj.getString("enabled");
            if (Boolean.parseBoolean(enabled)) {

                try {
                    // getJSONObject throws when the section is missing or not an object, which
                    // skips this block and leaves its five limits unchanged.
                    obj = root.getJSONObject("container_config");
                    maxSkeletons = getOptInt(obj,
                        "max_skeleton", maxSkeletons);
                    maxFonts = getOptInt(obj,
                        "max_fonts",  maxFonts);
                    maxBitmaps = getOptInt(obj,
                        "max_bitmaps",  maxBitmaps);
                    maxDecopolyMoving = getOptInt(obj,
                        "max_decopoly_moving", maxDecopolyMoving);
                    maxHistorySessions = getOptInt(obj,
                        "max_history_sessions", maxHistorySessions);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try{
                    obj = root.getJSONObject("filesize_config");
                    maxUploadBytes = getOptLong(obj, "max_upload_bytes", maxUploadBytes);
                    maxRecorderBytesPerFile = getOptLong(obj, "max_recorder_bytes_per_file", maxRecorderBytesPerFile);
                    maxRecordingBytesPerSession = getOptLong(obj, "max_recording_bytes_per_session", maxRecordingBytesPerSession);
                    maxMemoryBufferBytes = getOptLong(obj, "max_memory_buffer_bytes", maxMemoryBufferBytes);
                }catch (Exception e){
                    e.printStackTrace();
                }

                // This default is taken from the buffer duration as it stands before
                // recording_config is read. A new recording_buffer_duration without
                // auto_flush_duration therefore keeps the earlier 20% figure, which is 6 s after a
                // duration of 30.
                int autoFlushDuration = (int) (recordingBufferDuration * 0.2f);
                try{
                    obj = root.getJSONObject("recording_config");

                    recorderUrl = getOptString(obj, "url", recorderUrl);
                    uploadTimeThreshold = getOptInt(obj, "upload_time_threshold_in_seconds", uploadTimeThreshold);
                    workerDelayMs = getOptInt(obj, "worker_delay_ms_for_post_req", workerDelayMs);
                    recordingFps = getOptInt(obj, "recording_fps", recordingFps);
                    recordingBufferDuration = getOptInt(obj, "recording_buffer_duration", recordingBufferDuration);
                    autoFlushDuration = getOptInt(obj, "auto_flush_duration", autoFlushDuration);
                    // An absent key resets this flag to false instead of keeping its current
                    // value.
                    syncFlushOnFocusLoss = getOptBoolean(obj, "sync_flush_on_focus_loss", false);
                    viewIdGameplay = getOptInt(obj, "view_id_gameplay_", viewIdGameplay);
                    viewIdPlayback = getOptInt(obj, "view_id_playback", viewIdPlayback);
                    paintOrderNormal = getOptInt(obj, "paint_order_normal", paintOrderNormal);

                }catch (Exception e){
                    e.printStackTrace();
                }

                // For example, fps 60, a 20 s buffer and a 4 s auto flush give 240 auto-flush
                // frames and 1200 buffer frames.
                autoFlushFrames =  autoFlushDuration *  recordingFps;
                bufferFrames = recordingBufferDuration *  recordingFps;
                // A recording_fps of 0 makes 60f / 0 infinite, and the int cast turns that into
                // Integer.MAX_VALUE.
                frameStep = (int) (60f / recordingFps); //Capture every Nth render frame when recording.

                return true;
            }

        } catch (Exception e) {
            e.printStackTrace();

        }
        return false;

    }
    /**
     * Returns the stored boolean. When the key is absent, or its value can't be read as a boolean,
     * it returns defaultValue, printing the trace only in the second case.
     */
    public static boolean getOptBoolean(JSONObject obj, String key, boolean defaultValue) {
        try {
            if (obj.has(key)) {
                return obj.getBoolean(key);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return defaultValue;
    }

    /**
     * An absent key returns defaultValue silently; a value that getInt rejects prints the trace
     * and also returns defaultValue.
     */
    public static int getOptInt(JSONObject obj, String key, int defaultValue) {
            try {
                return obj.has(key) ? obj.getInt(key) : defaultValue;
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return defaultValue;
        }

    public static long getOptLong(JSONObject obj, String key, long defaultValue) {
        try {
            return obj.has(key) ? obj.getLong(key) : defaultValue;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return defaultValue;
    }


    public static String getOptString(JSONObject obj, String key, String defaultValue) {
        try {
            return obj.has(key) ? obj.getString(key) : defaultValue;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return defaultValue;
    }

}
