/*
 * Shows a subscription purchase popup with weekly, monthly, quarterly and annual plans, drawn from
 * a Spine skeleton whose named regions act as buttons. The constructor picks the starting plan and
 * starts loadPrices, a background thread that fills the prices and priceDetails arrays from store
 * product data. On every painted frame, updatePriceText reads those arrays to set priceText and
 * boxText for the selected plan. Touches on plan boxes or the price box go through onTouch, which
 * checks owned plans via the static Game flags and may call startPurchase, whose thread hands the
 * store result to handlePurchaseResult. selectedPlan is the state shared by touches, messages,
 * text and purchases, while data.state switches the popup between SHOWING and MINIMIZED.
 */
package app.iap3;

import static app.game.Game.annualPurchased;
import static app.game.Game.monthlyPurchased;
import static app.game.Game.quarterlyPurchased;
import static app.game.Game.storeOpened;
import static app.game.Game.weeklyPurchased;
import static app.iap.DynamicSubComponent.productCatalog;
import static game.GameManager.screenHeight;
import static game.GameManager.screenWidth;

import app.game.Game;
import app.analytics.Analytics;
import app.core.Bitmap2;
import app.core.GameAnalytics;
import app.core.PlatformService;
import app.core.SettingsStore;
import app.core.StoreConfig;
import app.extension.ExtensionManager;
import app.iap.DynamicSubComponent;
import app.iap.PromoSpot;
import app.iap.PromoSpot.State;
import app.iap2.IapManager;
import app.iap2.IapProduct;
import app.iap2.IapPurchase;
import app.iap2.PurchaseEntry;
import app.iap2.StoreOffer;
import app.util.Logger;
import manager.BaseManager;
import params.ParamMap;
import gameplay.SelectionManager;
import game.AssetRegistry;
import game.GameManager;
import game.SpriteActor;
import store.SubscriptionManager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;

public class SubscriptionOverlay extends PurchasePopup {

	/**
	 * Store-derived detail lines, indexed 0 weekly, 1 monthly, 2 quarterly, 3 annual; the array is
	 * static, so every instance shares and overwrites it.
	 */
	public static String[] priceDetails;
	/**
	 * Sub-text that paint draws under the price; an empty string means nothing is drawn.
	 */
	public static String boxText = "";
	/**
	 * Set to the most recently constructed overlay.
	 */
	public static PurchasePopup activeInstance;
	/**
	 * Copied from the spot's showSubsPrices; when false, updatePriceText shows the plain "BUY"
	 * label instead of store prices for unowned plans.
	 */
	public static boolean premium;
	/**
	 * Plan key matched by substring (contains) everywhere it is read, so values like "bi_weekly"
	 * or a region name such as "weeklyBox" also count as weekly.
	 */
	public String selectedPlan = "weekly";
	public SpriteActor backButton;
	/**
	 * Per-instance price labels in the same index order as priceDetails; null until loadPrices or
	 * updatePriceText creates the "BUY" defaults.
	 */
	public String[] prices;
	/**
	 * Skeleton bone the box text is drawn on; it stays null when the lookup fails, and paint then
	 * falls back to titleBone.
	 */
	public Bone priceLabel;
	public DynamicSubComponent controller;

	/**
	 * The argument is cast both to PromoSpot and to DynamicSubComponent, so it must be an instance
	 * of both or the constructor throws ClassCastException.
	 */
	public SubscriptionOverlay(Object spotData) {
		super((PromoSpot) spotData);
		PromoSpot spot = (PromoSpot) spotData;
		controller = (DynamicSubComponent) spotData;

		// The plan is set before updatePriceText so the first text matches the spot's animation;
		// loadPrices runs asynchronously, so this first call shows the "BUY" defaults.
		if (skeleton != null) {
			setSelectedPlan(spot.animation);
			skeleton.skeleton.setPosition(screenWidth / 2f, screenHeight / 2f);
			updatePriceText();
			loadPrices();
		}
		activeInstance = this;
		active = false;
		// premium is static, so the newest overlay's setting applies to the price text of every
		// instance.
		premium = spot.showSubsPrices;
		// offers is only replaced when the loaded store JSON has a "subscription" entry; otherwise
		// it is left untouched here.
		if (StoreConfig.jsonValue != null && StoreConfig.jsonValue.has("subscription"))
			offers = new AppEnvironment(StoreConfig.jsonValue.get("subscription"));
	}

	// True when a plan of the same or a longer period is already owned
	public boolean hasActivePlan(String skuId) {
		// Checks run in this order, so a bi_weekly sku also contains "weekly" and gets the weekly
		// rule. Example: "monthly_sub" with only annualPurchased set returns true; with only
		// weeklyPurchased set it returns false. Annual skus fall through to false because no
		// longer plan exists.
		if (skuId.contains("weekly"))
			return monthlyPurchased || quarterlyPurchased || annualPurchased;
		if (skuId.contains("monthly"))
			return quarterlyPurchased || annualPurchased;
		if (skuId.contains("quarter"))
			return annualPurchased;
		return false;
	}

