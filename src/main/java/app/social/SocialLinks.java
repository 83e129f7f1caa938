/*
 * Opens a Facebook page and a Twitter profile through their app URI schemes. Each URI first passes
 * through RedirectTraffic.checkConnectionUri, and the activity is started from
 * ExtensionManager.activity. If building the intent or starting it throws, for example when no
 * installed app handles the scheme, the matching web URL goes to Utility.openStore instead.
 */
package app.social;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.spaghetti.fast.intercept.RedirectTraffic;

import app.extension.ExtensionManager;

import app.util.Utility;

public abstract class SocialLinks
{
    public static void openFacebook()
    {
        try
        {
            String FB_PAGE_ID = "100000000000000";
            String FB_SCHEME = "fb://page/"+ FB_PAGE_ID;
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(RedirectTraffic.checkConnectionUri(FB_SCHEME)));
            ((Activity) ExtensionManager.activity).startActivity(intent);
        } catch (Exception e){
            Utility.openStore("https://www.facebook.com/ExampleStudio");
        }
    }

    public static void openTwitter()
    {
        Intent intent;
        try {
            intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse(RedirectTraffic.checkConnectionUri("twitter://user?screen_name=ExampleStudio")));
            ((Activity) ExtensionManager.activity).startActivity(intent);
        } catch (Exception e)
        {
            Utility.openStore("https://www.twitter.com/ExampleStudio");
        }
    }
}
