package app.extension;

public abstract class LayoutResourceIds {
    /**
     * Taken from R at class load. The fields are not final and can be reassigned.
     */
    public static int resourceId1 = R.layout.download_list_item;
    public static int resourceId2 = R.layout.majestic_loader;
    public static int resourceId3 = R.layout.play_screen;
    public static int resourceId4 = R.layout.player_mode_chooser;
    public static int resourceId5 = R.layout.audio_player;
    public static int resourceId6 = R.layout.spatial_fragment_layout;
    public static int resourceId7 = R.layout.video_player;
    public static int resourceId8 = R.layout.save_dialog;
    public static int resourceId9 = R.layout.buffer_progress;
}