	/**
	 * Maps a plan animation to its box region name, e.g. "weekly" becomes "weeklyBox".
	 */
	public final String toBoxName(String skuId) {
		return skuId + "Box";
	}

	public final void loadPrices() {
		// Runs on its own thread so store queries do not block the caller; results land in the
		// arrays and appear on the next painted frame through updatePriceText.
		new Thread(new Runnable() {

			@Override
			public void run() {
				boolean purchased = false;
				// Requires productCatalog to hold "weekly", "monthly", "quarterly" and "annual"
				// entries; the order here only shapes the request, since results are matched back
				// by productId below.
				String[] skuIds = { productCatalog.get("weekly").skuId, productCatalog.get("monthly").skuId,
						productCatalog.get("quarterly").skuId, productCatalog.get("annual").skuId };
				// Defaults let the popup render before or without store data; a product missing
				// from the response keeps its "BUY" entry.
				if (prices == null)
					prices = new String[] { "BUY", "BUY", "BUY", "BUY" };
				if (priceDetails == null)
					priceDetails = new String[] { "", "", "", "" };

				// A null response leaves all four entries at their previous values.
				IapProduct[] infoResponse = IapManager.fetchProductInfoWithDefaultTimeout(skuIds);
				if (infoResponse != null) {
					for (int i = 0; i < infoResponse.length; i++) {
						if (infoResponse[i] != null && infoResponse[i].productId != null) {
							if (infoResponse[i].productId.equals(productCatalog.get("weekly").skuId)) {
								// Ownership is checked by parent id; an owned plan shows its plain
								// price, e.g. currencyCode "$" and price "2.99" give "$2.99", with
								// no space added.
								purchased = IapManager.isPurchased(productCatalog.get("weekly").skuParentId);
								// A non-null extra on an unowned product counts as an intro offer
								// and routes to the "TRY FREE" branch below, as does a sku whose
								// id contains "free" in any letter case.
								boolean introAvailable = (!purchased && infoResponse[i].extra != null) ? true : false;
								if (purchased)
									prices[0] = infoResponse[i].currencyCode + infoResponse[i].price;
								else {
									if (!introAvailable
											&& !productCatalog.get("weekly").skuId.toLowerCase().contains("free")) {
										if (infoResponse[i].promotions != null && infoResponse[i].promotions.size() > 0) {
											// Every promotion with text overwrites prices[0], so
											// the last one with non-null text wins; promotions
											// without text leave the earlier label in place.
											for (int k = 0; k < infoResponse[i].promotions.size(); k++) {
												if (((StoreOffer) infoResponse[i].promotions.get(k)).text != null) {
													prices[0] = ((StoreOffer) infoResponse[i].promotions.get(k)).text;
													// With offer text "$0.99", currencyCode "$" and
													// price "2.99", the detail reads "$0.99 for starting
													// 7 days, then $2.99/week".
													priceDetails[0] = prices[0] + " for starting 7 days, then "
															+ infoResponse[i].currencyCode + infoResponse[i].price + "/week";
												}
											}
										} else {
											prices[0] = infoResponse[i].currencyCode + infoResponse[i].price;
										}
									} else {
										// Example: currency "$" and price "2.99" give the detail
										// "7 days free, then $2.99/week".
										prices[0] = "TRY FREE";
										priceDetails[0] = "7 days free, then " + infoResponse[i].currencyCode
												+ infoResponse[i].price + "/week";
									}
								}
							} else if (infoResponse[i].productId.equals(productCatalog.get("monthly").skuId)) {
								purchased = IapManager.isPurchased(productCatalog.get("monthly").skuParentId);
								boolean introAvailable = (!purchased && infoResponse[i].extra != null) ? true : false;
								if (purchased)
									prices[1] = infoResponse[i].currencyCode + infoResponse[i].price;
								else {
									if (!introAvailable
											&& !productCatalog.get("monthly").skuId.toLowerCase().contains("free")) {
										if (infoResponse[i].promotions != null && infoResponse[i].promotions.size() > 0) {
											for (int k = 0; k < infoResponse[i].promotions.size(); k++) {
												if (((StoreOffer) infoResponse[i].promotions.get(k)).text != null) {
													prices[1] = ((StoreOffer) infoResponse[i].promotions.get(k)).text;
													priceDetails[1] = prices[1] + " for starting 7 days, then "
															+ infoResponse[i].currencyCode + infoResponse[i].price + "/month";
												}
											}
										} else {
											prices[1] = infoResponse[i].currencyCode + infoResponse[i].price;
										}
									} else {
										prices[1] = "TRY FREE";
										priceDetails[1] = "7 days free, then " + infoResponse[i].currencyCode
												+ infoResponse[i].price + "/month";
									}
								}
							} else if (infoResponse[i].productId.equals(productCatalog.get("quarterly").skuId)) {
								purchased = IapManager.isPurchased(productCatalog.get("quarterly").skuParentId);
								boolean introAvailable = (!purchased && infoResponse[i].extra != null) ? true : false;
								if (purchased)
									prices[2] = infoResponse[i].currencyCode + infoResponse[i].price;
								else {
									if (!introAvailable
											&& !productCatalog.get("quarterly").skuId.toLowerCase().contains("free")) {
										if (infoResponse[i].promotions != null && infoResponse[i].promotions.size() > 0) {
											for (int k = 0; k < infoResponse[i].promotions.size(); k++) {
												if (((StoreOffer) infoResponse[i].promotions.get(k)).text != null) {
													prices[2] = ((StoreOffer) infoResponse[i].promotions.get(k)).text;
													priceDetails[2] = prices[2] + " for starting 7 days, then "
															+ infoResponse[i].currencyCode + infoResponse[i].price + "/quarter";
												}
											}
										} else {
											prices[2] = infoResponse[i].currencyCode + infoResponse[i].price;
										}
									} else {
										prices[2] = "TRY FREE";
										priceDetails[2] = "7 days free, then " + infoResponse[i].currencyCode
												+ infoResponse[i].price + "/quarter";
									}
								}
							} else if (infoResponse[i].productId.equals(productCatalog.get("annual").skuId)) {
								purchased = IapManager.isPurchased(productCatalog.get("annual").skuParentId);
								boolean introAvailable = (!purchased && infoResponse[i].extra != null) ? true : false;
								if (purchased)
									prices[3] = infoResponse[i].currencyCode + infoResponse[i].price;
								else {
									if (!introAvailable
											&& !productCatalog.get("annual").skuId.toLowerCase().contains("free")) {
										if (infoResponse[i].promotions != null && infoResponse[i].promotions.size() > 0) {
											for (int k = 0; k < infoResponse[i].promotions.size(); k++) {
												if (((StoreOffer) infoResponse[i].promotions.get(k)).text != null) {
													prices[3] = ((StoreOffer) infoResponse[i].promotions.get(k)).text;
													priceDetails[3] = prices[3] + " for starting 7 days, then "
															+ infoResponse[i].currencyCode + infoResponse[i].price + "/year";
												}
											}
										} else {
											prices[3] = infoResponse[i].currencyCode + infoResponse[i].price;
										}
									} else {
										prices[3] = "TRY FREE";
										priceDetails[3] = "7 days free, then " + infoResponse[i].currencyCode
												+ infoResponse[i].price + "/year";
									}
								}
							}
						}
					}
				}
			}
		}).start();
	}

