/*
 * Grants purchased goods and runs purchase requests. Each request runs on its own background
 * thread that calls app.iap2.IapManager and branches on the returned product and result code. A
 * matching purchase is routed by SKU to StoreManager, SubscriptionManager, IapSetup or removeAds,
 * and then an optional PurchaseCallback is told the result. grantItem maps product names to store
 * item ids. Purchased goods are persisted through Settings2 keys, with Game flags set at the same
 * time. The instance also receives store state changes, purchase dialogs and error messages as the
 * platform callback.
 */
package app.core;

import app.download.NamedTask;
import app.game.Game;
import app.game.MenuView;
import app.game.Wallet;
import app.iap2.IapPurchase;
import app.iap2.IapStateCallback;
import app.iap2.PurchaseEntry;
import app.util.Utility;
import app.iap3.IapSetup;
import game.GameManager;
import game.SceneNode;
import store.StoreManager;
import store.SubscriptionManager;

public class IapManager implements IapStateCallback, app.iap2.PurchaseCallback
{
	/**
	 * Starts from literals, but loadSkus replaces it and quickPackSku with values from
	 * StoreConfig. startPurchase compares against the field, so loadSkus changes which SKU takes
	 * the quick pack path.
	 */
	public static String fullGameSku;
	public static String quickPackSku;
	/**
	 * Set to true by the code 103 and 105 branches of startPurchase and never cleared in this
	 * class.
	 */
	public static boolean purchaseDeferred = false;
	/**
	 * Holds only the thread most recently started by startPurchase; startPurchaseCheck does not
	 * store its thread.
	 */
	public static Thread purchaseThread;
	public static String[] productIds;
	public static IapManager instance;
	static
	{
		fullGameSku = "full_game_Firetv";
		quickPackSku = "quick_pack_firetv";

		productIds = new String[]
		{
				"remove_se_ads",
				"skin_3_firetv",
				"skin_5_firetv",
				"skin_4_firetv",
				"spider_bike_se",
				"space_bike_se",
				"safe_landing_firetv",
				"stunt_crasher_firetv",
				"mega_sale_firetv",
				"score_multiplier_firetv",
				"double_medal_firetv",
				"unlock_world_firetv"
		};
		instance = null;
	}

	/**
	 * Creates the instance lazily without locking, so two threads calling it at the same time
	 * could each create one.
	 */
	public static IapManager getInstance()
	{
		if (IapManager.instance == null)
		{
			IapManager.instance = new IapManager();
		}
		return IapManager.instance;
	}

	public static String removeAdsSku = "remove_se_ads";
	/** The one-time offer (store item 333). */
	public static String offerSku = "one_time_offer_se";

