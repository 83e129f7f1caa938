/*
 * Copies three string resource ids from the generated R class into static fields.
 */
package app.extension;

import com.taltavik.newgameproject.R;

public abstract class StringResourceIds {
    public static int resourceId1 = R.string.app_label;
    public static int resourceId2 = R.string.app_version;
    public static int resourceId3 = R.string.on_total_downloaded;
}
