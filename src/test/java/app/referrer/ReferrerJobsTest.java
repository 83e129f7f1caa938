package app.referrer;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.extension.ExtensionManager;
import app.extension.InitTracker;
import app.util.Prefs;

@RunWith(RobolectricTestRunner.class)
public class ReferrerJobsTest {
    @Test
    public void aDeepLinkInTheLaunchIntentIsKeptAndReported() {
        Intent launch = new Intent(Intent.ACTION_VIEW, Uri.parse("https://game.example/applinks/promo?campaign=winter&source=mail"));
        Activity activity = Robolectric.buildActivity(Activity.class, launch).create().get();
        ExtensionManager.activity = activity;
        Prefs.init();
        InitTracker.init();
        DeeplinkHelper.init();
        assertEquals("campaign=winter&source=mail&", Prefs.getString("deeplink_attribution", ""));
        assertEquals("campaign=winter&source=mail&pathString=/applinks/promo", DeeplinkHelper.campaignParams);
        assertEquals(InitTracker.ModuleStatus.success, InitTracker.moduleStatuses.get("deeplink"));
    }
}