	/**
	 * s is a product name and s2 an amount, which only the coins and MEDALS paths read. The
	 * full-game name is tested against a literal and not fullGameSku, so loadSkus does not change
	 * this match.
	 */
	public static void grantItem(final String s, final String s2) {
		// The full-game name also has its own switch case below, so it runs completePurchase and
		// then unlocks store item 40.
		if (s.equals("full_game_Firetv"))
		{
			completePurchase(false);
		} else
		{
			// Adds s2 coins, for example "250" adds 250. Integer.parseInt throws on text that is
			// not a number. No switch case below matches "coins".
			if (s.equals("coins"))
			{
				Wallet.addWithEvent(Integer.parseInt(String.valueOf(s2)), "DynamicIAP");
			}
		}
		// Most cases give one more copy of a store item (owned count plus one), and skin cases
		// also save that item id as the chosen skin. For example "SANTA" with 2 owned calls
		// grantItem(50, 3), stores "50" and removes ads. A name with no case, and no match above,
		// grants nothing.
		switch (s) {
			// Adds the s2 amount to the wallet and reports it as a currency source named
			// iap_MEDALS.
			case "MEDALS":
				final int int1 = Integer.parseInt(s2);
				Wallet.earn(int1);
				GameAnalytics.sendCurrencySourceEvent("iap_MEDALS", int1);
				break;
			case "FIVE_FREEZE_TIMERS":
				StoreManager.grantItem(19, StoreManager.getOwnedCount(19)+1);
				removeAds();
				break;
			case "DOUBLE_MEDALS":
				StoreManager.grantItem(21, StoreManager.getOwnedCount(21)+1);
				removeAds();
				break;
			case "CRUISER":
				StoreManager.grantItem(47, StoreManager.getOwnedCount(47)+1);
				Settings2.putString("PLAYER_SKIN_STORAGE", "47");
				removeAds();
				break;
			case "CROCITER_150":
				StoreManager.grantItem(61, StoreManager.getOwnedCount(61)+1);
				Settings2.putString("PLAYER_SKIN_STORAGE", "61");
				removeAds();
				break;
			case "BIKE_SPEED_UPGRADE":
				StoreManager.grantItem(23, StoreManager.getOwnedCount(23)+1);
				removeAds();
				break;
			case "BULL_350":
				StoreManager.grantItem(57, StoreManager.getOwnedCount(57)+1);
				Settings2.putString("PLAYER_SKIN_STORAGE", "57");
				break;
			case "DUST_DEVIL":
				StoreManager.grantItem(63, StoreManager.getOwnedCount(63)+1);
				Settings2.putString("PLAYER_SKIN_STORAGE", "63");
				removeAds();
				break;
			case "CLASSIC_450":
				StoreManager.grantItem(43, StoreManager.getOwnedCount(43)+1);
				Settings2.putString("PLAYER_SKIN_STORAGE", "43");
				removeAds();
				break;
			case "CRF_250":
				StoreManager.grantItem(45, StoreManager.getOwnedCount(45)+1);
				Settings2.putString("PLAYER_SKIN_STORAGE", "45");
				removeAds();
				break;
			case "HALLOWEEN":
				StoreManager.grantItem(46, StoreManager.getOwnedCount(46)+1);
				Settings2.putString("PLAYER_SKIN_STORAGE", "46");
				removeAds();
				break;
			case "CAT_GIRL":
				StoreManager.grantItem(52, StoreManager.getOwnedCount(52)+1);
				Settings2.putString("PLAYER_SKIN_STORAGE", "52");
				removeAds();
				break;
			case "LIGHTING":
				StoreManager.grantItem(53, StoreManager.getOwnedCount(53)+1);
				Settings2.putString("PLAYER_SKIN_STORAGE", "53");
				removeAds();
				break;
			case "CYBER_GIRL":
				StoreManager.grantItem(48, StoreManager.getOwnedCount(48)+1);
				Settings2.putString("PLAYER_SKIN_STORAGE", "48");
				removeAds();
				break;
			case "DERBIE":
				StoreManager.grantItem(64, StoreManager.getOwnedCount(64)+1);
				Settings2.putString("PLAYER_SKIN_STORAGE", "64");
				removeAds();
				break;
			case "SKIN_DAVID":
				StoreManager.grantItem(1, StoreManager.getOwnedCount(1)+1);
				Settings2.putString("PLAYER_SKIN_STORAGE", "1");
				removeAds();
				break;
			case "DROID":
				StoreManager.grantItem(54, StoreManager.getOwnedCount(54)+1);
				Settings2.putString("PLAYER_SKIN_STORAGE", "54");
				removeAds();
				break;
			case "FUNBOT":
				StoreManager.grantItem(55, StoreManager.getOwnedCount(55)+1);
				Settings2.putString("PLAYER_SKIN_STORAGE", "55");
				removeAds();
				break;
			case "BOLT":
				StoreManager.grantItem(56, StoreManager.getOwnedCount(56)+1);
				Settings2.putString("PLAYER_SKIN_STORAGE", "56");
				removeAds();
				break;
			case "SANTA":
				StoreManager.grantItem(50, StoreManager.getOwnedCount(50)+1);
				Settings2.putString("PLAYER_SKIN_STORAGE", "50");
				removeAds();
				break;
			case "SKIN_SPACEMAN":
				StoreManager.grantItem(2, StoreManager.getOwnedCount(2)+1);
				Settings2.putString("PLAYER_SKIN_STORAGE", "2");
				removeAds();
				break;
			case "SKIN_GOLDY":
				StoreManager.grantItem(36, StoreManager.getOwnedCount(36)+1);
				Settings2.putString("PLAYER_SKIN_STORAGE", "36");
				removeAds();
				break;
			case "RUDOLP":
				StoreManager.grantItem(51, StoreManager.getOwnedCount(51)+1);
				Settings2.putString("PLAYER_SKIN_STORAGE", "51");
				removeAds();
				break;
			case "SHARKYFX":
				StoreManager.grantItem(60, StoreManager.getOwnedCount(60)+1);
				Settings2.putString("PLAYER_SKIN_STORAGE", "60");
				removeAds();
				break;
			case "SKIN_BAT_BIKE":
				StoreManager.grantItem(38, StoreManager.getOwnedCount(38)+1);
				Settings2.putString("PLAYER_SKIN_STORAGE", "38");
				removeAds();
				break;
			case "TAZ":
				StoreManager.grantItem(59, StoreManager.getOwnedCount(59)+1);
				Settings2.putString("PLAYER_SKIN_STORAGE", "59");
				removeAds();
				break;
			case "PANIGALI":
				StoreManager.grantItem(44, StoreManager.getOwnedCount(44)+1);
				Settings2.putString("PLAYER_SKIN_STORAGE", "44");
				removeAds();
				break;
			case "WHEELER_500":
				StoreManager.grantItem(58, StoreManager.getOwnedCount(58)+1);
				Settings2.putString("PLAYER_SKIN_STORAGE", "58");
				removeAds();
				break;
			case "WORLD_UNLOCK":
				StoreManager.grantItem(213, StoreManager.getOwnedCount(213)+1);
				removeAds();
				break;
			case "REMOVE_ADS":
				removeAds();
				break;
			case "SUPER_SPIDER":
				StoreManager.grantItem(65, StoreManager.getOwnedCount(65)+1);
				Settings2.putString("PLAYER_SKIN_STORAGE", "65");
				removeAds();
				break;
			case "full_game_Firetv":
				StoreManager.getItem(40).unlock();
				removeAds();
				Game.premiumActive = true;
				break;
			case "SKIN_BULLET_BIKE":
				StoreManager.grantItem(39, StoreManager.getOwnedCount(39)+1);
				Settings2.putString("PLAYER_SKIN_STORAGE", "39");
				removeAds();
				break;
			case "SKIN_PUNK":
				StoreManager.grantItem(33, StoreManager.getOwnedCount(33)+1);
				Settings2.putString("PLAYER_SKIN_STORAGE", "33");
				removeAds();
				break;
			case "SKIN_HIPER_BIKE":
				StoreManager.grantItem(42, StoreManager.getOwnedCount(42)+1);
				Settings2.putString("PLAYER_SKIN_STORAGE", "42");
				removeAds();
				break;
			case "SKIN_CYBOG":
				StoreManager.grantItem(37, StoreManager.getOwnedCount(37)+1);
				Settings2.putString("PLAYER_SKIN_STORAGE", "37");
				removeAds();
				break;
			case "SKIN_MAX":
				StoreManager.grantItem(0, StoreManager.getOwnedCount(0)+1);
				Settings2.putString("PLAYER_SKIN_STORAGE", "0");
				removeAds();
				break;
			case "SKIN_HARLEY_BIKE":
				StoreManager.grantItem(41, StoreManager.getOwnedCount(41)+1);
				Settings2.putString("PLAYER_SKIN_STORAGE", "41");
				removeAds();
				break;
			case "SKIN_JEAN":
				StoreManager.grantItem(3, StoreManager.getOwnedCount(3)+1);
				Settings2.putString("PLAYER_SKIN_STORAGE", "3");
				removeAds();
				break;
			case "SKIN_RANGERZ":
				StoreManager.grantItem(34, StoreManager.getOwnedCount(34)+1);
				Settings2.putString("PLAYER_SKIN_STORAGE", "34");
				removeAds();
				break;
			case "SKIN_MAX_NEW":
				StoreManager.grantItem(35, StoreManager.getOwnedCount(35)+1);
				Settings2.putString("PLAYER_SKIN_STORAGE", "35");
				removeAds();
				break;
			case "SOLDIER":
				StoreManager.grantItem(49, StoreManager.getOwnedCount(49)+1);
				Settings2.putString("PLAYER_SKIN_STORAGE", "49");
				removeAds();
				break;
			case "THRASHER":
				StoreManager.grantItem(62, StoreManager.getOwnedCount(62)+1);
				Settings2.putString("PLAYER_SKIN_STORAGE", "62");
				removeAds();
				break;
			case "SAFE_LANDING":
				StoreManager.grantItem(30, StoreManager.getOwnedCount(30)+1);
				removeAds();
				break;
			case "STUNT_CRASHER":
				StoreManager.grantItem(11, StoreManager.getOwnedCount(11)+1);
				removeAds();
				break;
			case "ONE_FREEZE_TIMER":
				StoreManager.grantItem(17, StoreManager.getOwnedCount(17)+1);
				removeAds();
				break;
			case "TWO_FREEZE_TIMERS":
				StoreManager.grantItem(18, StoreManager.getOwnedCount(18)+1);
				removeAds();
				break;
			case "NITROUS_BAR_UPGRADE":
				StoreManager.grantItem(5, StoreManager.getOwnedCount(5)+1);
				removeAds();
				break;
			case "NITROUS_REGIO_UPGRADE":
				StoreManager.grantItem(6, StoreManager.getOwnedCount(6)+1);
				removeAds();
				break;
			case "NITROUS_BOOST_UPGRADE":
				StoreManager.grantItem(7, StoreManager.getOwnedCount(7)+1);
				removeAds();
				break;
			case "TIMEFREEZER_UPGRADE":
				StoreManager.grantItem(8, StoreManager.getOwnedCount(8)+1);
				removeAds();
				break;
			case "STUNT_REWARD_UPGRADE":
				StoreManager.grantItem(16, StoreManager.getOwnedCount(16)+1);
				removeAds();
				break;
			case "FAST_RECOVERY":
				StoreManager.grantItem(26, StoreManager.getOwnedCount(26)+1);
				removeAds();
				break;
		}
	}