	/**
	 * Only stores the key; the labels change on the next updatePriceText call, which paint makes
	 * every frame while the popup is showing.
	 */
	public void setSelectedPlan(String plan) {
		selectedPlan = plan;
	}

	@Override
	public Object getButton() {
		// Returns the box region name for the spot's animation only while the popup is showing,
		// otherwise null.
		if (data.state == State.SHOWING) {
			return toBoxName(data.animation);
		}
		return null;
	}

	@Override
	public void initialize() {
		// Asset registration is turned off while the parent and this method load the skeleton and
		// bitmaps, then set back to its previous value.
		boolean prev = AssetRegistry.enabled;
		AssetRegistry.enabled = false;
		super.initialize();
		try {

			if (priceLabel == null) {
				try {
					// A failed lookup is caught so the popup still draws its box text, using
					// titleBone instead.
					priceLabel = skeleton.skeleton.findBone("price_subText");
				} catch (Exception e) {
					e.printStackTrace();
					priceLabel = null;
				}
			}

			// Placed at 5% of the width and 94% of the height; on a 1080x1920 screen that is (54,
			// 1804.8).
			backButton = SpriteActor.createSingle(33,
					screenWidth * 0.05f,
					screenHeight * 0.94f,
					new Bitmap2("Images/GUI/back_button.png", false));
			// texture is what paint draws for the minimized spot.
			texture = new Bitmap2("backward.png", false);

		} catch (Exception e) {
			// Failures are printed and swallowed, so the registry flag below is still restored.
			e.printStackTrace();
		}
		AssetRegistry.enabled = prev;
	}

	@Override
	public void trackEvent(IapEvent event) {
		// The map carries the spot's product id, the screen name, ad-removal state, launch count
		// and whether the impression was automatic.
		ParamMap map = new ParamMap();
		String skuId = data.productId;
		String source = screenName(BaseManager.screenId);
		map.put("pack", skuId);
		map.put("spot", source);
		map.put("removeAds", app.core.IapManager.isAdsRemoved());
		map.put("launchCount", ExtensionManager.launchCount);
		map.put("isAutoImpression", autoImpression);
		Object[] keys1 = map.keys();
		// Every key/value pair is logged before dispatch, even for events that send nothing.
		for (int i = 0; i < keys1.length; i++) {
			Logger.log("<<DYNAMIC_IAP>> Key " + keys1[i] + " Value " + map.get(keys1[i]));
		}
		switch (event) {
			// Only the sticker impression is stored and sent; the setting is nested under the
			// event name, then the product id, then the source screen.
			case STICKER_IMPRESSION_SUBSCRIPTION:
				Logger.log("<<DYNAMIC_IAP>> STICKER_IMPRESSION");
				SettingsStore.putNested(GameAnalytics.subscriptionStickerImpressionEvent, skuId, source);
				Analytics.send(GameAnalytics.subscriptionStickerImpressionEvent, map, false);
				break;

			// All other events are only logged.
			default:
				break;
		}
	}

