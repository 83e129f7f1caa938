package cloudsync;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.utils.JsonValue;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

import app.analytics.Analytics;
import app.download.AppHub;
import app.download.BuildFlags;
import app.download.Button2;
import app.download.Callback;
import app.download.EventHandler;
import app.download.FontHandle;
import app.download.NamedTask;
import app.download.Player;
import app.download.RgbaColor;
import params.ParamMap;
import engine.layout.DrawableDelegate;
import engine.layout.SkeletonController;
import engine.layout.SkeletonLoader;
import engine.layout.WidgetBounds;

/**
 * Lets the user choose between the progress on this device and the progress in the cloud.
 */
public class CloudSyncConflictScreen extends Button2 implements EventHandler {
	

	public static String skeletonPath = null;
	public static String fontPath = null;
	public static Callback syncDialog = null;

	public float infoBoneScale = 1;
	public float headingBoneScale = 1;
	
	//scale both font and bone scales
	public float overAllFontScale = 1;

	public String selectedSource;
	
	// some of the events used for this screen
	public int button1ClickEvent = BuildFlags.idOf("button1_click");
	public int button2ClickEvent = BuildFlags.idOf("button2_click");
	public int panelEnterEvent = BuildFlags.idOf("panel_enter");
	public int panelIdleEvent = BuildFlags.idOf("panel_idle");
	public int panelExitEvent = BuildFlags.idOf("panel_exit");
	
	public float gapBetweenInfoStrings = 30;
	
	public float infoStringScale = 1;
	
	public float lastPlayedStringScale = 1;
	
	public float verticalLineSpacingInPercent = 1;
	
	public RgbaColor deviceNameColor = new RgbaColor();
	public RgbaColor lastPlayedColor = new RgbaColor();
	public RgbaColor infoColor = new RgbaColor();
	
	// the delegate that we use to test for touch detection
	public DrawableDelegate buttonHitMap;
	
	public final JsonValue playerInfo;
	public ArrayList conflictEntries;
	public ArrayList currentLines;
	public ArrayList cloudLines;
	public ArrayList currentInfoItems;
	public ArrayList cloudInfoItems;
	public FontHandle defaultFont;
	public FontHandle headingFont;
	public ParamMap fontCache;
	
	public final WidgetBounds panelBone;
	public final WidgetBounds headingBone;
	public WidgetBounds card1Bone, card2Bone;
	public final WidgetBounds lastPlayed1Bone, lastPlayed2Bone;
	public WidgetBounds title1Bone, title2Bone;
	
	public float textBoxWidth;
	
	public SkeletonController controller;
	public final SkeletonLoader skeletonAssets;
	
	public final float widthRatio;
	public final float heightRatio;
	public final float scaleFactor;
	

