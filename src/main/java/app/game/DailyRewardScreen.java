/*
 * Runs a seven-day login reward popup built from Spine skeletons: a main panel, seven day cards, a
 * watch-ad offer panel, a text bubble and a centred collect effect. Three persisted settings
 * (current day, start time of the reward day, claimed flag) are read by loadState, which advances,
 * restarts or keeps the streak, and refreshDays maps each card to a past, today, future or day-7
 * look. Touches only start click animations; the real action runs in the onCount callbacks when
 * those animations finish. update() just sets a flag that the next resize consumes to claim the
 * selected day's ad rewards, and resize also repositions every skeleton and hitbox.
 */
package app.game;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.JsonValue;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonJson;

import app.core.Bitmap2;
import app.core.GameAnalytics;
import app.core.ObjectList;
import app.core.PlatformService;
import app.core.ResultListener;
import app.core.Settings2;
import app.core.SpineActor;
import app.core.Updatable;
import game.BitmapFont;
import game.GameManager;
import game.Point3;
import game.SceneNode;
import game.SkeletonHitTester;
import params.ParamMap;
import store.StoreManager;

import java.io.IOException;
import java.util.Arrays;

public class DailyRewardScreen extends BasePopup implements ResultListener,Updatable {
	
	/**
	 * One reward parsed from config, holding a type string and a count.
	 */
	class RewardEntry{
		String type;
		int amount;
		/**
		 * Applies the reward by matching its type. Medals, nitro and timeFreeze each show a
		 * message, play their collect animation and return true. "goldy" grants store item 36
		 * without a message and returns false. Any other type does nothing and returns false.
		 * claim relies on the false result to show the skin message.
		 */
		public boolean grant() {
			if(type.equals("medals")) {
				Wallet.add(amount);
				Wallet.save();
				PlatformService.showMessage("Thank You","You received "+amount+" Medals" );
				// Only the medals branch reports a currency source event.
				GameAnalytics.sendCurrencySourceEvent("ScreenDailyReward",amount);
				collectEffect.playCollect(collectEffect.medalId);
				return true;
			}else if(type.equals("nitro")) {
				// The persisted NITRO_COUNT value is the new running total of
				// GameConfig.coinCount, not the amount just added.
				GameConfig.coinCount+=amount;
				Settings2.putString("NITRO_COUNT", ""+GameConfig.coinCount);
				PlatformService.showMessage("Thank You","You received "+amount+" Nitrous");
				collectEffect.playCollect(collectEffect.nitroId);
				return true;
			}else if(type.equals("timeFreeze")) {
				// Same pattern as nitro: the running total in GameConfig.score is written under
				// FREEZE_COUNT.
				GameConfig.score+=amount;
				Settings2.putString("FREEZE_COUNT", ""+GameConfig.score);
				PlatformService.showMessage("Thank You","You received "+amount+" Time Freeze");
				collectEffect.playCollect(collectEffect.freezeId);
				return true;
			}else if(type.equals("goldy")) {
				// Sets the owned count to the current count plus one, then stores "36" as the
				// player skin.
				StoreManager.grantItem(36,StoreManager.getOwnedCount(36)+1);
				Settings2.putString("PLAYER_SKIN_STORAGE", "36");
			}
			return false;
		}
		/**
		 * Draws nothing for amounts of 0 or 1. Medals use the same backtick prefix that the panel
		 * uses for the wallet balance, and every other type uses "+". Position and scale come from
		 * the given bone.
		 */
		public void draw(PolygonSpriteBatch spriteBatch,Bone costBone) {
			if(amount>1) {
				if(type.equals("medals")) 
					fontNormal.drawCentered(spriteBatch,"`"+amount, costBone.getWorldX(),costBone.getWorldY(), costBone.getScaleX());
				else
					fontNormal.drawCentered(spriteBatch,"+"+amount, costBone.getWorldX(),costBone.getWorldY(), costBone.getScaleX());	
			}
		}
		@Override
		public String toString() {
			return type+"-"+amount;
		}
	}
	
	/**
	 * Shared by all cards, so only one card can be claimed per reward day. It is persisted as
	 * "dailyRewardClaimed".
	 */
	private boolean claimed;
	/**
	 * Animation ids are hashes of Spine animation names. onCount compares them against the id of
	 * the animation that just finished.
	 */
	public static final int ANIM_IDLE=PlatformService.hashString("idle");
	public static final int ANIM_GET_CLICK=PlatformService.hashString("getClick");
	public static final int ANIM_CLOSE_CLICK=PlatformService.hashString("closeClick");
	private static final int ANIM_ENTER=PlatformService.hashString("enter");
	private static final int ANIM_PAST_IDLE=PlatformService.hashString("past_idle");
	private static final int ANIM_PAST_CLICK=PlatformService.hashString("past_click");
	private static final int ANIM_FUTURE_IDLE=PlatformService.hashString("future_idle");
	private static final int ANIM_FUTURE_CLICK=PlatformService.hashString("future_click");
	private static final int ANIM_TODAY_IDLE=PlatformService.hashString("today_idle");
	private static final int ANIM_TODAY_CLICK=PlatformService.hashString("today_click");
	private static final int ANIM_DAY7_CLICK=PlatformService.hashString("day7_click");
	private static final int ANIM_DAY7_IDLE=PlatformService.hashString("day7_idle");
	private static final int ANIM_AD_CLOSE_CLICK=PlatformService.hashString("ad_closeClick");
	private static final int ANIM_AD_COLLECT_CLICK=PlatformService.hashString("ad_collectClick");
	private static final int ANIM_AD_ENTER=PlatformService.hashString("ad_enter");
	private static final int ANIM_AD_EXIT=PlatformService.hashString("ad_exit");
	private static final int ANIM_AD_IDLE=PlatformService.hashString("ad_idle");
	private static final int ANIM_AD_WATCH_CLICK=PlatformService.hashString("ad_watchAdClick");
	private static final int ANIM_CARD_CHANGE=PlatformService.hashString("cardChange");
	
