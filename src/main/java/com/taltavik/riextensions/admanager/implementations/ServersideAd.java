/*
 * Fetches and caches a server-side ad for a spot, then shows it. accept posts request parameters
 * to the ad server and walks the JSON "render" list. Image and text entries only set fields, while
 * the first webview entry writes the page and its files under files/serverAdLocal/<spot>/<config>
 * and returns immediately. Image and text ads also need a click URL from the "action" list. fail
 * later starts whichever screen matches what accept stored: a null params field means an image or
 * text ad, otherwise the webview folder is shown as a video screen or as a page in
 * ServerSideAdWebViewActivity. markStart, markEnd and elapsedSeconds from Session time the
 * caching.
 */
package com.taltavik.riextensions.admanager.implementations;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.badlogic.gdx.Gdx;

import app.download.AppHub;
import app.extension.ExtensionManager;
import app.util.Logger;
import app.util.Utility;
import ads.house.Session;
import params.ParamMap;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

public class ServersideAd extends Session {

    public String spot;
    public Bitmap bitmap = null;
    /**
     * Set by both image and webview entries. For a webview entry it holds the URL the page HTML is
     * fetched from.
     */
    public String bitmapUrl = null;
    public String text = null;
    /**
     * Static copy of the last downloaded bitmap, overwritten by every accept that reaches the
     * download step, even with null.
     */
    public static Bitmap sharedBitmap;
    public String clickUrl = null;

    /**
     * Set only when a webview entry is cached successfully. fail uses it to choose between the
     * image/text screen and the webview paths.
     */
    public ParamMap params;

    public static void init() {
        Logger.log("serversidead init");

    }

    public static String getAdDirectory() {
        // Root for every cached webview ad. fail rebuilds paths under it from the relative
        // "/serverAdLocal/..." path stored in params.
        return ((Context) ExtensionManager.activity).getFilesDir().getPath() + "/serverAdLocal";
    }

    public final void log(String msg) {
        Logger.log("<SERVER_AD>" + msg);

    }

    private static boolean isInsideFolder(File base, File target) throws IOException {
        // Canonical paths resolve ".." and links, and the trailing separator stops a sibling such
        // as "base2" from matching "base". For example, with base /a/spot, the target /a/spot/../x
        // resolves to /a/x and is rejected, and the base itself is also rejected.
        String basePath = base.getCanonicalPath() + File.separator;
        return target.getCanonicalPath().startsWith(basePath);
    }