	/**
	 * Returns true only if the stored value is exactly "TRUE", the text removeAds writes. A
	 * missing key becomes "" and gives false.
	 */
	public static boolean isAdsRemoved() {
		final String stringOr = Settings2.getStringOr("ADS_REMOVED", null);
		return ((stringOr != null) ? stringOr : "").equals("TRUE");
	}

	/**
	 * b set to true skips saving the gamePurchase flag. Premium, isIAPDone and ad removal are
	 * applied either way.
	 */
	public static void completePurchase(final boolean b) {
		if (!b)
		{
			Settings2.putString("gamePurchase", "true");
		}
		Game.premiumActive = true;
		Settings2.putString("isIAPDone", "true");
		final SceneNode currentCanvas = GameManager.currentCanvas;
		// A null canvas is skipped.
		if (currentCanvas != null && currentCanvas.index == 201)
		{
			MenuView.instance.onHide();
		}
		removeAds();
	}

	/**
	 * Passes no callback, so the desktop and store-opened shortcut in startPurchase never applies.
	 */
	public static void purchaseSku(final String s, final String s2, final boolean b)
	{
		startPurchase(s, s2, b, null);
	}

	/** Names used by the value-pack popups for startPurchase. */
	public static void purchase(final String s, final String s2, final boolean b, final PurchaseCallback purchaseCallback) {
		startPurchase(s, s2, b, purchaseCallback);
	}

