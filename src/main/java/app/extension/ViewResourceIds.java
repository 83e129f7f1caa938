package app.extension;

public abstract class ViewResourceIds {
    /**
     * Taken from R at class load. The fields are not final, so callers can reassign them at
     * runtime.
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
}