	public CloudSyncConflictScreen(ParamMap params) {

		super("ViewCloudSyncConflict", 13, params);
		
		this.modal = true;
		// setup consistent scaling rules
		final float w = Gdx.graphics.getWidth();
		final float h = Gdx.graphics.getHeight();
		final float app_w = AppHub.getScreenHeight();
		final float app_h = AppHub.getScreenWidth();
		widthRatio =  app_w  / w;
		heightRatio = app_h  / h;

		// geometric mean of both ratios
		this.scaleFactor = (float)Math.pow(10, Math.log10(widthRatio) * 0.5 + Math.log10(heightRatio) * 0.5);
		
		this.fontCache = new ParamMap();

		// select skeleton file 
		String skeletonPath = CloudSyncConflictScreen.skeletonPath;
		if(skeletonPath== null) {
			skeletonPath = "donotdelete/userPromptCloudSyncSkeleton";
		}
		
		final Map p = AppHub.platform.getParams();
		
		// Platform params hold strings. A non-numeric value makes parseFloat throw out of the
		// constructor. Without the key the scale is 0.8.
		float scale = p != null && p.containsKey("screenSpineScale") ? Float.parseFloat((String) p.get("screenSpineScale")) : 0.8f;
		
		if(p!=null && p.containsKey("overAllFontScale")){
			overAllFontScale=  Float.parseFloat((String) p.get("overAllFontScale"));
		}
		
		if(p!=null && p.containsKey("deviceNameColor")){
			deviceNameColor = new RgbaColor((String) p.get("deviceNameColor"));
		}
		if(p!=null && p.containsKey("lastPlayedColor")){
			lastPlayedColor = new RgbaColor((String) p.get("lastPlayedColor"));
		}
		if(p!=null && p.containsKey("infoColor")){
			infoColor = new RgbaColor((String) p.get("infoColor"));
		}
		
		if(p!=null && p.containsKey("headingBoneScale")){
			headingBoneScale =  Float.parseFloat((String) p.get("headingBoneScale"));
		}
		
		if(p!=null && p.containsKey("textBoxWidth")){
			textBoxWidth =  Float.valueOf((String) p.get("textBoxWidth"));
		}else{
			// Default width is 90% of half of AppHub.getScreenHeight(): 1080 gives 486.
			textBoxWidth = ( ( AppHub.getScreenHeight() * .5f ) * .9f );
		}
		
		if(p!=null && p.containsKey("verticalLineSpacingInPercent")){
			verticalLineSpacingInPercent =  Float.valueOf((String) p.get("verticalLineSpacingInPercent"));
		}
		if(p!=null && p.containsKey("infoBoneScale")){
			infoBoneScale=  Float.parseFloat((String) p.get("infoBoneScale"));
		}
		skeletonAssets = new SkeletonLoader(skeletonPath, scale);
		
		controller = new SkeletonController(this, skeletonAssets);
		
		// enter the panel
		controller.fireEvent(this.panelEnterEvent, false);
		
		// position the skeleton
		controller.skeleton.setX(w * this.widthRatio / 2);
		controller.skeleton.setY(h * this.heightRatio / 2);
		
		// update twice so the new position is applied
		controller.updateLayout();
		controller.updateLayout();
		
		// grab the bones we need after updateLayout()
		card1Bone = this.controller.skeleton.findBone("card1");
		card2Bone = this.controller.skeleton.findBone("card2");
		lastPlayed1Bone = this.controller.skeleton.findBone("lastPlayed1");
		lastPlayed2Bone = this.controller.skeleton.findBone("lastPlayed2");
		title1Bone = this.controller.skeleton.findBone("title1");
		title2Bone = this.controller.skeleton.findBone("title2");
		panelBone = controller.skeleton.findBone("panel");
		headingBone = controller.skeleton.findBone("headingBone");

		// the delegate we will use to test touches collisions relative to the skeleton bones
		buttonHitMap = new DrawableDelegate(controller.skeleton);
		
		// read the info string settings from the platform params
		readInfoSettings();

		// params must hold "json" with playerInfo containing currentData and cloudData.
		JsonValue json = (JsonValue) params.get("json");
		playerInfo = json.get("playerInfo");
		JsonValue currentData = playerInfo.get("currentData");
		JsonValue cloudData = playerInfo.get("cloudData");
		
		// build the list of things we need to display
		conflictEntries = new ArrayList();
		buildConflictEntries(currentData, conflictEntries);
		buildConflictEntries(cloudData, conflictEntries);
		
		// Text columns are built only when neither side has bone-referenced entries. Otherwise the
		// bone entries are drawn, and the lines, defaultFont and headingFont stay null.
		if ( this.conflictEntries.size() <= 0 ){

			// get the lines for each column as an array of strings
			currentLines = this.collectInfoLines(currentData);
			cloudLines = this.collectInfoLines(cloudData);

			// load the font
			try {

				String fontDir = fontPath == null ? "donotdelete/userPromptCloudSyncSkeleton/font/fonts" : fontPath;

				defaultFont = new FontHandle(fontDir);
				if( p!=null && p.containsKey("headingFontPath") ){
				 headingFont = new FontHandle((String) p.get("headingFontPath"));
				}else{
				 headingFont = defaultFont;	
				}

			} catch (IOException e) {
				e.printStackTrace();
			}
		}
			
		// update twice again after the bones have been read
		controller.updateLayout();
		controller.updateLayout();

		// reset the touch hit map after the layout change
		buttonHitMap.dispose();
		
		// Same condition as above, so the lines and fonts it needs were set there.
		if (this.conflictEntries.size() <= 0){
			currentInfoItems = this.buildInfoItems(this.currentLines, this.card1Bone, this.lastPlayed1Bone, this.title1Bone, "c1");
			cloudInfoItems = this.buildInfoItems(cloudLines, this.card2Bone, this.lastPlayed2Bone, this.title2Bone, "c2");
		}
	}
	