	/**
	 * All three flags are overwritten from the dailyReward config in the constructor.
	 */
	public static boolean showWatchAd=true;
	public static boolean showDailyRewards=true;
	public static boolean autoOpen=true;
	public MenuView parentScreen;
	public SpineActor mainSkeleton;	
	SkeletonHitTester mainBox;
	private Bone coinBone;
	/**
	 * Always holds seven DayItem entries; index i holds day i+1.
	 */
	private ObjectList days;
	/**
	 * Ranges from 1 to 7. loadState maps a stored 0 to 1.
	 */
	private int currentDay;
	public TextBubble bubble;
	/**
	 * Set by TextBubble.show, cleared when the bubble's exit animation ends, and read by draw.
	 */
	private boolean showBubble;
	/**
	 * Start time of the current reward day in milliseconds. A value of 0 means no reward day has
	 * started yet.
	 */
	private long logInTime;
	/**
	 * Set while the countdown is positive, so updateTimer refreshes only once, on the first
	 * negative reading after that.
	 */
	private boolean waitingReset;
	/**
	 * Once true, sendClaimEvent sends nothing more; no shown code clears it.
	 */
	private boolean claiming;
	
	/**
	 * Tooltip over a tapped card that plays its enter, idle and exit animations in turn.
	 */
	class TextBubble implements ResultListener{
		SpineActor skeleton;
		Point3 pos;
		public final int enterText1=PlatformService.hashString("text1_enter");
		public final int exitText1=PlatformService.hashString("text1_exit");
		public final int idleText1=PlatformService.hashString("text1_idle");
		public final int enterText2=PlatformService.hashString("text2_enter");
		public final int exitText2=PlatformService.hashString("text2_exit");
		public final int idleText2=PlatformService.hashString("text2_idle");
		int currentId;
		int exitId;
		int nextId;
		public TextBubble(TextureAtlas atlas, SkeletonData data) {
			skeleton=new SpineActor(null,atlas, data);
			skeleton.setListenerWithFlag(this, true);
			pos=new Point3();
		}
		
		/**
		 * isPast selects the text1 animations. Otherwise the text2 animations are used and the
		 * attachment is "<futureDay>day"; with currentDay 3 and day 5 tapped, futureDay is 2 and
		 * the attachment is "2day".
		 */
		public void show(float x,float y,boolean isPast,int futureDay) {
			pos.x=x;
			pos.y=y;
			showBubble=true;
			if(isPast) {
				currentId=enterText1;
				nextId=idleText1;
				exitId=exitText1;
				skeleton.setAnimation(currentId, false);
			}else {
				currentId=enterText2;
				nextId=idleText2;
				exitId=exitText2;
				skeleton.skeleton.setAttachment("text", futureDay+"day");
			}
			skeleton.setAnimation(currentId, false);
		}
		@Override
		public void onCount(int animationID) {
			if(currentId==animationID)
				skeleton.setAnimation(nextId, false);
			if(nextId==animationID)
				skeleton.setAnimation(exitId, false);
			if(exitId==animationID) {
				showBubble=false;
			}
		}
		public void draw(PolygonSpriteBatch spriteBatch) {
			SpineActor.render(spriteBatch, skeleton.skeleton);
		}
		/**
		 * Reapplies the stored position on every call, then advances the animation.
		 */
		public void update(){
			skeleton.skeleton.setX(pos.x);
			skeleton.skeleton.setY(pos.y);
			skeleton.update();
		}
		@Override
		public void onResult(int type, float result, String obj) {
		}
	}
	
	
	private Bitmap2 tickTexture;
	private CollectEffect collectEffect;
	/**
	 * Full-screen reward animation played by RewardEntry.grant. When any of its animations
	 * completes, showCollect is cleared.
	 */
	class CollectEffect implements ResultListener{
		public final int freezeId=PlatformService.hashString("collect_freeze");
		public final int medalId=PlatformService.hashString("collect_medale");
		public final int nitroId=PlatformService.hashString("collect_nos");
		SpineActor skeleton;
		public CollectEffect(TextureAtlas itemsAtlas, SkeletonData itemsSkeletonData) {
			skeleton=new SpineActor(null, itemsAtlas, itemsSkeletonData);
			skeleton.setListenerWithFlag(this, true);
		}
		@Override
		public void onCount(int animationID) {
			showCollect=false;
		}
		/**
		 * Sets showCollect before starting so draw renders the effect from its first frame.
		 */
		public void playCollect(int id) {
			showCollect=true;
			skeleton.setAnimation(id, false);
		}
		public void draw(PolygonSpriteBatch spriteBatch) {
			SpineActor.render(spriteBatch, skeleton.skeleton);
		}
		public void update() {
			skeleton.skeleton.setX(GameManager.screenWidth/2);
			skeleton.skeleton.setY(GameManager.screenHeight/2);
			skeleton.update();
		}
		@Override
		public void onResult(int type, float result, String obj) {
		}
	}
	