	public static void purchaseItem(final String s, final String s2, final boolean b, final PurchaseCallback purchaseCallback) {
		startPurchase(s, s2, b, purchaseCallback);
	}

	/** Names used by the value-pack popups for startPurchaseCheck. */
	public static void subscribe(final String s, final String s2, final String s3, final PurchaseCallback purchaseCallback) {
		startPurchaseCheck(s, s2, s3, purchaseCallback);
	}

	public static void purchaseItemWithParent(final String s, final String s2, final String s3, final PurchaseCallback purchaseCallback) {
		startPurchaseCheck(s, s2, s3, purchaseCallback);
	}

	/**
	 * s is the SKU and b is passed through to StoreManager.onPurchaseSuccess. The second string is
	 * not read here.
	 */
	public static void startPurchase(final String s, final String s2, final boolean b, final PurchaseCallback purchaseCallback) {
		Log2.log("IAP request made : " + s, (short)1);
		Log2.printRaw("calling IAP purchaseProduct");
		// The shortcut needs a callback. It reports code 101 at once on the calling thread and
		// starts no thread. Without a callback, the request goes on even on desktop.
		if (((PlatformService.isDesktop() && purchaseCallback != null) || (Game.storeOpened && purchaseCallback != null))) {
			purchaseCallback.onPurchaseResult(s, 101);
			return;
		}
		try {
			(IapManager.purchaseThread = new Thread(new Runnable() {
				@Override
				public void run() {
					int index;
					IapPurchase purchase = null;

					try {
						// When the store is open the platform is not called, purchase stays null
						// and the code is 101.
						if (!Game.storeOpened) {
							final PurchaseEntry purchaseProduct = app.iap2.IapManager.purchaseProduct(s);
							purchase = purchaseProduct.purchase;
							index = purchaseProduct.index;
						} else {
							index = 101;
						}
					} catch (Exception ex) {
						// Any failure gives code -1 with no purchase, which matches none of the
						// branches below.
						ex.printStackTrace();
						Thread.currentThread().interrupt();
						index = -1;
					}
					Log2.log("IAPManager 28 : " + index, (short)1);
					Log2.printRaw("iapPurchase: " + purchase);

					if (purchase != null) {
						Log2.printRaw("iapPurchase.productId: " + purchase.productId);
					}

					// Success needs the returned product id to equal the requested SKU, unless the
					// store is open. In that case the handlers below can get a null purchase.
					if ((purchase != null && purchase.productId.equals(s)) || Game.storeOpened) {
						Log2.log("IAP Manager Success for " + s + " response code " + index + "  IAP Response " + index, (short)1);

						if (s.equals(IapManager.quickPackSku)) {
							StoreManager.onPurchaseSuccess(IapManager.quickPackSku, purchase, b);
						} else if (s == "remove_se_ads") {
							removeAds();
							Settings2.putString("AD_varint_purchase", "true");
							Game.variantPurchased = true;
						} else if (s == "one_time_offer_se") {
							IapSetup.initialize();
						} else if (SubscriptionManager.isSpecialProduct(s)) {
							SubscriptionManager.grantDealReward(s);
						} else if (SubscriptionManager.isSubscriptionProduct(s)) {
							SubscriptionManager.onPurchase(s);
						} else {
							StoreManager.onPurchaseSuccess(s, purchase, b);
						}
						// The callback is called only on this success branch. Codes 103, 105 and
						// -1 produce no callback from startPurchase.
						if (purchaseCallback != null) {
							purchaseCallback.onPurchaseResult(s, index);
						}
					} else if (purchase != null && index == 103) {
						IapManager.purchaseDeferred = true;
						try {
							if (s.equals(IapManager.quickPackSku)) {
								StoreManager.onPurchaseSuccess(IapManager.quickPackSku, purchase, b);
							}
							if (SubscriptionManager.isSubscriptionProduct(s)) {
								SubscriptionManager.onPurchase(s);
							} else {
								StoreManager.onPurchaseSuccess(s, purchase, b);
							}
						} catch (Exception ex) {
							final String s2 = "Error while Fullfilling";
							try {
								Log2.printRaw(s2);
							} catch (Exception ex2) {
								final String s3 = "Error in Consume";
								ex2.printStackTrace();
								Log2.printRaw(s3);
							}
						}
					} else if (index == 105) {
						IapManager.purchaseDeferred = true;
						PlatformService.clearStorage();
					}
					// Runs after every branch, including failures: sound is turned off and
					// platform storage is cleared.
					GameManager.soundOn = false;
					PlatformService.clearStorage();
				}
			})).start();
		} catch (Exception ex) {
			// These catches cover only creating and starting the thread. Errors inside run are
			// handled there.
			final String s3 = "IAP FAILED ";
			PlatformService.clearStorage();
			PlatformService.reportError(s3, ex);
			ex.printStackTrace();
		} catch (Error error) {
			PlatformService.clearStorage();
			final String s4 = "IAP FAILED ";
			PlatformService.reportError(s4, error);
			error.printStackTrace();
		} catch (Throwable ex2) {
			PlatformService.clearStorage();
			final String s5 = "IAP FAILED ";
			PlatformService.reportError(s5, ex2);
			ex2.printStackTrace();
		}
	}