	/**
	 * Cancels a pending cloud sync: hides the progress dialog, leaves this screen and shows an error alert.
	 */
	public static void cancelCloudSync(PrefsEvent prefInfo) {
		
		// make sure that the prefs event contains a source and that the source is the cloud
		if (prefInfo != null && prefInfo.source != null && prefInfo.source.equals("cloud")) {
			
			// popup is showing
			if (syncDialog != null) {
				
				// hide popup
				syncDialog.onDone();
				// Cleared before leaving the screen, so a repeated call shows no second alert.
				syncDialog = null;
				
				// if current screen is CloudSyncConflictScreen, go back to previous screen
				if (AppHub.currentScreen instanceof CloudSyncConflictScreen) {
					// Only leaves the screen if this screen type is the current one.
					AppHub.disposeScreen();
				}
				
				// show an alert
				AppHub.platform.showAlert("Error", "Progress Sync Failed", false, new NamedTask("OK"));
			}
		}
	}

	/*
	 * returns the cached font of the given name, loading it on first use
	 */
	public final FontHandle loadFont(String fontName) {
		// Cached per font name, so entries sharing a font share one handle.
		FontHandle handle = (FontHandle)this.fontCache.get(fontName);
		if( handle == null ){
			try {
				handle = new FontHandle("donotdelete/userPromptCloudSyncSkeleton/" + fontName + "/fonts");
				this.fontCache.put(fontName, handle);
				return handle;
			} catch (IOException e) {
				e.printStackTrace();
				// A failed load is not cached, so the next call tries again.
				return null;
			}
		}
		return handle;
	}
	


	// build the list of bones and strings that need to be displayed
	public final void buildConflictEntries(JsonValue group, ArrayList output) {
		
		for (int i = 0; i < group.size; i++) {
			
			// grab the current json object and see if it's a bone reference
			JsonValue value = group.get(i);
			// Only objects with a "bone" field count. Each also needs "key" and "font".
			if( value.has("bone")){

				// read the properties from the json object
				String key = value.get("key").asString();
				String skeletonBoneName = value.get("bone").asString();
				String fontName = value.get("font").asString();

				// make a bone reference object to store this information
				ConflictEntry entry = new ConflictEntry();
				entry.boneKey = key;
				// Bones are found by name after layout, so the skeleton must already be loaded.
				entry.bone = this.controller.skeleton.findBone(skeletonBoneName);
				entry.font = this.loadFont(fontName);

				// add info to outputlist
				output.add(entry);

			}
		}
	}
	
	
	/**
	 * Reads the value from platform parameter 
	 */
	public final void readInfoSettings() {

		Map p = AppHub.platform.getParams();

		// Missing keys keep the field defaults of 30, 1 and 1.
		if(p != null){

			if(p.containsKey("gapBetweenInfoStrings")){

				gapBetweenInfoStrings = Float.parseFloat((String) p.get("gapBetweenInfoStrings"));
			}

			if(p.containsKey("infoStringScale")){

				infoStringScale = Float.parseFloat((String) p.get("infoStringScale"));
			}
			
			if(p.containsKey("lastPlayedStringScale")){

				lastPlayedStringScale = Float.parseFloat((String) p.get("lastPlayedStringScale"));
			}

		}

	}

