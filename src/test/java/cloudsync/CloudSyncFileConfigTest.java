/*
 * Checks which files and keys of a downloaded save CloudSyncFileConfig applies. With no include
 * list every file is applied. An excluded file is never applied, even when it is also included.
 * With an include list, any file not on it is skipped. readKeys fills the key map from JSON whose
 * values are either arrays or single strings. reset clears the three static lists after the test.
 */
package cloudsync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

import params.ParamMap;

/** Which files and keys of a downloaded save are applied. */
@RunWith(RobolectricTestRunner.class)
public class CloudSyncFileConfigTest {

    @After
    public void reset() {
        CloudSyncFileConfig.filesToIncludeAfterDownloading = new ArrayList<String>();
        CloudSyncFileConfig.filesToExcludeAfterDownloading = new ArrayList<String>();
        CloudSyncFileConfig.keysToExcludeAfterDownloading = new ParamMap();
    }

    @Test
    public void excludeWinsOverIncludeAndEmptyIncludeMeansAll() throws Exception {
        // The include list is empty, so any file counts as applied.
        assertTrue(CloudSyncFileConfig.isFileApplied("com.taltavik.game"));
        CloudSyncFileConfig.filesToExcludeAfterDownloading.add("com.taltavik.extension");
        assertFalse(CloudSyncFileConfig.isFileApplied("com.taltavik.extension"));
        CloudSyncFileConfig.filesToIncludeAfterDownloading.addAll(Arrays.asList("com.taltavik.game", "com.taltavik.extension"));
        assertTrue(CloudSyncFileConfig.isFileApplied("com.taltavik.game"));
        assertFalse(CloudSyncFileConfig.isFileApplied("com.taltavik.extension"));
        // With a non-empty include list, a file missing from it is skipped.
        assertFalse(CloudSyncFileConfig.isFileApplied("com.taltavik.other"));

        // The value "k" is a single string, not an array, and still becomes a one-element list.
        CloudSyncFileConfig.readKeys(new JSONObject("{\"com.taltavik.extension\":[\"launchCount\",\"RI_UUID\"],\"g\":\"k\"}"),
                CloudSyncFileConfig.keysToExcludeAfterDownloading);
        assertEquals(Arrays.asList("launchCount", "RI_UUID"), CloudSyncFileConfig.keysKept("com.taltavik.extension"));
        assertEquals(Arrays.asList("k"), CloudSyncFileConfig.keysKept("g"));
        // A file with no entry gives an empty list, not null.
        assertTrue(CloudSyncFileConfig.keysKept("none").isEmpty());
    }
}