	@Override
	public void startPurchase(final String sku, final String payload) {
		try {
			// The purchase runs on purchaseThread so the store dialog does not block the caller;
			// the result is also handled on that thread.
			purchaseThread = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						IapPurchase iapPurchase = null;
						// Starts at 101 and is replaced by the dialog's index when the dialog
						// runs.
						int iapReponse = 101;
						if (!storeOpened) {
							PurchaseEntry entry = IapManager.purchaseWithDialog(sku);
							iapPurchase = entry.purchase;
							iapReponse = entry.index;
						}
						if (iapPurchase == null)
							Logger.log("iapPurchase null ");
						Logger.log(" IAPResponse = " + iapReponse);
						// handlePurchaseResult receives the sku passed in here, not an id from the
						// purchase, so its substring checks decide the plan.
						handlePurchaseResult(iapPurchase, iapReponse, sku);
						// Storage is cleared after each handled result; an exception thrown
						// earlier in the thread skips this.
						PlatformService.clearStorage();
					} catch (Exception e) {
						e.getMessage();
					}
				}
			});
			purchaseThread.start();
		} catch (Throwable e) {
			PlatformService.clearStorage();
			e.printStackTrace();
		}
	}

	@Override
	public void dismiss() {
		elapsed = 0;
		data.state = State.MINIMIZED;
		active = false;
		// Sends both a sticker impression and a dismiss event, tagged with the current screen and
		// "false" as the last field.
		GameAnalytics.sendEventWithParams(GameAnalytics.subscriptionStickerImpressionEvent, null, null, null, screenName(BaseManager.screenId), "false");
		GameAnalytics.sendEventWithParams(GameAnalytics.subscriptionDismissEvent, null, null, null, screenName(BaseManager.screenId), "false");
	}

	@Override
	public void onMessage(String message) {
		// Null messages are ignored. Matching is by substring, and each branch also requires that
		// the skeleton does not already show that plan, so repeated calls from paint fire one flag
		// change and one impression per switch.
		if (message != null) {
			String source = screenName(BaseManager.screenId);
			// bi_weekly is tested before plain weekly because "bi_weekly" also contains "weekly",
			// and plain weekly then requires no "bi". Example: "bi_weekly_box" selects bi_weekly,
			// "weeklyBox" selects weekly.
			if (message.contains("bi") && message.contains("weekly")
					&& !skeleton.animationName.contains("bi_weekly")) {
				skeleton.setFlag("bi_weekly", true);
				setSelectedPlan("bi_weekly");
				GameAnalytics.sendEventWithParams(GameAnalytics.subscriptionImpressionEvent,
						null,
						productCatalog.get("biWeekly").skuId, "biWeekly", source,
						"" + autoImpression);
				updatePriceText();
			} else if (message.contains("weekly") && !message.contains("bi")
					&& !skeleton.animationName.contains("weekly")) {
				skeleton.setFlag("weekly", true);
				setSelectedPlan("weekly");
				GameAnalytics.sendEventWithParams(GameAnalytics.subscriptionImpressionEvent,
						null,
						productCatalog.get("weekly").skuId, "weekly", source,
						"" + autoImpression);
				updatePriceText();
			} else if ((message.contains("annual") && !skeleton.animationName.contains("annual")) ||
					(message.contains("yearly") && !skeleton.animationName.contains("yearly"))) {
				// Either "annual" or "yearly" in the message selects the annual plan.
				skeleton.setFlag("annual", true);
				setSelectedPlan("annual");
				GameAnalytics.sendEventWithParams(GameAnalytics.subscriptionImpressionEvent,
						null,
						productCatalog.get("annual").skuId, "annual", source,
						"" + autoImpression);
				updatePriceText();
			} else if (message.contains("bi") && message.contains("monthly")
					&& !skeleton.animationName.contains("bi_monthly")) {
				// Same ordering as weekly: bi_monthly is tested before plain monthly.
				skeleton.setFlag("bi_monthly", true);
				setSelectedPlan("bi_monthly");
				GameAnalytics.sendEventWithParams(GameAnalytics.subscriptionImpressionEvent,
						null,
						productCatalog.get("biMonthly").skuId, "biMonthly", source,
						"" + autoImpression);
				updatePriceText();
			} else if (message.contains("monthly") && !message.contains("bi")
					&& !skeleton.animationName.contains("monthly")) {
				skeleton.setFlag("monthly", true);
				setSelectedPlan("monthly");
				GameAnalytics.sendEventWithParams(GameAnalytics.subscriptionImpressionEvent,
						null,
						productCatalog.get("monthly").skuId, "monthly", source,
						"" + autoImpression);
				updatePriceText();
			} else if (message.contains("quarter") && !skeleton.animationName.contains("quarterly")) {
				// Any message containing "quarter" selects quarterly.
				skeleton.setFlag("quarterly", true);
				setSelectedPlan("quarterly");
				GameAnalytics.sendEventWithParams(GameAnalytics.subscriptionImpressionEvent,
						null,
						productCatalog.get("quarterly").skuId, "quarterly", source,
						"" + autoImpression);
				updatePriceText();
			}
		}
	}

	@Override
	public void handlePurchaseResult(IapPurchase purchase, int responseCode, String purchasedSkuId) {
		// source stays null if the screen name lookup throws, and the events then carry a null
		// source.
		String source = null;
		try {
			source = screenName(BaseManager.screenId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		switch (responseCode) {
			// Codes 101 and 103 share the branch that records the subscription and reports a
			// finished purchase.
			case 101:
			case 103:

				// The sku is tested in the order week, year or annual, quarter, month. For
				// example, "annual_sub" records "annual", and a sku matching none records nothing
				// but still minimizes below.
				if (purchasedSkuId.contains("week")) {
					SubscriptionManager.recordSubscription("weekly", productCatalog.get("weekly").outputMap, productCatalog.get("weekly").skuParentId);
					GameAnalytics.sendEventWithParams(GameAnalytics.subscriptionPurchaseFinishedEvent,
							null,
							productCatalog.get("weekly").skuId,
							productCatalog.get("weekly").skuParentId, source, "" + autoImpression);
				} else if (purchasedSkuId.contains("year") || purchasedSkuId.contains("annual")) {
					SubscriptionManager.recordSubscription("annual", productCatalog.get("annual").outputMap, productCatalog.get("annual").skuParentId);
					GameAnalytics.sendEventWithParams(GameAnalytics.subscriptionPurchaseFinishedEvent,
							null,
							productCatalog.get("annual").skuId,
							productCatalog.get("annual").skuParentId,
							source,
							"" + autoImpression);
				} else if (purchasedSkuId.contains("quarter")) {
					SubscriptionManager.recordSubscription("quarterly", productCatalog.get("quarterly").outputMap, productCatalog.get("quarterly").skuParentId);
					GameAnalytics.sendEventWithParams(GameAnalytics.subscriptionPurchaseFinishedEvent,
							null,
							productCatalog.get("quarterly").skuId,
							productCatalog.get("quarterly").skuParentId,
							source,
							"" + autoImpression);
				} else if (purchasedSkuId.contains("month")) {
					SubscriptionManager.recordSubscription("monthly", productCatalog.get("monthly").outputMap, productCatalog.get("monthly").skuParentId);
					GameAnalytics.sendEventWithParams(GameAnalytics.subscriptionPurchaseFinishedEvent,
							null,
							productCatalog.get("monthly").skuId,
							productCatalog.get("monthly").skuParentId,
							source,
							"" + autoImpression);
				}
				// After recording, the popup minimizes, the current canvas hides and screenId is
				// reset to -1.
				data.state = State.MINIMIZED;
				if (GameManager.currentCanvas != null) {
					GameManager.currentCanvas.onHide();
				}
				BaseManager.screenId = -1;

				break;
			// Code 105 only reports a cancelled purchase, with fixed product ids per plan; any
			// other code does nothing.
			case 105:
				if (purchasedSkuId.contains("week")) {
					GameAnalytics.sendEventWithParams(GameAnalytics.subscriptionPurchaseCancelledEvent,
							null,
							"free_weekly_sub_se", "weekly", source,
							"" + autoImpression);
				} else if (purchasedSkuId.contains("year") || purchasedSkuId.contains("annual")) {
					GameAnalytics.sendEventWithParams(GameAnalytics.subscriptionPurchaseCancelledEvent,
							null,
							"annual_sub_se", "yearly", source,
							"" + autoImpression);
				} else if (purchasedSkuId.contains("quarter")) {
					GameAnalytics.sendEventWithParams(GameAnalytics.subscriptionPurchaseCancelledEvent,
							null,
							"quarter_sub_se", "quarterly", source,
							"" + autoImpression);
				} else if (purchasedSkuId.contains("month")) {
					GameAnalytics.sendEventWithParams(GameAnalytics.subscriptionPurchaseCancelledEvent,
							null,
							"monthly_sub_se", "monthly", source,
							"" + autoImpression);
				}
				break;
		}
	}

	@Override
	public boolean onTouch(float x, float y) {
		// While the popup is showing, every touch is consumed by returning true, whether or not
		// anything was hit.
		if (data.state == State.SHOWING) {
			if (button != null && button.hits(x, y)) {
				String source = screenName(BaseManager.screenId);
				if (data.displayType == PromoSpot.DisplayType.SUBSCRIPTION) {
					// Name of the skeleton region under the touch, matched by substring to pick a
					// plan or an action.
					String flagName = button.hitTestName(x, y);
					if (flagName.contains("weekly")) {
						// When a longer plan is owned, weekly is still selected and displayed, but
						// no purchase starts; the dialog appears only if weekly itself is not
						// owned.
						if (hasActivePlan(flagName)) {
							Game.playInsufficientSound();
							setSelectedPlan(flagName);
							skeleton.setFlag("weekly", true);
							updatePriceText();
							if (!weeklyPurchased)
								PlatformService.showDialogWithButtons(11,
										"Subscription Already Active",
										"You already have " + IapManager.describeActiveSubscriptions() + " active.",
										new String[] { "Ok" });
							return true;
						}
						Game.playClickSound();
						setSelectedPlan(flagName);
						skeleton.setFlag("weekly", true);
						updatePriceText();
						// Tapping an owned plan only selects it; the purchase and its analytics
						// run only when the plan is not owned.
						if (!weeklyPurchased) {
							startPurchase(productCatalog.get("weekly").skuId, "");
							GameAnalytics.sendEventWithParams(GameAnalytics.subscriptionPurchaseEvent, null,
									productCatalog.get("weekly").skuId, "weekly", source, "" + autoImpression);
						}
					} else if (flagName.contains("annual") || flagName.contains("year")) {
						// Annual has no hasActivePlan check because no longer plan exists.
						Game.playClickSound();
						setSelectedPlan(flagName);
						skeleton.setFlag("annual", true);
						updatePriceText();
						if (!annualPurchased) {
							startPurchase(productCatalog.get("annual").skuId, "");
							GameAnalytics.sendEventWithParams(GameAnalytics.subscriptionPurchaseEvent, null,
									productCatalog.get("annual").skuId, "yearly", source, "" + autoImpression);
						}
					} else if (flagName.contains("monthly")) {
						// Same guard as weekly, against an owned quarterly or annual plan.
						if (hasActivePlan(flagName)) {
							Game.playInsufficientSound();
							setSelectedPlan(flagName);
							skeleton.setFlag("monthly", true);
							updatePriceText();
							if (!monthlyPurchased)
								PlatformService.showDialogWithButtons(11,
										"Subscription Already Active",
										"You already have " + IapManager.describeActiveSubscriptions() + " active.",
										new String[] { "Ok" });
							return true;
						}
						Game.playClickSound();
						setSelectedPlan(flagName);
						skeleton.setFlag("monthly", true);
						updatePriceText();
						if (!monthlyPurchased) {
							startPurchase(productCatalog.get("monthly").skuId, "");
							GameAnalytics.sendEventWithParams(GameAnalytics.subscriptionPurchaseEvent, null,
									productCatalog.get("monthly").skuId, "monthly", source, "" + autoImpression);
						}
					} else if (flagName.contains("quarter")) {
						if (hasActivePlan(flagName)) {
							Game.playInsufficientSound();
							setSelectedPlan(flagName);
							skeleton.setFlag("quarterly", true);
							updatePriceText();
							if (!quarterlyPurchased)
								PlatformService.showDialogWithButtons(11,
										"Subscription Already Active",
										"You already have " + IapManager.describeActiveSubscriptions() + " active.",
										new String[] { "Ok" });
							return true;
						}
						Game.playClickSound();
						setSelectedPlan(flagName);
						skeleton.setFlag("quarterly", true);
						updatePriceText();
						if (!quarterlyPurchased) {
							startPurchase(productCatalog.get("quarterly").skuId, "");
							GameAnalytics.sendEventWithParams(GameAnalytics.subscriptionPurchaseEvent, null,
									productCatalog.get("quarterly").skuId, "quarterly", source, "" + autoImpression);
						}
					} else if (flagName.contains("closeBox")) {
						// The close region dismisses the popup and passes focus on through
						// PopupManager.
						dismiss();
						PopupManager.focusNext();
						PopupManager.onChanged();
					} else if (flagName.contains("pricebox")) {
						// The price box buys the plan already held in selectedPlan, not a region
						// under the touch; an owned plan gets only the click sound.
						Game.playClickSound();
						if (selectedPlan.contains("weekly")) {
							if (!weeklyPurchased) {
								if (hasActivePlan(selectedPlan)) {
									Game.playInsufficientSound();
									if (!weeklyPurchased)
										PlatformService.showDialogWithButtons(11,
												"Subscription Already Active",
												"You already have " + IapManager.describeActiveSubscriptions()
														+ " active.",
												new String[] { "Ok" });
									return true;
								}
								startPurchase(productCatalog.get("weekly").skuId, "");
								GameAnalytics.sendEventWithParams(GameAnalytics.subscriptionPurchaseEvent,
										null,
										productCatalog.get("weekly").skuId, "weekly", source, "" + autoImpression);
							}
						} else if (selectedPlan.contains("annual") || selectedPlan.contains("yearly")) {
							if (!annualPurchased) {
								startPurchase(productCatalog.get("annual").skuId, "");
								GameAnalytics.sendEventWithParams(GameAnalytics.subscriptionPurchaseEvent,
										null, productCatalog.get("annual").skuId, "yearly", source, "" + autoImpression);
							}
						} else if (selectedPlan.contains("monthly")) {
							if (hasActivePlan(selectedPlan)) {
								Game.playInsufficientSound();
								if (!monthlyPurchased)
									PlatformService.showDialogWithButtons(11,
											"Subscription Already Active",
											"You already have " + IapManager.describeActiveSubscriptions() + " active.",
											new String[] { "Ok" });
								return true;
							}
							if (!monthlyPurchased) {
								startPurchase(productCatalog.get("monthly").skuId, "");
								GameAnalytics.sendEventWithParams(GameAnalytics.subscriptionPurchaseEvent,
										null,
										productCatalog.get("monthly").skuId, "monthly", source, "" + autoImpression);
							}
						} else if (selectedPlan.contains("quarter")) {
							if (hasActivePlan(selectedPlan)) {
								Game.playInsufficientSound();
								if (!quarterlyPurchased)
									PlatformService.showDialogWithButtons(11,
											"Subscription Already Active",
											"You already have " + IapManager.describeActiveSubscriptions() + " active.",
											new String[] { "Ok" });
								return true;
							}
							if (!quarterlyPurchased) {
								startPurchase(productCatalog.get("quarterly").skuId, "");
								GameAnalytics.sendEventWithParams(GameAnalytics.subscriptionPurchaseEvent,
										null,
										productCatalog.get("quarterly").skuId, "quarterly", source,
										"" + autoImpression);
							}
						}
					}
				}
			}
			// The back button is tested after the skeleton regions, so it dismisses even when a
			// region was also hit and no guard returned.
			if (backButton.containsPoint((int) x, (int) y)) {
				dismiss();
				PopupManager.focusNext();
				PopupManager.onChanged();
			}
			return true;
		} else if (data.state == State.MINIMIZED) {
			// The minimized spot reopens either when it is the selected item during a locked level
			// or when the touch lands on it. Both paths show the popup, notify PopupManager and
			// call purchaseSubscription with the spot animation.
			if (Game.levelLocked && SelectionManager.getSelected() != null
					&& SelectionManager.getSelected() == minimizedButton) {
				show();
				PopupManager.onChanged();
				purchaseSubscription("false", data.animation);
				return true;
			}
			if (minimizedButton != null && minimizedButton.containsPoint((int) x, (int) y)) {
				show();
				PopupManager.onChanged();
				purchaseSubscription("false", data.animation);
				return true;
			}
		}
		// Reached only when the popup is minimized and nothing was hit.
		return false;
	}

	@Override
	public Object onTouchResult(float x, float y) {
		// Reports what a touch would hit without acting on it: a region name string, the back
		// button actor, or "-999" when showing and nothing matched.
		if (data.state == State.SHOWING) {
			if (button != null && button.hits(x, y)) {
				if (data.displayType == PromoSpot.DisplayType.SUBSCRIPTION) {
					String flagName = button.hitTestName(x, y);
					if (flagName.contains("weekly"))
						return flagName;
					if (flagName.contains("annual") || flagName.contains("yearly"))
						return flagName;
					if (flagName.contains("monthly"))
						return flagName;
					if (flagName.contains("quarter"))
						return flagName;
					if (flagName.contains("closeBox")) {
						return flagName;
					}
					if (flagName.contains("pricebox")) {
						return flagName;
					}
				}
			}
			if (backButton.containsPointF(x, y))
				return backButton;
			else
				return "-999";
		} else if (data.state == State.MINIMIZED) {
			// The minimized button is moved to the spot position for the current PopupManager
			// state before the hit test, so it follows state changes.
			minimizedButton.visible = true;
			minimizedButton.setPosition((Float) data.spotX.get(PopupManager.getState()),
					(Float) data.spotY.get(PopupManager.getState()));
			if (minimizedButton != null && minimizedButton.containsPointF(x, y)) {
				return minimizedButton;
			}
		}
		return null;
	}

	@Override
	public void paint(PolygonSpriteBatch spriteBatch, boolean highlight) {
		// The parent paints first so the text is drawn on top.
		super.paint(spriteBatch, highlight);
		if (data.state == State.SHOWING) {
			// Recomputed every frame so prices from loadPrices appear once its thread has filled
			// the arrays.
			updatePriceText();
			// During a locked level, the selected item's toString is fed to onMessage, switching
			// the plan as the selection moves.
			if (Game.levelLocked && SelectionManager.getSelected() != null) {
				onMessage(SelectionManager.getSelected().toString());
			}
			if (!boxText.equals("")) {
				// Uses priceLabel's scale, or titleBone with the spot's freeStringYOffset when the
				// bone was not found.
				if (priceLabel != null)
					font.drawOnBoneScaled(spriteBatch, boxText, priceLabel, priceLabel.getScaleX());
				else
					font.drawOnBoneOffset(spriteBatch, boxText, titleBone, data.freeStringYOffset, titleBone.getScaleX());
			}
			backButton.renderDebug(spriteBatch);

		} else {
			// Spot coordinates are read through toString, so any stored number type parses.
			float x = Float.parseFloat(data.spotX.get(PopupManager.getState()).toString());
			float y = Float.parseFloat(data.spotY.get(PopupManager.getState()).toString());
			// The texture is only drawn for subscription spots during a locked level in
			// PopupManager state 9.
			if (Game.levelLocked && data.displayType == PromoSpot.DisplayType.SUBSCRIPTION
					&& PopupManager.getState() == 9) {
				if (minimizedButton.getPosX() < screenWidth / 2f) {
					// Left-half spots are drawn at 20% scale, centered on the spot, then shifted
					// by +21 in y. Example: a 200x100 texture at (100, 500) is drawn from (80,
					// 511).
					float scale = 0.2f;
					Bitmap2.drawWithOrigin(spriteBatch, texture, x - texture.getWidth() * scale / 2f, y - texture.getHeight() * scale / 2f + 21, 0, 0, 0f, scale, scale);
				} else {
					// Right-half spots are drawn full size, offset by -15 in x and -40 in y from
					// center. Example: a 200x100 texture at (900, 500) is drawn from (785, 410).
					Bitmap2.draw(spriteBatch, texture, x - texture.getWidth() / 2f - 15, y - texture.getHeight() / 2f - 40);
				}
			}
		}
	}

	@Override
	public void refreshSkin() {
		// Falls back to the spot's animation when the current state has no non-empty entry; after
		// an exception, the flag is set with the name read so far.
		String animationName = data.animation;
		try {
			int state = PopupManager.getState();
			if (data.spotAnimations.get(state) != null && state != -1
					&& !data.spotAnimations.get(state).equals(""))
				animationName = (String) data.spotAnimations.get(state);
			skeleton.setFlag(animationName, true);
		} catch (Exception e) {
			skeleton.setFlag(animationName, true);
		}
		// selectedPlan follows the skin so the price text matches it.
		setSelectedPlan(animationName);
	}

	@Override
	public void updatePriceText() {
		// Same lazy defaults as loadPrices, so either method may run first.
		if (prices == null)
			prices = new String[] { "BUY", "BUY", "BUY", "BUY" };
		if (priceDetails == null)
			priceDetails = new String[] { "", "", "", "" };
		// Substring matching means bi_weekly uses index 0 and bi_monthly uses index 1; a
		// selectedPlan matching none leaves priceText and boxText unchanged.
		if (selectedPlan.contains("weekly")) {
			// An owned plan always shows "ACTIVE" with no box text, whatever premium is.
			if (weeklyPurchased) {
				priceText = "ACTIVE";
				boxText = "";
			} else {
				if (!premium) {
					priceText = "BUY";
					boxText = "";
				} else {
					priceText = prices[0];
					boxText = priceDetails[0];
				}
			}
		} else if (selectedPlan.contains("monthly")) {
			if (monthlyPurchased) {
				priceText = "ACTIVE";
				boxText = "";
			} else {
				if (!premium) {
					priceText = "BUY";
					boxText = "";
				} else {
					priceText = prices[1];
					boxText = priceDetails[1];
				}
			}
		} else if (selectedPlan.contains("quarter")) {
			if (quarterlyPurchased) {
				priceText = "ACTIVE";
				boxText = "";
			} else {
				if (!premium) {
					priceText = "BUY";
					boxText = "";
				} else {
					priceText = prices[2];
					boxText = priceDetails[2];
				}
			}
		} else if (selectedPlan.contains("annual") || selectedPlan.contains("yearly")) {
			if (annualPurchased) {
				priceText = "ACTIVE";
				boxText = "";
			} else {
				if (!premium) {
					priceText = "BUY";
					boxText = "";
				} else {
					priceText = prices[3];
					boxText = priceDetails[3];
				}
			}
		}
	}

	@Override
	public void show() {

		// elapsed and animTime both start at the spot's scale value.
		elapsed = animTime = data.getScale();
		data.state = State.SHOWING;
		// The impression is only sent when a current canvas exists, tagged with that canvas's
		// priority as the screen.
		if (GameManager.currentCanvas != null)
			GameAnalytics.sendEventWithParams(GameAnalytics.subscriptionImpressionEvent, null, null, null, screenName(GameManager.currentCanvas.getPriority()), "" + autoImpression);
		if (data.animation != null) {
			// With an applicable offer, the skeleton's current animation decides the plan; during
			// a locked level, onMessage switches only if data.animation names a plan not already
			// shown.
			if (isOfferApplicable()) {
				setSelectedPlan(skeleton.animationName);
			} else {
				if (Game.levelLocked)
					onMessage(data.animation);
				else {
					skeleton.setFlag(data.animation, true);
					setSelectedPlan(data.animation);
				}
			}
		} else {
			// Without a spot animation, the plan follows whatever the skeleton already shows.
			setSelectedPlan(skeleton.animationName);
		}
	}
}