	/*
	 * LOG THE USER SELECTION 
	 */
	public final void saveSelection(String selectedSource) {

		ParamMap params = new ParamMap();
		params.put("selectedData", selectedSource );
		// The whole player info JSON is logged with the choice.
		params.put("playerInfoJson", this.playerInfo.toString());
		
		Analytics.logEvent("cloudSyncConflictUserSelectedData", params, false);
	}


	/*
	 * Handles the events fired by the skeleton animations.
	 */
	@Override
	public void onIndexEvent(int eventId) {
		if(eventId == this.panelEnterEvent) {
			
			// idle panel and enable interaction
			this.controller.fireEvent(this.panelIdleEvent, true);
			
		} else if(eventId == this.button1ClickEvent) {

			// button1 => device
			this.selectedSource = "device";
			
			// For "device" the prefs are sent only once the exit event comes back.
			this.controller.fireEvent(this.panelExitEvent, false);

			// log event
			this.saveSelection(this.selectedSource);

		} else if(eventId == this.button2ClickEvent) {
			
			// button2 => cloud
			this.selectedSource = "cloud";
			
			// Cloud is logged and sent immediately on click. The later exit event does nothing for
			// "cloud", so this screen stays until it is disposed elsewhere, such as by
			// cancelCloudSync.
			this.saveSelection("cloud");
			
			// params must hold a PrefsEvent under "sendPrefsInfo".
			final PrefsEvent prefInfo = (PrefsEvent)this.params.get("sendPrefsInfo");
			prefInfo.source = this.selectedSource;
			
			// block the prefs event while the progress dialog is shown
			prefInfo.blocking = true;
			
			//show processing message
			final NamedTask cancelTask = new NamedTask("Cancel");
			cancelTask.task = new java.lang.Runnable() {

				// Cancelling only clears blocking. The send already started by sendPrefsAsync is
				// not stopped here.
				@Override
				public void run() {
					// unblock when the user cancels
					prefInfo.blocking = false;
					
				}

			};
			syncDialog = AppHub.platform.showProgress("Please Wait", "Syncing Data..", true, cancelTask);
			
			CloudSyncManager.sendPrefsAsync(prefInfo);
			this.controller.fireEvent(this.panelExitEvent, false);

		} else if(eventId == this.panelExitEvent) {
			
			// selectedSource is set before every panelExitEvent this class fires, so it is
			// non-null here.
			if ( this.selectedSource.equals("device") ) {

				final PrefsEvent prefInfo = (PrefsEvent)this.params.get("sendPrefsInfo");
					
				prefInfo.source = this.selectedSource;
				
				prefInfo.blocking = true;
				
				CloudSyncManager.sendPrefsAsync(prefInfo);
				
				//leave screen
				AppHub.disposeScreen();

			}

		}
	}
	
	@Override
	public void onTextEvent(int commandType, float commandValue1f, String commandValue2s) {
		// not used by this screen
	}
	
	@Override
	public void onPairEvent(int commandType, int commandValue2) {
		// not used by this screen
	}
	
	
	@Override
	public void dispose() {
		
		if (this.fontCache != null) {
			// Every cached font is disposed. defaultFont is disposed separately because it is
			// created outside the cache.
			Object fontKeys[] = this.fontCache.keys();
			for (int i = 0; i < fontKeys.length; i++) {
				Object key = fontKeys[i];
				FontHandle font = (FontHandle)this.fontCache.get((String)key);
				if (font != null) {
					font.dispose();
				}
			}
		}
		this.fontCache = null;
		
		if (defaultFont != null) {
			defaultFont.dispose();
		}
		if (headingFont != null && headingFont != defaultFont) {
			headingFont.dispose();
		}
		skeletonAssets.dispose();
	}

	/*
	 * Returns the focus target
	 */
	@Override
	public Object getFocusTarget() {
		
		// The first button gets focus only while the panel is idle.
		if(this.controller.getState() == this.panelIdleEvent) {
			
			return "button1_box";
		}
		
		return null;
	}
	