	/**
	 * Like startPurchase, but it calls purchaseWithConfirmation and also accepts a purchase whose
	 * id equals s3. The second string is not read.
	 */
	public static void startPurchaseCheck(final String s, final String s2, final String s3, final PurchaseCallback purchaseCallback) {
		Log2.log("IAP request made : " + s, (short)1);
		// With a callback, both desktop and an open store report code 101 at once on the calling
		// thread.
		if ((Game.storeOpened || PlatformService.isDesktop()) && purchaseCallback != null) {
			purchaseCallback.onPurchaseResult(s, 101);
			return;
		}
		try {
			new Thread(new Runnable() {
				@Override
				public void run() {
					int index;
					IapPurchase purchase = null;

					try {
						if (!Game.storeOpened) {
							final PurchaseEntry purchaseProduct = app.iap2.IapManager.purchaseWithConfirmation(s);
							purchase = purchaseProduct.purchase;
							index = purchaseProduct.index;
						}
						else {
							index = 101;
						}
					}
					catch (Exception ex) {
						ex.printStackTrace();
						Thread.currentThread().interrupt();
						index = -1;
					}

					// Desktop counts as success even when purchase is null and the code is -1.
					if (Game.storeOpened || PlatformService.isDesktop() || (purchase != null && (purchase.productId.equals(s) || purchase.productId.equals(s3)))) {
						Log2.log("IAPManager Success for " + s + " response code " + index + "  IAP Response " + index, (short)1);
						// With a callback, the method returns before
						// SubscriptionManager.onPurchase, so granting is left to the callback.
						// Without one, the subscription is granted here.
						if (purchaseCallback != null) {
							purchaseCallback.onPurchaseResult(s, index);
							return;
						}
						SubscriptionManager.onPurchase(s);
					}
					else if (purchase != null && index == 103) {
						if (purchaseCallback != null) {
							purchaseCallback.onPurchaseResult(s, index);
						}
						try {
							PlatformService.showMessage("STUNT EXTREME","You have already purchased this product.");
						}
						catch (Exception ex) {
							final String s = "Error in Consume";
							ex.printStackTrace();
							Log2.printRaw(s);
						}
					}
					else if (index == 105) {
						String s = "Failed to complete your request.";
						if (!Utility.isNetworkConnected()) {
							s = "Please connect to the Internet to continue";
						}
						final SceneNode currentCanvas = GameManager.currentCanvas;
						if (currentCanvas == null || currentCanvas.children == null || currentCanvas.getChildren().size() <= 0) {
							PlatformService.showMessage("STUNT EXTREME",s);
						}
						PlatformService.clearStorage();
					}
				}
			}).start();
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		catch (Error error) {
			error.printStackTrace();
		}
		catch (Throwable ex2) {
			ex2.printStackTrace();
		}
	}

	/**
	 * Sets three flags at once: the persisted ADS_REMOVED read by isAdsRemoved, plus the in-memory
	 * disableAds and premiumActive.
	 */
	public static void removeAds() {
		Log2.printRaw("Removing ads...");
		Settings2.putString("ADS_REMOVED", "TRUE");
		Game.disableAds = true;
		Game.premiumActive = true;
	}
	public static void loadSkus() {
		fullGameSku = StoreConfig.storeName;
		quickPackSku = StoreConfig.storeId;
	}
	@Override
	public void onStateChanged(final boolean b) {
		// Blocks the calling thread, polling once per second, until the game finishes starting.
		// The subscription checks below therefore never run before startup.
		while (!Game.startGameDone) {
			PlatformService.sleepThread(1000);
		}
		// This is app.core.SubscriptionManager, not the store.SubscriptionManager imported and
		// used by the purchase paths.
		app.core.SubscriptionManager.resetFlags();
		app.core.SubscriptionManager.verifySubscriptions(b);
	}

	@Override
	public void onPurchaseUpdated(final String s, final String s2, final boolean b, final NamedTask... array) {
		// Passes the dialog contents and actions straight to the platform dialog with the fixed id
		// -999.
		PlatformService.showDialog(-999, s, s2, b, array);
	}
	@Override
	public void onIapError(final String s, final String s2) {
		PlatformService.showMessage(s, s2);
	}
}
