/*
 * Copies view resource ids from the app's generated R class into static int fields that other code
 * can use instead of R.id. The numbered fields follow the alphabetical order of the id names. As
 * with the other resource holders, the fields are not final.
 */
package app.extension;

import com.taltavik.newgameproject.R;

public abstract class ViewResourceIds {
    /**
     * adView and ad_view are two separate ids that differ only in case and an underscore, so
     * resourceId1 and resourceId2 are not interchangeable.
     */
    public static int resourceId1 = R.id.adView;
    public static int resourceId2 = R.id.ad_view;
    public static int resourceId3 = R.id.audio_player_title_tv;
    public static int resourceId4 = R.id.btn_close;
    public static int resourceId5 = R.id.cb_stereo;
    public static int resourceId6= R.id.close_button;
    public static int resourceId7= R.id.gl_surface_view;
    public static int resourceId8= R.id.grid;
    public static int resourceId9= R.id.grid_layout;
    public static int resourceId10= R.id.iv_vignette_shade;
    public static int resourceId11= R.id.list;
    public static int resourceId12 = R.id.tv_fail_text;
    public static int resourceId13 = R.id.typefacedTextView;
    /** Views of the notification layouts that AlarmReceiver fills. */
    public static int titleText = R.id.notification_title;
    public static int messageText = R.id.notification_message;
    public static int backgroundImage = R.id.notification_background_image;
    public static int backgroundLayout = R.id.notification_background_layout;
    public static int iconImage = R.id.notification_icon;
    public static int bannerImage = R.id.notification_banner_image;
    /** Views of progress_dialog, dialog_privacy and server_side_ad_web_view. */
    public static int title_view = R.id.title_view;
    public static int message = R.id.message;
    public static int progress_percentage = R.id.progress_percentage;
    public static int progress_bar = R.id.progress_bar;
    public static int hide_bar = R.id.hide_bar;
    /**
     * Each field names its id directly, so renaming an id in a layout means renaming the reference
     * here too.
     */
    public static int webView = R.id.webView;
    public static int privacyWebView = R.id.privacyWebView;
}