	@Override
	public boolean onKeyDown(int key) {		
		return false;
	}
	
	@Override
	public boolean onKeyUp(int key) {	
		return false;
	}
	
	/*
	 * checks to see if the controller is in the panel idle state
	 */
	@Override
	public boolean isPanelIdle() {
		return this.controller.getState() == this.panelIdleEvent;
	}
	
	/*
	 * draws the skeleton in the screen, also draws the text labels.
	 */
	@Override
	public void render(PolygonSpriteBatch batch) {

		SkeletonController.renderSkeleton(batch, this.controller.skeleton);
		this.buttonHitMap.draw(batch, Player.debugOverlay);
		
		if ( this.conflictEntries.size() <= 0 ){
			
			// now print the texts on the bones (1st Column)
			for (int i = 0; this.currentInfoItems != null && i < this.currentInfoItems.size(); i++) {
				InfoLabel entry = (InfoLabel)this.currentInfoItems.get(i);
				entry.draw(batch, panelBone.getY() * overAllFontScale);
			}

			// now print the texts on the bones (2nd Column)
			for (int i = 0; this.cloudInfoItems != null && i < this.cloudInfoItems.size(); i++) {
				InfoLabel entry = (InfoLabel)this.cloudInfoItems.get(i);
				entry.draw(batch, panelBone.getY() * overAllFontScale);
			}
		
		} else {
		
			// Bone entries are drawn with their key text at their bone.
			for (int i = 0; i < this.conflictEntries.size(); i++) {
				ConflictEntry entry = (ConflictEntry)this.conflictEntries.get(i);
				entry.font.draw(batch, entry.boneKey, entry.bone.wrapProvider);
			}
		
		}
	}
	
	
	/*
	 * touches are only accepted while the panel is idle
	 */
	@Override
	public boolean canTouchDown(int pointer, float x, float y) {
		return (this.controller.getState() == this.panelIdleEvent);
	}
	
	
	@Override
	public Object touchDownTarget(int pointer, float x, float y) {

		if(this.controller.getState() == this.panelIdleEvent) {

			// Assumes hitTest returns a non-null name.
			String value = this.buttonHitMap.hitTest(x, y);

			if(value.equals("button1_box")) {
				return value;
			} else if(value.equals("button2_box")) {
				return value;
			}

		}
		
		// Returned when the panel is not idle or no button box is under the touch.
		return "-999";
	}

	@Override
	public boolean onTouchUp(int pointer, float x, float y) {
		if(this.controller.getState() == this.panelIdleEvent) {
			
			String value = this.buttonHitMap.hitTest(x, y);
			
			if(value.equals("button1_box")) {
				
				this.controller.fireEvent(this.button1ClickEvent, false);
				
			} else if(value.equals("button2_box")) {
				
				this.controller.fireEvent(this.button2ClickEvent, false);
			}
			
		}
		
		// Returns false in every case, after any click event is fired.
		return false;
	}
	
	/*
	 * returns the button box under the dragged touch, or "-999"
	 */
	@Override
	public Object touchDraggedTarget(int pointer, float x, float y) {
		
		if(this.controller.getState() == this.panelIdleEvent) {

			String value = this.buttonHitMap.hitTest(x, y);
			
			if(value.equals("button1_box")) {
				
				return value;
				
			} else if(value.equals("button2_box")) {
				
				return value;
			}
			
		}
		
		return "-999";
	}
	
	@Override
	public void resetLayout() {
		controller.updateLayout();
		buttonHitMap.dispose();
	}
	