	/**
	 * One day card. Its own skeleton follows a bone of the main skeleton, and a second skeleton
	 * shows the reward icon at the card's "item" bone.
	 */
	class DayItem implements ResultListener{
		RewardEntry[] rewards,adRewards;
		Bone dayBone,dayLabelBone,itemBone,costBone,tickBone;
		SpineActor skeleton;
		SpineActor rewardSkeleton;
		int clickAnimId,idleAnimId;
		int day;
		String anim,adAnim;
		SkeletonHitTester box;
		boolean hasTick;
		/**
		 * Looks up the label, item, cost and tick bones by name in the card's own skeleton. Text
		 * and the tick texture are drawn at these bones.
		 */
		public DayItem(int day,Bone bone,TextureAtlas homeAtlas, SkeletonData homeSkeletonData) {
			this.day=day;
			this.dayBone=bone;
			skeleton=new SpineActor(null,homeAtlas,homeSkeletonData);
			dayLabelBone=skeleton.skeleton.findBone("day");
			itemBone=skeleton.skeleton.findBone("item");
			costBone=skeleton.skeleton.findBone("cost");
			tickBone=skeleton.skeleton.findBone("tick");
			box=new SkeletonHitTester(skeleton.skeleton);
			if(skeleton!=null)
				skeleton.setListenerWithFlag(this, true);
			hasTick=false;
		}
		
		@Override
		public void onCount(int animationID) {
			if(animationID==clickAnimId) 
				select(true);
			
		}
		
		/**
		 * Claims at most once per reward day because claimed is shared by all cards and persisted
		 * at once. It marks the card as past, grants either the normal or the ad rewards, then
		 * calls startIfNeeded and plays the claim sound.
		 */
		public void claim(boolean isAD) {
			if(claimed)
				return;
			claimed=true;
			Settings2.putString("dailyRewardClaimed", ""+claimed);
			if(day==7)
				setState("past_day7");
			else
				setState("past");
			stopAnim();
			// Becomes true as soon as any one entry returns true from grant. It stays false only
			// when every entry returns false, for example a lone goldy entry.
			boolean allGranted = false;
			if(isAD) {
				for(int i=0;i<adRewards.length;i++) 
					if(adRewards[i].grant())
						allGranted =true;
			}else {
				for(int i=0;i<rewards.length;i++)
					if(rewards[i].grant())
						allGranted =true;
			}
			if(!allGranted)
				PlatformService.showMessage("Thank You","You received GOLDY SKIN");
			// On the very first claim logInTime is still 0, so the 24-hour countdown starts at
			// this claim. Every claim then refreshes all card states.
			startIfNeeded();
			GameplaySounds.playIfIdle(GameConfig.dailyRewardClaimSound);
		}

		public boolean hitTest(float x, float y) {
			// A hit on any named box of the card counts as a hit.
			return !box.hitTestName(x, y).equals("");
		}

		/**
		 * Plays the click animation; the selection itself happens in onCount when it ends.
		 */
		public void onTouch() {
			showIdle();
		}
		
		/**
		 * isClick is true for a card tap and false for the get button. Today's unclaimed card
		 * opens the ad panel when showWatchAd is set, and otherwise claims directly. Other days
		 * show the bubble only on a tap and play the insufficient sound. The final else covers
		 * today's card once it has been claimed.
		 */
		public void select(boolean isClick) {
			stopAnim();
			if(day==currentDay && !claimed) {
				if(showWatchAd)
					selectDay(this);
				else {
					claim(false);
					sendClaimEvent(false);
				}
			}else if(day>currentDay) {
				if(isClick)
					bubble.show(skeleton.skeleton.getX(),skeleton.skeleton.getY(),false,day-currentDay);
				Game.playInsufficientSound();
			}else if(day<currentDay) {
				if(isClick)
					bubble.show(skeleton.skeleton.getX(),skeleton.skeleton.getY(),true,-1);
				Game.playInsufficientSound();
			}else
				Game.playInsufficientSound();
		}

		@Override
		public void onResult(int type, float result, String obj) {
		}

		/**
		 * The label shows "TODAY" on the current card, a countdown on the next card while time
		 * remains, and "DAY n" elsewhere. Only the first reward's amount is drawn on the card.
		 */
		public void draw(PolygonSpriteBatch spriteBatch) {
			SpineActor.render(spriteBatch, skeleton.skeleton);
			if(day==currentDay)
				fontNormal.drawCentered(spriteBatch,"TODAY", dayLabelBone.getWorldX(),dayLabelBone.getWorldY(), dayLabelBone.getScaleX());
			else if(day==currentDay+1 && getRemainingTime()>0) {
				String time=MenuView.formatTime(getRemainingTime());
				fontNormal.drawCentered(spriteBatch,time, dayLabelBone.getWorldX(),dayLabelBone.getWorldY(), dayLabelBone.getScaleX());
			}else
				fontNormal.drawCentered(spriteBatch,"DAY "+day, dayLabelBone.getWorldX(),dayLabelBone.getWorldY(), dayLabelBone.getScaleX());
			SpineActor.render(spriteBatch, rewardSkeleton.skeleton);
			rewards[0].draw(spriteBatch,costBone);
			if(hasTick) {
				float x=this.tickBone.getWorldX();
				float y=this.tickBone.getWorldY();
				Bitmap2.drawWithOrigin(spriteBatch, tickTexture, x-tickTexture.getWidth()/2, y-tickTexture.getHeight()/2, tickTexture.getWidth()/2, tickTexture.getHeight()/2, 0, tickBone.getScaleX(), tickBone.getScaleY());
			}
		}
		
