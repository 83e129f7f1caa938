/*
 * Describes one promo placement: its screen name, pixel position and size, optional normalized
 * video size, store link, campaign id and the local files it needs. initializeFiles maps each
 * listed path to a file named by its last path segment in the promo directory. It copies paths
 * that start with "assets/", downloads the rest, and skips any file that already exists.
 */
package promo;

import java.io.File;

import org.json.JSONArray;

import app.util.Logger;
import app.util.Utility;

public class PromoSpot {
    public boolean active = false;
    public String spotId;
    public int positionX, positionY;
    public int dimensionW, dimensionH;
    public float normalizedW, normalizedH;
    public File[] files;
    public RenderMode renderMode;
    public String storeUrl;
	public String campaignId;

	/**
	 * Starts inactive; loadSpots fills in and activates matching spots.
	 */
	public PromoSpot(String spotID, int posX, int posY) {
        this.spotId = spotID;
        this.positionX	= posX;
        this.positionY	= posY;
        this.renderMode	= RenderMode.TRANSPARENT_WEB_VIEW;
    }

    public final void log(String message) {
        Logger.log("<<Promo Spot>> " + message);
    }

    /**
     * Returns true only when every listed file exists afterwards; a failed copy or download, or
     * any exception, returns false with the array partly filled.
     */
    public boolean initializeFiles(JSONArray urls) {
        log("PromoSpot >> initalizeFiles");
        try {
        	String baseDir = PromoAnimationManager.animDir;
        	if(baseDir == null)
        		baseDir = PromoAnimationManager.getPromoDir("promoAnim");
        	File promoAnimationDir = new File(baseDir);
            files = new File[urls.length()];
            for(int i = 0; i < urls.length(); i++) {
                String path = urls.getString(i);
                // E.g. ".../promo/video.webm" becomes baseDir + "/video.webm", the name
                // PromoOverlay.loadSpot looks for.
                String fileName = path.substring(path.lastIndexOf('/')+1);
                String filePath = baseDir + "/" + fileName;
                File file = new File(filePath);
                files[i] = file;
                if(!file.exists()) {
                    boolean result;
                    if(path.startsWith("assets/")) {
                        result = Utility.copyAssetFile(path, filePath);
                        if(!result) {
                            log("Failed to copy file " + path);
                            return false;
                        }
                    } else {
                        result = Utility.downloadFile(path, filePath);
                        if(!result) {
                            log("Failed to download file " + path);
                            return false;
                        }
                    }
                }
            }
            // Final check that each file is on disk, including ones that already existed.
            boolean filesExist = true;
            for(File file : files)
                if(!file.exists())
                    filesExist = false;
            return filesExist;
        }catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public String toString() {
        return "PromoSpot{" +
                "spotID='" + spotId + '\'' +
                ", positionX=" + positionX +
                ", positionY=" + positionY +
                '}';
    }

    /**
     * ensureInteractive treats both modes as clickable.
     */
    public enum RenderMode {
        TRANSPARENT_WEB_VIEW,
        SCROLLABLE
    }

}