	/*
	 * returns a copied array of strings
	 */
	public final ArrayList copyStrings(ArrayList values) {
		
		// Only the list is new. The strings themselves are shared.
		ArrayList copy = new ArrayList(values.size());
		for (int i = 0; i < values.size(); i++) {
			
			String value =(String) values.get(i);
			copy.add(value);		
		}
		return copy;
	}
	
	
	public final ArrayList buildInfoItems(ArrayList source, WidgetBounds mainHeading, WidgetBounds subHeading, WidgetBounds subSubHeading, String key) {
		
		// Works on a copy because lines are removed as they are consumed. Using the source
		// directly would empty currentLines or cloudLines.
		ArrayList lines = this.copyStrings(source);
		ArrayList items = new ArrayList();
		
		// Without the last-played bone no labels are made and an empty list is returned.
		if (subHeading != null) {
			int infoItems = 1;
			// Each line is classified by substring, in order. A line containing both "Device
			// Model" and "Last Played" becomes a heading.
			while (lines.size() > 0) {
				
				// read the first line
				String value = (String)lines.get(0);
				
				// device model heading
				if (value.contains("Device Model")) {
					// "Device Model: abc" becomes "abc".
					InfoLabel heading = new InfoLabel(value.replace("Device Model:", "").trim());
					heading.bounds = subSubHeading;
					heading.color = this.deviceNameColor;
					heading.font = headingFont;
					heading.scale = this.headingBoneScale;
					// Line height is font height × spacing × scale, truncated: 40 × 1.2 × 0.8 =
					// 38.4 gives 38.
					heading.wrap(this.textBoxWidth, (int)(heading.font.getHeight() * this.verticalLineSpacingInPercent * this.headingBoneScale));
					items.add(heading);
					lines.remove(0);
				} else if (value.contains("Last Played")) {		
					
					InfoLabel subHeadingStr = null;
					
					// When AppHub reports height below width, a line break follows the label:
					// "Last Played: 3d" becomes "Last Played:\n 3d". trim only strips the ends.
					if ( AppHub.getScreenHeight() < AppHub.getScreenWidth() ){

						if ( value.contains("Last Played:") ){
							subHeadingStr = new InfoLabel(value.replace("Last Played:", "Last Played:\n").trim());
						} else if ( value.contains("Last Played :") ){
							subHeadingStr = new InfoLabel(value.replace("Last Played :", "Last Played :\n").trim());
						} else {
							subHeadingStr = new InfoLabel(value.replace("Last Played", "Last Played\n").trim());
						}

					} else {

						subHeadingStr = new InfoLabel(value);
					}
					
					subHeadingStr.bounds = subHeading;
					subHeadingStr.scale = this.lastPlayedStringScale;
					subHeadingStr.font = defaultFont;
					subHeadingStr.color = this.lastPlayedColor;
					items.add(subHeadingStr);
					subHeadingStr.wrap(this.textBoxWidth, (int)(subHeadingStr.font.getHeight() * this.verticalLineSpacingInPercent * this.lastPlayedStringScale));					
					
					lines.remove(0);
				} else {

					// Plain lines go to numbered bones from 1, such as "c1info1", "c1info2". These
					// labels are not wrapped.
					WidgetBounds bone = this.controller.skeleton.findBone(key + "info" + infoItems);
					
					InfoLabel entry = new InfoLabel(value);
					entry.color = this.infoColor;
					entry.bounds = bone;
					items.add(entry);
					entry.scale = this.infoBoneScale;
					entry.font = headingFont;
					lines.remove(0);
					infoItems++;
				}
			} // end while
		}
		
		return items;
	}
	
	
	// each line is the entry's key and value separated by a space
	public final ArrayList collectInfoLines(JsonValue jsonInfo ) {
		
		ArrayList lines = new ArrayList();
		int valuesCount = jsonInfo.size;
		for (int i = 0; i < valuesCount; i++) {
			
			JsonValue infoItem = (JsonValue)jsonInfo.get(i);
			// Each entry needs "key" and "value". For example key "Level" and value "12" give
			// "Level 12".
			String value = infoItem.get("key").asString() + " " +  infoItem.get("value").asString();
			lines.add(value);
		}
		return lines;
		
	}
	
	/*
	 * A text drawn at a named bone with its font
	 */
	public class ConflictEntry {
		public String boneKey;
		public WidgetBounds bone;
		public FontHandle font;
	}

}