		// Parses "type-amount" entries separated by commas.
		protected RewardEntry[] parseRewards(String str) {
			String[] splits=str.split(",");
			RewardEntry[] re = new RewardEntry[splits.length];
			for(int i=0;i<splits.length;i++) {
				String dt=splits[i];
				// "medals-50,nitro-2" yields two entries. An entry with no "-" makes index 1 fail
				// with ArrayIndexOutOfBoundsException, and a non-numeric amount throws
				// NumberFormatException.
				String type=dt.split("-")[0];
				String amount=dt.split("-")[1];
				RewardEntry r=new RewardEntry();
				r.type=type;
				r.amount=Integer.parseInt(amount);
				re[i]=r;
			}
			return re;
		}
		
		/**
		 * Sends at most one dailyRewardClick event per screen instance, because claiming gates it.
		 * Any exception is printed and not rethrown.
		 */
		public void sendClaimEvent(boolean isAD) {
			if(claiming)
				return;
			try {
				ParamMap eventProperties = new ParamMap();
				if(isAD) {
					eventProperties.put("itemName",Arrays.toString(adRewards));
					eventProperties.put("action","claimWithAd");
				}else {
					eventProperties.put("itemName",Arrays.toString(rewards));
					eventProperties.put("action","claim");
				}
				// Reports the screen's currentDay, not this card's day. select only reaches this
				// through today's card.
				eventProperties.put("day",currentDay);
				eventProperties.put("isAutoPopup", autoOpen);
				GameAnalytics.addVariantName(eventProperties);
				GameAnalytics.sendEvent("dailyRewardClick",eventProperties);
			} catch (Exception e) {
				e.printStackTrace();
			}
			claiming=true;
		}

		/**
		 * Every call clears the tick first. Only "past" and "past_day7" turn it back on. An
		 * unknown state leaves both animation ids as they were.
		 */
		public void setState(String state) {
			this.hasTick=false;
			if(state.equals("past_day7")) {
				this.hasTick=true;
				idleAnimId=getDay7IdleAnim();
				clickAnimId=getDay7ClickAnim();
			}
			if(state.equals("day7")) {
				idleAnimId=getDay7IdleAnim();
				clickAnimId=getDay7ClickAnim();
			}
			if(state.equals("today")) {
				idleAnimId=getTodayIdleAnim();
				clickAnimId=getTodayClickAnim();
			}
			if(state.equals("past")) {
				idleAnimId=getPastIdleAnim();
				clickAnimId=getPastClickAnim();
				this.hasTick=true;
			}
			if(state.equals("future")) {
				idleAnimId=getFutureIdleAnim();
				clickAnimId=getFutureClickAnim();
			}
			
		}

		/**
		 * Plays the click animation once rather than the idle animation.
		 */
		public void showIdle() {
			skeleton.setAnimation(clickAnimId, false);
		}
		
		/**
		 * Loops the idle animation chosen by setState, so setState must run first.
		 */
		public void stopAnim() {
			skeleton.setAnimation(idleAnimId, true);
		}
		/**
		 * anim drives the card's reward icon, and both anim and adAnim are reused by the ad panel
		 * in selectDay. The "cost" attachment is shown under the same rule draw uses: a first
		 * amount above 1.
		 */
		public void loadRewards(TextureAtlas rewardItemsAtlas, SkeletonData rewardItemsSkeletonData,
				JsonValue jsonValue) {
			rewardSkeleton=new SpineActor(null,rewardItemsAtlas,rewardItemsSkeletonData);
			anim=jsonValue.get("anim").asString();
			adAnim=jsonValue.get("adAnim").asString();
			rewardSkeleton.setAnimationByName(anim, true);
			JsonValue rewardsValue=jsonValue.get("reward");
			JsonValue adRewardsValue=jsonValue.get("adReward");
			rewards=parseRewards(rewardsValue.asString());
			adRewards=parseRewards(adRewardsValue.asString());
			if(rewards[0].amount>1)
				skeleton.skeleton.setAttachment("cost", "cost");
			
		}

		/**
		 * The card skeleton is updated before the item bone is read, so the reward icon follows
		 * this frame's bone position and scale.
		 */
		public void update() {
			skeleton.skeleton.setX(dayBone.getWorldX());
			skeleton.skeleton.setY(dayBone.getWorldY());
			skeleton.update();
			box.updateBounds();
			rewardSkeleton.skeleton.getRootBone().setScale(itemBone.getScaleX());
			rewardSkeleton.skeleton.setX(itemBone.getWorldX());
			rewardSkeleton.skeleton.setY(itemBone.getWorldY());
			rewardSkeleton.update();
		}
		
	}
	
