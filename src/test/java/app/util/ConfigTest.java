/*
 * Restores SharedPreferences from a copied backup. The test copies shared_prefs into
 * shared_prefs_backup with Config.copyFile and then changes the live values. It reads the backup
 * with readSharedPreferences, writes it back with writeToSharedPreferences, and checks each value
 * type and that keys missing from the backup are gone. Last, copyNonXmlPreferences must copy only
 * the non-XML files and report nothingToCopy for a folder that does not exist.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

/** The preference backup and restore that a failed cloud restore rolls back with. */
@RunWith(RobolectricTestRunner.class)
public class ConfigTest {

    @Test
    public void backupOfSharedPrefsIsWrittenBackWithItsTypes() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        SharedPreferences game = context.getSharedPreferences("com.taltavik.game", Context.MODE_PRIVATE);
        // The string holds the XML characters <, & and ", and 1L << 40 is too large for an int, so
        // both show whether the XML round trip keeps them. commit() writes to disk before the
        // files are copied.
        game.edit().putString("name", "a<b & \"c\"").putInt("coins", 250).putLong("time", 1L << 40)
                .putBoolean("music", false).putFloat("volume", 0.5f)
                .putStringSet("bikes", new HashSet<String>(Arrays.asList("red", "blue"))).commit();

        File dataDir = new File(context.getApplicationInfo().dataDir);
        File backup = new File(dataDir, "shared_prefs_backup");
        backup.mkdirs();
        for (File file : new File(dataDir, "shared_prefs").listFiles()) {
            Config.copyFile(file, new File(backup, file.getName()));
        }
        // An empty non-XML file for the copyNonXmlPreferences check at the end.
        new FileOutputStream(new File(backup, "progress.bin")).close();

        // the restore went wrong: the game's values are changed
        game.edit().clear().putInt("coins", 1).putString("stray", "x").commit();

        Map backupPrefs = Config.readSharedPreferences(backup.getPath());
        // The status map is keyed by preference file name, with "ok" for each file written back.
        HashMap<String, String> status = Config.writeToSharedPreferences(context, backupPrefs, null);

        assertEquals("ok", status.get("com.taltavik.game"));
        assertEquals("a<b & \"c\"", game.getString("name", null));
        assertEquals(250, game.getInt("coins", 0));
        assertEquals(1L << 40, game.getLong("time", 0));
        assertFalse(game.getBoolean("music", true));
        assertEquals(0.5f, game.getFloat("volume", 0), 0f);
        assertEquals(new HashSet<String>(Arrays.asList("red", "blue")), game.getStringSet("bikes", null));
        // The stray key is gone, so the restore replaces the file's contents instead of merging
        // into them.
        assertFalse(game.contains("stray"));

        File restored = new File(dataDir, "shared_prefs_restored");
        assertEquals("ok", Config.copyNonXmlPreferences(backup.getPath(), restored.getPath()));
        assertTrue(new File(restored, "progress.bin").exists());
        // The XML preference file stays behind, so only other files are copied.
        assertFalse(new File(restored, "com.taltavik.game.xml").exists());
        assertEquals("nothingToCopy", Config.copyNonXmlPreferences(new File(dataDir, "none").getPath(), restored.getPath()));
    }
}
