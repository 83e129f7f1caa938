/*
 * Copies layout resource ids from the app's generated R class into static int fields, so other
 * code can refer to layouts through this class. The fields are not final, so any later assignment
 * changes what every reader sees.
 */
package app.extension;

import com.taltavik.newgameproject.R;

public abstract class LayoutResourceIds {
    /**
     * The numbered names say nothing about use; the layout name on the right is the only guide to
     * what each field holds.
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
    /** Notification layouts that AlarmReceiver inflates. */
    public static int customLayout = R.layout.notification_custom;
    public static int customLayoutWithIcon = R.layout.notification_custom_icon;
    public static int bannerSmallLayout = R.layout.notification_banner_small;
    public static int bannerBigLayout = R.layout.notification_banner_big;
    public static int bannerExpandedLayout = R.layout.notification_banner_expanded;
    /** Layouts that the dialogs and the ad web view set as content. */
    public static int progress_dialog = R.layout.progress_dialog;
    public static int dialogPrivacy = R.layout.dialog_privacy;
    public static int serverSideAdWebView = R.layout.server_side_ad_web_view;
}