	/**
	 * Each getter returns one fixed animation id for setState.
	 */
	private static int getDay7IdleAnim() {
		return ANIM_DAY7_IDLE;
	}
	private static int getDay7ClickAnim() {
		return ANIM_DAY7_CLICK;
	}
	private static int getTodayIdleAnim() {
		return ANIM_TODAY_IDLE;
	}
	private static int getTodayClickAnim() {
		return ANIM_TODAY_CLICK;
	}
	private static int getPastIdleAnim() {
		return ANIM_PAST_IDLE;
	}
	private static int getPastClickAnim() {
		return ANIM_PAST_CLICK;
	}
	private static int getFutureIdleAnim() {
		return ANIM_FUTURE_IDLE;
	}
	private static int getFutureClickAnim() {
		return  ANIM_FUTURE_CLICK;
	}
	
	
	private SpineActor watchAdSkeleton;
	private SpineActor itemsSkeleton;
	private SpineActor itemsSkeletonB;
	private SkeletonHitTester watchAdBox;
	private Bone item1Bone,item2Bone,cost1Bone,cost2Bone;
	private DayItem selectedDay;
	private BitmapFont fontNormal;
	public BitmapFont fontStroke;
	private boolean showCollect;
	private boolean refreshPending;
	public static boolean isOpen;
	/**
	 * Only starts the close animation; onCount closes the view when it finishes.
	 */
	private void playClose() {
		Game.playClickSound();
		mainSkeleton.setAnimation(ANIM_CLOSE_CLICK, false);
	}
	/**
	 * Set by loadState when the streak advances. While it is true, draw renders the ad skeleton so
	 * the card-change animation shows. It is cleared when that animation ends or when a day is
	 * selected.
	 */
	private boolean newDay;
	/**
	 * loadExperiment can replace these. logDayEvent reports only while the group equals
	 * "dailyReward".
	 */
	public static String experimentGroup="dailyReward";
	public static String experimentName="dailyReward_alex_oct21";
	public static String variantName="base";
	
	/**
	 * Milliseconds until 24 hours after logInTime. The result is negative once that time has
	 * passed, and strongly negative when logInTime is 0.
	 */
	public long getRemainingTime() {
		long now=PlatformService.currentTimeMillis();
		long next=logInTime+(1000L*60*60*24);
		return next-now;
	}
	
