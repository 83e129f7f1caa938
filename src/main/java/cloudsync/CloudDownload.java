/*
 * Downloads the cloud-sync archive to the local file downloaded_cloud_sync.zip and later applies
 * it to the game's saved state. downloadCloudSyncZip must run before replaceCloudSyncZip, because
 * the second reads the file the first writes. During an active sign-in flow, the download step
 * also logs a few values read from inside the archive.
 */
package cloudsync;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.JsonValue;

import java.io.File;

import app.download.Downloader;
import app.download.Intro;

public abstract class CloudDownload {


    public static boolean downloadCloudSyncZip(JsonValue jsonValue, Intro downloadFileActivity) {
        Downloader downloader = new Downloader(1);
        downloader.cancelFlag = downloadFileActivity;

        long s = System.currentTimeMillis();
        // filesize and url come from the server's JSON, and the size is passed to the downloader
        // together with the target file.
        int fileSize = jsonValue.getInt("filesize");
        String url = jsonValue.getString("url");
        boolean result = downloader.downloadFile(null, url, Gdx.files.local("downloaded_cloud_sync.zip"), fileSize, true);
        Log2.log("downloaded: " + result, CloudDownload.class);
        long e = System.currentTimeMillis();
        Log2.log("downloadFile time taken : " + (e - s), CloudDownload.class);


        // Diagnostics only: the values read below are logged and never change the returned result.
        if(CloudSyncManager.signInFlowActive){
            File file = Gdx.files.local("downloaded_cloud_sync.zip").file();
            Log2.log("peekDebugs getXmlValueFromZip fetchCloudSyncZipFromServer", Log2.class);
            String metaRestComplaints = Log2.getXmlValueFromZip(file.getPath(), "com.taltavik.CookingStarChef.xml", "currentMetaRestaurant");
            if(metaRestComplaints == null)
                metaRestComplaints = "1";
            Log2.log("peekDebugs getXmlValueFromZip extracted from xml file: metaRest "+metaRestComplaints, Log2.class);
            // The win-count key is built from the current meta restaurant, so "3" gives
            // metaRestaurant3noOfWins. A missing value defaults to "1", both here and above.
            metaRestComplaints = Log2.getXmlValueFromZip(file.getPath(), "com.taltavik.CookingStarChef.xml", "metaRestaurant"+metaRestComplaints+"noOfWins");
            if(metaRestComplaints == null)
                metaRestComplaints = "1";
            Log2.log("peekDebugs getXmlValueFromZip extracted from xml file: noOfWins "+metaRestComplaints, Log2.class);
            String launchCount = Log2.getXmlValueFromZip(file.getPath(), "com.taltavik.extension.xml", "launchCount");
            Log2.log("peekDebugs getXmlValueFromZip extracted from xml file: launchCount "+launchCount, Log2.class);
        }
        return result;
    }

    public static boolean replaceCloudSyncZip(PrefsEvent gameState, JsonValue jsonValue) {
        Log2.debug("replaceCloudSyncZipFromServer "+gameState);
        try {
            String zipPath = "downloaded_cloud_sync.zip";
            FileHandle fileHandle = Gdx.files.local(zipPath);
            // Returns false if the archive is absent or applying it throws; otherwise returns the
            // result of Log2.applyCloudSyncZip.
            if (fileHandle.exists()){
                return Log2.applyCloudSyncZip(fileHandle.file(), jsonValue, gameState);
            }
            Log2.log(zipPath + " not found", Log2.class);

        } catch (Exception e) {
            Log2.log("replaceCloudSyncZip FAILED " + e.getMessage(), Log2.class);
            e.printStackTrace();
        }
        return false;

    }
}