    @Override
    public boolean accept(String spot, String configId) {
        Logger.log("cache serversidead ad");
        this.spot = spot;
        String url = "https://www.adserver.example" + "/adManager/serverside/ad.php?gaID=0";
        String responseString = "";
        try {
            // Starts the Session timing. markEnd runs only on the two successful returns.
            markStart();
            ParamMap requestParams = Utility.buildParams(true);
            requestParams.put("adLocation", spot);
            requestParams.put("isWebviewSupport", Boolean.TRUE);
            responseString = Utility.postRequestString(url, Utility.encodeParams(requestParams), "POST");
            // Responses shorter than 10 characters, including empty ones, count as no ad, and the
            // label records what came back.
            if (responseString == null || responseString.length() < 10) {

                setLabel("responseString:" + responseString);
                return false;
            } else {
                JSONObject jsonObject = new JSONObject(responseString);
                JSONArray render = jsonObject.getJSONArray("render");
                boolean canShowOnFireTv = true;
                // On Fire TV the ad needs an explicit showOnTV of true, and a missing key or false
                // rejects it. A showOnTV value that is not a boolean throws, is printed, and
                // leaves the ad allowed.
                if (ExtensionManager.isFireTv) {
                    try {
                        if (jsonObject.has("showOnTV")) {
                            if (!jsonObject.getBoolean("showOnTV")) {
                                canShowOnFireTv = false;
                            }
                        } else {
                            canShowOnFireTv = false;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (!canShowOnFireTv) {
                        return false;
                    }

                }
                // Later image or text entries overwrite earlier ones. The first webview entry ends
                // the method either way, so entries after it are never read.
                for (int i = 0; i < render.length(); i++) {
                    final JSONObject obj = render.getJSONObject(i);
                    String type = obj.getString("type");
                    switch (type) {
                        case "image":
                            bitmapUrl = obj.getString("url");
                            Logger.log("-----serverSideAd bitmapUrl = " + bitmapUrl);

                            break;
                        case "text":
                            text = obj.getString("text");
                            Logger.log("-----serverSideAd text = " + text);

                            break;
                        case "webview":
                            bitmapUrl = obj.getString("url");
                            log("WebView URL : " + url);
                            JSONArray files = obj.getJSONArray("files");
                            String postRequestData = Utility.encodeParams(requestParams);
                            // The page HTML is fetched by POSTing the same request parameters to
                            // the entry's URL. It may come back null, which the later checks
                            // handle.
                            String html = Utility.postRequestString(bitmapUrl, postRequestData, "POST");
                            String configName = obj.getString("config_id");
                            String parentDir = getAdDirectory() + "/" + spot + "/";

                            File parentFolderLocation = new File(parentDir);
                            File configFolder = new File(parentFolderLocation, configName);
                            // config_id becomes a folder name, so a value such as "../other" that
                            // resolves outside the spot folder is rejected before anything is
                            // deleted or written.
                            if (!isInsideFolder(parentFolderLocation, configFolder)) {
                                setLabel("invalidConfigId:" + configName);
                                return false;
                            }

                            // remove folders of other configs for this spot
                            File[] directories = parentFolderLocation.listFiles();
                            if (directories != null) {
                                for (int j = 0; j < directories.length; j++) {
                                    if (directories[j].isDirectory()) {
                                        // The comparison ignores case, so a folder named "CFG1" is
                                        // kept when the config is "cfg1".
                                        if (!configName.equalsIgnoreCase(directories[j].getName())) {
                                            Utility.deleteRecursive(directories[j]);
                                        }
                                    }
                                }
                            }
                            String webViewHtmlPath = getAdDirectory() + "/" + spot + "/" + configName + "/WebView.html";
                            FileWriter webViewHtmlWriter = null;
                            File webViewHtml = new File(webViewHtmlPath);
                            BufferedWriter bufferedWriter = null;
                            // An existing WebView.html is reused as it is. A new one is written
                            // only when html is non-null, and if the write fails the partial file
                            // is deleted and accept fails.
                            if (!webViewHtml.exists()) {
                                File parentFile = webViewHtml.getParentFile();
                                if (parentFile != null) parentFile.mkdirs();
                                if (html != null) {
                                    try {
                                        webViewHtmlWriter = new FileWriter(webViewHtml);
                                        bufferedWriter = new BufferedWriter(webViewHtmlWriter);
                                        bufferedWriter.write(html);
                                        bufferedWriter.close();
                                    } catch (Exception e) {
                                        try {
                                            webViewHtml.delete();
                                            if (webViewHtmlWriter != null) webViewHtmlWriter.close();

                                            if (bufferedWriter != null) bufferedWriter.close();
                                            setLabel("writerFailed");
                                            return false;
                                        } catch (Exception ex) {
                                            setLabel("writerFailedException");
                                            e.printStackTrace();
                                            return false;
                                        }
                                    }
                                }
                            }

                            for (int j = 0; j < files.length(); j++) {
                                String fileToDownload = files.get(j).toString();
                                // The name is the text after the last '/', for example
                                // "a/b/logo.png" is saved as logo.png in the config folder. Files
                                // already present are kept, assets/ paths are copied from the app
                                // assets, other entries are downloaded, and any failure fails the
                                // whole accept.
                                String fileName = fileToDownload.substring(fileToDownload.lastIndexOf('/') + 1);
                                //videoCheck

                                if (fileName.equals("video.webm")) {
                                    continue;
                                }
                                String filePath = getAdDirectory() + "/" + spot + "/" + configName + "/" + fileName;
                                log("File To download : " + fileName + " : " + filePath);
                                File file = new File(filePath);
                                // An entry ending in "/.." gives the name "..", which resolves to
                                // the spot folder, so it is rejected as outside the config folder.
                                if (!isInsideFolder(configFolder, file)) {
                                    log("Invalid file name " + fileName);
                                    setLabel("Invalid file name " + fileName);
                                    return false;
                                }
                                if (file.exists()) {
                                    log("File already in memory, No need to download");
                                    continue;
                                }
                                if (fileToDownload.startsWith("assets/")) {
                                    if (!Utility.copyAssetFile(fileToDownload, filePath)) {
                                        log("Failed to copy file " + fileToDownload);
                                        setLabel("Failed to copy file" + fileToDownload);
                                        return false;
                                    }
                                } else {
                                    if (!Utility.downloadFile(fileToDownload, filePath)) {
                                        log("Failed to download file " + fileToDownload);
                                        setLabel("Failed to download file " + fileToDownload);
                                        return false;
                                    }
                                }
                            }
                            // Without its page the ad can only be shown as the house video.
                            String[] videos = configFolder.list((dir, name) -> isVideoFile(dir, name));
                            // accept fails only when both the page and every video-new.* file are
                            // absent, so either one is enough.
                            if (!webViewHtml.exists() && (videos == null || videos.length == 0)) {
                                setLabel("html:" + html);
                                return false;
                            }
                            params = new ParamMap();
                            // Relative path, for example spot "menu" and config "c1" give
                            // "/serverAdLocal/menu/c1/". fail resolves it through Gdx.files.local
                            // and also by prefixing getFilesDir.
                            params.put("directory_path", String.format("/%s/%s/%s/", "serverAdLocal", spot, configName));
                            params.put("play_button", obj.getJSONObject("play_button"));
                            params.put("close_button", obj.getJSONObject("close_button"));
                            params.put("event_url", jsonObject.getString("event_url"));
                            params.put("store_url", obj.getString("store_url"));
                            params.put("campaign_id", obj.getString("campaign_id"));
                            params.put("spot", spot);
                            // Seconds since markStart, taken before markEnd closes the timing.
                            params.put("cacheTimeInSeconds", elapsedSeconds());
                            boolean isVideoClickable = false;
                            // Forced to false on Fire TV. Elsewhere it comes from the top-level
                            // response and defaults to false.
                            if (!ExtensionManager.isFireTv) {
                                if (jsonObject.has("isVideoClickable")) {
                                    isVideoClickable = jsonObject.getBoolean("isVideoClickable");
                                }
                            }
                            params.put("isVideoClickable", isVideoClickable);
                            markEnd();
                            return true;
                    }
                }
                // Reached only when no webview entry was present. downloadBitmap is called even
                // when bitmapUrl is null, and both the field and the static copy take its result.
                sharedBitmap = bitmap = Utility.downloadBitmap(bitmapUrl);

                // An image ad needs both a URL and a downloaded bitmap, while a text ad needs only
                // its text. The last action of type "url" then supplies clickUrl, which must not
                // be blank.
                if ((bitmapUrl != null && bitmap != null) || text != null) {

                    final JSONArray action = jsonObject.getJSONArray("action");
                    for (int j = 0; j < action.length(); j++) {
                        final JSONObject obj = action.getJSONObject(j);
                        String type = obj.getString("type");
                        if (type.equals("url")) {
                            clickUrl = obj.getString("url");
                            Logger.log("----clickUrl in cacheAd = " + clickUrl);
                        }
                    }

                    if (clickUrl != null && !clickUrl.trim().equals("")) {

                        markEnd();
                        return true;
                    } else {
                        setLabel("clickUrl:" + clickUrl);
                        return false;
                    }
                } else {
                    setLabel("URL:" + url + " bitmap:" + bitmap + " text:" + text);
                    return false;
                }
            }
        } catch (Exception e) {
            // Any parse, network or file error ends here, with the exception message stored under
            // a "clickUrl:" label.
            setLabel("clickUrl:" + e.getMessage());
            Logger.log("<<Exception Invalid response for House AD-----!!!!!!");
            e.printStackTrace();
            return false;
        }
    }


    @Override
    public boolean isFinished() {
        // Always reports the session as finished.
        return true;
    }

    @Override
    public void begin() {

    }

    public static boolean isVideoFile(File file, String name) {
        // Matches any name containing "video-new." in any case, and the file argument is not used.
        // For example "Video-New.mp4" matches and "video.webm" does not.
        return name.toLowerCase().contains("video-new.");
    }

    /**
     * Shows the cached ad: an image or text ad in ServerSideAdActivity, a webview ad as the house
     * video screen (AppHub screen 14) when its folder holds the video, else its page in
     * ServerSideAdWebViewActivity.
     */
    @Override
    public void fail(String key) {
        Context context = (Context) ExtensionManager.activity;
        if (params == null) {
            Intent intent = new Intent(context, ServerSideAdActivity.class);
            // Only the text, click URL, an empty beacon list, the spot and the cache time go in
            // the intent. No bitmap is added.
            intent.putExtra("text", text);
            intent.putExtra("clickUrl", clickUrl);
            intent.putExtra("beacons", new String[0]);
            intent.putExtra("spot", key);
            intent.putExtra("cacheTimeInSeconds", elapsedSeconds());
            context.startActivity(intent);
            return;
        }
        // Stores the key passed to fail, which may differ from the spot recorded by accept.
        params.put("spot_name", key);
        String dirPath = (String) params.get("directory_path");
        // Lists the video-new.* files in the cached folder. If there are none, the page is shown
        // instead.
        String[] arr = Gdx.files.local(dirPath).file().list((file, name) -> isVideoFile(file, name));
        if (arr == null || arr.length == 0) {
            Intent intent = new Intent(context, ServerSideAdWebViewActivity.class);
            // The activity loads a path under serverAdLocal as a file:// URL.
            intent.putExtra("url", context.getFilesDir().getPath() + dirPath + "WebView.html");
            intent.putExtra("timer", 99999);
            context.startActivity(intent);
            return;
        }
        // Only the first matching name is checked for existence, and the screen receives params,
        // not the file name. If the check fails, nothing is shown.
        String filename = Objects.requireNonNull(arr)[0];
        String pathtoVideo = String.format("%s/%s", dirPath, filename);
        boolean isVideoDownloaded = Gdx.files.local(pathtoVideo).exists();
        if (isVideoDownloaded) {
            AppHub.setScreen(14, params);
        }
    }
}