	private void logImpression() {
		try {
			ParamMap eventProperties = new ParamMap();
			eventProperties.put("day", currentDay);
			eventProperties.put("isAutoPopup", autoOpen);
			GameAnalytics.addVariantName(eventProperties);
			GameAnalytics.sendEvent("dailyRewardImpression",eventProperties);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * True only between 24 and 48 hours after logInTime, both ends included, and only while
	 * unclaimed. Starting at time t, t+30h gives true and t+50h gives false.
	 */
	public boolean canClaimToday() {
		long currentTime=logInTime;
		long nextTime=PlatformService.currentTimeMillis();
		long nextDay=(1000L*60*60*24);
		return nextTime>=currentTime+nextDay && nextTime<=currentTime+nextDay*2 && !claimed;
	}
	
	/**
	 * Reloads persisted state first, then styles each card. With currentDay 3 unclaimed, days 1–2
	 * are past, 3 is today, 4–6 are future and 7 is day7.
	 */
	public void refreshDays() {
		loadState();
		for(int i=0;i<7;i++) {
			DayItem d=(DayItem) days.get(i);
			int day=d.day;
			if(day==7) {
				if(day<currentDay)
					d.setState("past_day7");
				else if(day==currentDay && claimed)
					d.setState("past_day7");
				else
					d.setState("day7");
				
			}else {
				if(day<currentDay)
					d.setState("past");
				else if(day>currentDay) 
					d.setState("future");
				else if(day==currentDay) {
					if(claimed)
						d.setState("past");
					else
						d.setState("today");
				}
			}
			d.stopAnim();
		}
		// The card-change animation sets the today and past digit attachments. It does not run
		// when the streak lands on day 1.
		if(newDay) {
			if(currentDay>1){
				watchAdSkeleton.setAnimation(ANIM_CARD_CHANGE, false);
				watchAdSkeleton.skeleton.setAttachment("todayFont", currentDay+"");
				watchAdSkeleton.skeleton.setAttachment("pastFont", (currentDay-1)+"");
			}
		}
	}
	
	/**
	 * Loads five Spine skeleton sets from the DailyRewards folder with different scales, and reads
	 * flags and per-day rewards from the dailyReward config. showWatchAd is forced off while
	 * Game.levelLocked is set. If font loading throws IOException, the exception is printed and
	 * the fonts stay null.
	 */
	public DailyRewardScreen(String name,SceneNode parentScreen) {
		this.name=name;
		this.parentScreen=(MenuView) parentScreen;
		String folder="Images/GUI/DailyRewards/";
		TextureAtlas homeAtlas = Bitmap2.loadAtlas(folder+"placement_skeleton/skeleton.atlas");
		SkeletonJson json = new SkeletonJson(homeAtlas);
		json.setScale(0.55f);
		SkeletonData placementSkeletonData = json.readSkeletonData(Gdx.files.internal(folder+"placement_skeleton/skeleton.json"));
		mainSkeleton=new SpineActor(null,homeAtlas,placementSkeletonData);
		mainSkeleton.setListenerWithFlag(this, true);
		mainBox=new SkeletonHitTester(mainSkeleton.skeleton);
		coinBone=mainSkeleton.skeleton.findBone("coin");
		
		TextureAtlas rewardItemsAtlas = Bitmap2.loadAtlas(folder+"rewards_skeleton/skeleton.atlas");
		json = new SkeletonJson(rewardItemsAtlas);
		json.setScale(0.55f);
		SkeletonData rewardItemsSkeletonData = json.readSkeletonData(Gdx.files.internal(folder+"rewards_skeleton/skeleton.json"));
		
		TextureAtlas itemsAtlas = Bitmap2.loadAtlas(folder+"items_skeleton/skeleton.atlas");
		json = new SkeletonJson(itemsAtlas);
		json.setScale(0.5f);
		SkeletonData itemsSkeletonData = json.readSkeletonData(Gdx.files.internal(folder+"items_skeleton/skeleton.json"));
		
		collectEffect=new CollectEffect(itemsAtlas,itemsSkeletonData);
		
		itemsSkeleton=new SpineActor(null,itemsAtlas,itemsSkeletonData);
		itemsSkeletonB=new SpineActor(null,itemsAtlas,itemsSkeletonData);
		
		JsonValue jsonValue=Game.dailyRewardConfig.get("dailyReward");
		showDailyRewards=jsonValue.get("showDailyRewards").asBoolean();
		showWatchAd=jsonValue.get("showWatchAD").asBoolean();
		autoOpen=jsonValue.get("autoOpen").asBoolean();
		if(showWatchAd && Game.levelLocked)
			showWatchAd=false;
		days=new ObjectList();
		for(int i=0;i<7;i++) {
			// Card i is bound to the main skeleton's bone "day<i+1>" and to config entry
			// "day<i+1>". Cards use the rewards atlas, and their icons use the items atlas.
			DayItem d=new DayItem(i+1,mainSkeleton.skeleton.findBone("day"+(i+1)),rewardItemsAtlas,rewardItemsSkeletonData);
			days.add(d);
			JsonValue rewardInfo=jsonValue.get("rewards").get("day"+(i+1));
			d.loadRewards(itemsAtlas,itemsSkeletonData,rewardInfo);
		}
		
		folder="Images/GUI/DailyRewards/";
		TextureAtlas watchAdAtlas = Bitmap2.loadAtlas(folder+"watchAdReward_skeleton/skeleton.atlas");
		json = new SkeletonJson(watchAdAtlas);
		json.setScale(0.5f);
		SkeletonData watchAdSkeletonData = json.readSkeletonData(Gdx.files.internal(folder+"watchAdReward_skeleton/skeleton.json"));
		
		watchAdSkeleton=new SpineActor(null,watchAdAtlas,watchAdSkeletonData);
		watchAdSkeleton.setListenerWithFlag(this, true);
		watchAdBox=new SkeletonHitTester(watchAdSkeleton.skeleton);
		item1Bone=watchAdSkeleton.skeleton.findBone("item1");
		item2Bone=watchAdSkeleton.skeleton.findBone("item2");
		cost1Bone=watchAdSkeleton.skeleton.findBone("cost1");
		cost2Bone=watchAdSkeleton.skeleton.findBone("cost2");
		
		itemsSkeleton=new SpineActor(null,itemsAtlas,itemsSkeletonData);
		itemsSkeletonB=new SpineActor(null,itemsAtlas,itemsSkeletonData);
		
		tickTexture=new Bitmap2("Images/GUI/DailyRewards/rewards_skeleton/tick.png",true);
		try {
			fontNormal=new BitmapFont("Images/GUI/DailyRewards/fonts/fonts");
			fontStroke=new BitmapFont("Images/GUI/DailyRewards/fontWithStroke/fontWithStroke");
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		TextureAtlas popupAtlas=Bitmap2.loadAtlas(folder+"popup_skeleton/skeleton.atlas");
		json = new SkeletonJson(popupAtlas);
		json.setScale(0.35f);
		SkeletonData popupSkeletonData=json.readSkeletonData(Gdx.files.internal(folder+"popup_skeleton/skeleton.json"));
		bubble=new TextBubble(popupAtlas,popupSkeletonData);
		GameplaySounds.loadMenuSounds();
		// Must run after mainSkeleton exists, since loadState toggles its get-button attachments.
		loadState();
	}
	
	/**
	 * Returns at once unless Game.waitingForAd is set. Exceptions while sending are ignored.
	 */
	public static void logDayEvent(int day) {
		if(!Game.waitingForAd)
			return;
		if(experimentGroup.equals("dailyReward")) {
			try {
				ParamMap eventProperties = new ParamMap();
				eventProperties.put("experiment", experimentName);
				eventProperties.put("variant", variantName);
				eventProperties.put("day", day);
				GameAnalytics.addVariantName(eventProperties);
				GameAnalytics.sendEvent("activateEvent",eventProperties);
			}catch(Exception e) {}
		}
	}
	
	/**
	 * The group is the text before the first underscore of experiment_name.
	 */
	public static void loadExperiment(JsonValue jsonValue) {
		experimentName=jsonValue.get("experiment_name").asString();
		variantName=jsonValue.get("variant").asString();
		String[] ser = experimentName.split("_");
		experimentGroup=ser[0];
	}
	@SuppressWarnings("static-access")
	public void loadState() {
		int day=Integer.parseInt(Settings2.getStringOr("dailyRewardCurrentDay", "0"));
		this.logInTime=Long.parseLong(Settings2.getStringOr("dailyRewardLogInTime", "0"));
		this.claimed=Boolean.parseBoolean(Settings2.getStringOr("dailyRewardClaimed", "false"));
		// A first run shows day 1 and returns early, leaving the get-button attachments as they
		// were.
		if(this.logInTime==0) {
			this.currentDay=1;
			return;
		}
		long time=PlatformService.currentTimeMillis();
		// A login within the following day continues the streak; a later one restarts it at day 1.
		if(time>=logInTime+(1000L*60*60*24) && time<=logInTime+(1000L*60*60*24*2)) {
			// Day 7 wraps to day 1.
			day++;
			if(day>7)
				day=1;
			Settings2.putString("dailyRewardCurrentDay", day+"");
			// The new window is measured from this load, not from the old logInTime plus 24 hours.
			Settings2.putString("dailyRewardLogInTime", time+"");
			newDay=true;
			this.onNewDay();
			this.claimed=false;
			Settings2.putString("dailyRewardClaimed", this.claimed+"");
		}else
		if(time>=logInTime+(1000L*60*60*24)) {
			this.claimed=false;
			Settings2.putString("dailyRewardClaimed", this.claimed+"");
			Settings2.putString("dailyRewardCurrentDay", 1+"");
			Settings2.putString("dailyRewardLogInTime", time+"");
			this.onNewDay();
			day=1;
		}
		this.currentDay=day==0?1:day;
		// Once claimed, the get button and its hitbox are hidden by clearing their attachments.
		if(this.claimed) {
			mainSkeleton.skeleton.setAttachment("getButton", null);
			mainSkeleton.skeleton.setAttachment("getButtonBox", null);
		}else {
			mainSkeleton.skeleton.setAttachment("getButton", "getButton");
			mainSkeleton.skeleton.setAttachment("getButtonBox", "getButtonBox");
		}
	}
	
	private void onNewDay() {
	}
	
	/**
	 * Registers the main panel and every card. The ad panel's box is registered separately when
	 * its enter animation ends.
	 */
	private void refreshInput() {
		HitboxTracker.clearAll();
		HitboxTracker.collectSkeleton(mainBox,true);
		for(int i=0;i<days.size();i++)
			HitboxTracker.collectSkeleton(((DayItem)days.get(i)).box,true);
	}
	
	/**
	 * A null argument closes the ad panel and only re-registers the main hitboxes. A card opens
	 * the panel with that card's normal and ad reward animations.
	 */
	public void selectDay(DayItem d) {
		selectedDay=d;
		if(d!=null) {
			newDay=false;
			watchAdSkeleton.setAnimation(ANIM_AD_ENTER, false);
			itemsSkeleton.setAnimationByName(d.anim, true);
			itemsSkeletonB.setAnimationByName(d.adAnim, true);
			Game.playClickSound();
		}
		refreshInput();
	}

	/**
	 * Stamps the start time on first use, with logInTime 0, so the countdown begins there. It
	 * always refreshes the cards.
	 */
	public void startIfNeeded() {
		if(logInTime==0) {
			logInTime=PlatformService.currentTimeMillis();
			Settings2.putString("dailyRewardLogInTime", logInTime+"");
			Settings2.putString("dailyRewardCurrentDay", currentDay+"");
			onNewDay();
		}
		refreshDays();
	}

	/**
	 * A positive countdown arms the trigger, and the first negative reading after that refreshes
	 * once and tells the parent a reward is ready. If the countdown is already negative on the
	 * first call, nothing happens.
	 */
	public void updateTimer() {
		if(!showDailyRewards)
			return;
		long dif=getRemainingTime();
		if(dif>0)
			waitingReset=true;
		else if(waitingReset && dif<0){
			waitingReset=false;
			this.refreshDays();
			parentScreen.setDailyRewardReady();
		}
	}

	@Override
	public void show() {
		mainSkeleton.setAnimation(ANIM_ENTER, false);
		isOpen=true;
		if(!this.claimed)
			logImpression();
		refreshInput();
		GameplaySounds.playIfIdle(GameConfig.dailyRewardShowSound);
		this.refreshDays();
		logDayEvent(currentDay);
	}

	@Override
	public void onCount(int animationID) {
		if(animationID==ANIM_CARD_CHANGE)
			newDay=false;
		else if(animationID==ANIM_AD_WATCH_CLICK) {
			watchAdSkeleton.setAnimation(ANIM_AD_IDLE, true);
			selectedDay.sendClaimEvent(true);
			Game.showInterstitial(this,"DailyRewardScreen");
		}else if(animationID==ANIM_AD_COLLECT_CLICK) {
			selectedDay.claim(false);
			selectedDay.sendClaimEvent(false);
			watchAdSkeleton.setAnimation(ANIM_AD_EXIT,false);
		}else if(animationID==ANIM_AD_EXIT) {
			selectDay(null);
		}else if(animationID==ANIM_AD_CLOSE_CLICK)
			watchAdSkeleton.setAnimation(ANIM_AD_EXIT, false);
		else if(animationID==ANIM_AD_ENTER) {
			watchAdSkeleton.setAnimation(ANIM_AD_IDLE, true);
			HitboxTracker.clearAll();
			HitboxTracker.collectSkeleton(watchAdBox,true);
		}
		else if(animationID==ANIM_ENTER){
			mainSkeleton.setAnimation(ANIM_IDLE, true);
		}
		else if(animationID==ANIM_CLOSE_CLICK)
			parentScreen.setSubView(null);
		else if(animationID==ANIM_GET_CLICK) {
			mainSkeleton.setAnimation(ANIM_IDLE, true);
			for(int i=0;i<days.size();i++) {
				DayItem d=(DayItem) days.get(i);
				if(d.day==currentDay) {
					d.select(false);
					break;
				}
			}
		}
	}

	@Override
	public void update() {
		this.refreshPending=true;
	}

	@Override
	public void hide() {
		isOpen=false;
		GameManager.currentCanvas.onHide();
		if(this.claimed)
			parentScreen.setDailyRewardCollected();
	}

	@Override
	public void onBack() {
		if(selectedDay!=null)
			watchAdSkeleton.setAnimation(ANIM_AD_EXIT, false);
		else
			playClose();
	}

	@Override
	public void draw(PolygonSpriteBatch spriteBatch) {
		SpineActor.render(spriteBatch, mainSkeleton.skeleton);
		for(int i=0;i<days.size();i++)
			((DayItem)days.get(i)).draw(spriteBatch);
		if(showBubble)
			bubble.draw(spriteBatch);
		mainBox.drawBounds(spriteBatch, Point3.ZERO);
		fontNormal.drawCentered(spriteBatch,"`"+Wallet.getBalance(), coinBone.getWorldX(),coinBone.getWorldY(), coinBone.getScaleX());
		if(selectedDay!=null) {
			Bitmap2.drawRectAlpha(spriteBatch, -500, -500, GameManager.screenWidth+1000,GameManager.screenHeight+1000, 0, 0, 0, 230);
			SpineActor.render(spriteBatch, watchAdSkeleton.skeleton);
			SpineActor.render(spriteBatch, itemsSkeleton.skeleton);
			SpineActor.render(spriteBatch, itemsSkeletonB.skeleton);
			for(int i=0;i<selectedDay.rewards.length;i++)
				selectedDay.rewards[i].draw(spriteBatch,cost1Bone);
			for(int i=0;i<selectedDay.adRewards.length;i++)
				selectedDay.adRewards[i].draw(spriteBatch,cost2Bone);
			watchAdBox.drawBounds(spriteBatch, Point3.ZERO);
		}
		// Renders the ad skeleton for the card-change animation even when no day is selected.
		if(newDay) {
			SpineActor.render(spriteBatch, watchAdSkeleton.skeleton);
		}
		if(showCollect) {
			collectEffect.draw(spriteBatch);
		}
	}

	
	
	
	@Override
	public void onTouchDown(float x, float y) {
		
	}

	@Override
	public void onTouchUp(float x, float y) {
		if(selectedDay!=null) {
			String touch=watchAdBox.hitTestName(x, y);
			if(touch.equals("closeBox")) {
				Game.playClickSound();
				watchAdSkeleton.setAnimation(ANIM_AD_CLOSE_CLICK, false);
			}else if(touch.equals("collectBox")) {
				Game.playClickSound();
				watchAdSkeleton.setAnimation(ANIM_AD_COLLECT_CLICK, false);
			}else if(touch.equals("watchAdBox")) {
				Game.playClickSound();
				watchAdSkeleton.setAnimation(ANIM_AD_WATCH_CLICK, false);
			}
			return;
		}
		for(int i=0;i<days.size();i++) {
			DayItem d = (DayItem) days.get(i);
			if(d.hitTest(x,y)) {
				d.onTouch();
				break;
			}
		}
		String str=mainBox.hitTestName(x, y);
		if(str.equals("closeBox")) {
			playClose();
		}else if(str.equals("getButtonBox")) {
			Game.playClickSound();
			mainSkeleton.setAnimation(ANIM_GET_CLICK, false);
		}
	}

	@Override
	public void resize() {
		if(this.refreshPending) {
			if(selectedDay!=null)
				selectedDay.claim(true);
			this.refreshPending=false;
			watchAdSkeleton.setAnimation(ANIM_AD_EXIT,false);
		}
		mainSkeleton.skeleton.setX(GameManager.screenWidth/2);
		mainSkeleton.skeleton.setY(GameManager.screenHeight/2);
		mainSkeleton.update();
		mainBox.updateBounds();
		watchAdSkeleton.skeleton.setX(GameManager.screenWidth/2);
		watchAdSkeleton.skeleton.setY(GameManager.screenHeight/2);
		watchAdSkeleton.update();
		watchAdBox.updateBounds();
		itemsSkeleton.skeleton.setX(item1Bone.getWorldX());
		itemsSkeleton.skeleton.setY(item1Bone.getWorldY());
		itemsSkeleton.skeleton.getRootBone().setScale(item1Bone.getScaleX());
		itemsSkeleton.update();
		itemsSkeletonB.skeleton.setX(item2Bone.getWorldX());
		itemsSkeletonB.skeleton.setY(item2Bone.getWorldY());
		itemsSkeletonB.skeleton.getRootBone().setScale(item2Bone.getScaleX());
		itemsSkeletonB.update();
		for(int i=0;i<days.size();i++)
			((DayItem)days.get(i)).update();
		bubble.update();
		collectEffect.update();
	}
	@Override
	public void onResult(int type, float result, String obj) {
		
	}
	
}
