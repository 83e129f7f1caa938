/*
 * Keeps the game's store catalog in static maps and routes purchases through it. initStore must
 * run first: it fills items with StoreItem entries keyed by integer id, loads each one's owned
 * level from Settings2 under STORE_ITEM_<id>, fills the two SKU maps and registers the combo
 * packs, then sets initialized. Coin purchases go purchaseItem, purchaseLocal, grantItem,
 * applyGrantedItem, while billing items go through unlockIapItem and come back via
 * onPurchaseSuccess or onPurchaseRestored. applyItemState and applyAllItems replay saved levels
 * into GameConfig and Rider at load time, and the getters turn levels into the numeric states and
 * price text the store screens show.
 */
package store;

import app.core.GameAnalytics;
import app.core.IapManager;
import app.core.KeyValueStore;
import app.core.Log2;
import app.core.PlatformService;
import app.core.Settings2;
import app.core.StoreConfig;
import app.game.Game;
import app.game.GameConfig;
import app.game.GameScreen;
import app.game.MenuView;
import app.game.Rider;
import app.game.Wallet;
import app.iap2.IapPurchase;
import app.scene.AnimatedScene;
import app.scene.PurchasePopup;
import app.util.Utility;
import game.GameManager;

/**
 * Responsible for managing items in the game
 */

public abstract class StoreManager {

	/**
	 * Scene to notify when a billing purchase finishes. unlockIapItem overwrites it on each call,
	 * and while it is non-null onPurchaseSuccess calls onStateEntered(1) on it instead of granting
	 * by product id. Nothing in this class sets it back to null.
	 */
	public static AnimatedScene pendingCallback;

	/**
	 * Catalog keyed by Integer item id with StoreItem values; applyAllItems casts every key to
	 * Integer, so only integer keys may go in.
	 */
	public static KeyValueStore items = new KeyValueStore();
	/**
	 * SKU string to item id, read by onPurchaseSuccess; an SKU missing here resolves to id 0
	 * there.
	 */
	public static KeyValueStore productIds = new KeyValueStore();
	/**
	 * Item id to SKU string, used as the key for store price text in getPriceText and for the
	 * '@'-separated product record read by getItemDescription.
	 */
	public static KeyValueStore productNames = new KeyValueStore();

	/**
	 * Number of catalog keys, refreshed by applyAllItems.
	 */
	public static int itemCount;

	/**
	 * Label tables for small state codes; the getters in this class return plain ints and do not
	 * read these arrays.
	 */
	public static final String[] purchaseStateNames = {
		"CAN_BUY",
		"INSUFFICIENT_FUNDS",
		"PURCHASED"
	};
	public static final String[] itemTypeNames = {
		"ONE_TIME",
		"CONSUMABLE",
		"UPGRADABLE"
	};
	public static final String[] equipStateNames = {
		"NON_EQUIPPABLE",
		"EQUIPPED",
		"READY_TO_EQUIP"
	};

	/**
	 * Adds reward to the wallet balance; onPurchaseSuccess uses it to pay out 1000 for the quick
	 * pack SKU.
	 */
	public static void refreshItem(int reward) {
		Wallet.earn(reward);
	}

	/**
	 * Raises the in-memory count by one, capped at maxCount, without writing Settings2, so the
	 * change is lost on the next initStore unless something else saves it; unknown ids are
	 * ignored.
	 */
	public static void addItemCount(int itemId) {
		StoreItem item = getItem(itemId);
		if (item != null) {
			item.incrementCountSilently();
		}
	}

	/**
	 * Lowers the count by one, floored at -1, and saves it; unknown ids and permanent items are
	 * left alone.
	 */
	public static void consumeItem(int itemId) {
		StoreItem item = getItem(itemId);
		if (item != null) {
			item.decrementCount();
		}
	}

	/**
	 * Blocks the calling thread, polling once a second, until initStore has finished, so it must
	 * not run on the thread that is about to call initStore. It then checks integer keys from 0 up
	 * to the number of catalog entries: a required item whose saved STORE_ITEM_ value is below 0
	 * makes it return false. A saved value that fails to parse, or any other exception, also
	 * yields false.
	 */
	public static boolean hasAllPurchasesRestored() {
		try {
			while (!initialized) {
				Utility.sleepQuietly(1000);
			}

			for (int i = 0; i < items.keysArray().length; i++) {
				if (items.get(i) != null) {
					if (((StoreItem) items.get(i)).required && Integer.parseInt(Settings2.getStringOr("STORE_ITEM_" + ((StoreItem) items.get(i)).id, "-1")) < 0) {
						return false;
					}
				}
			}

			return true;
		} catch (Exception exception) {
			exception.printStackTrace();
			return false;
		}
	}

	/**
	 * Replays a saved level into game settings at load time; level is a StoreItem count, where -1
	 * means not owned. Toggle items use index level+1: 0 switches the feature off, 1 switches it
	 * on, and higher indexes change nothing. Tiered items read their tables at level+1, so an
	 * unowned item picks entry 0 and item 5 at count 2 picks slopeAngles[3]. There are no skin
	 * cases and no case for 25; initStore sets that item's multiplier directly.
	 */
	public static void applyItemState(int itemId, int level) {
		switch (itemId) {
			case 11: {
				int index = level + 1;
				if (index == 0) {
					GameConfig.stuntCrasherEnabled = false;
				} else if (index == 1) {
					GameConfig.stuntCrasherEnabled = true;
				}

				break;
			}
			case 21: {
				int index = level + 1;
				if (index == 0) {
					GameConfig.doubleMedalMode = 1;
				} else if (index == 1) {
					GameConfig.doubleMedalMode = 2;
				}

				break;
			}
			case 26: {
				int index = level + 1;
				if (index == 0) {
					GameConfig.movingJumpButtonEnabled = false;
				} else if (index == 1) {
					GameConfig.movingJumpButtonEnabled = true;
				}

				break;
			}
			case 30: {
				int index = level + 1;
				if (index == 0) {
					GameConfig.forgivingCrashes = false;
				} else if (index == 1) {
					GameConfig.forgivingCrashes = true;
				}

				break;
			}
			case 23:
				Rider.currentSkinSpeed = GameConfig.stuntScores[level + 1];
				break;
			case 24: {
				int index = level + 1;
				if (index == 0) {
					GameConfig.scoreMultiplier = 1;
				} else if (index == 1) {
					GameConfig.scoreMultiplier = 2;
				}

				break;
			}
			case 5:
				Rider.nitroLimit = GameConfig.slopeAngles[level + 1];
				break;
			case 6:
				Rider.accelerationBonus = GameConfig.accelerationBonuses[level + 1];
				break;
			case 7:
				Rider.nitroSpeed = GameConfig.railingHeights[level + 1];
				break;
			case 8:
				GameConfig.gravityScale = GameConfig.stuntDurations[level + 1];
				break;
			case 9:
				GameConfig.friction = GameConfig.frictionByStage[level + 1];
				GameConfig.airResistance = GameConfig.airResistanceByStage[level + 1];
				break;
			case 16:
				GameConfig.bestScore = GameConfig.laneOffsets[level + 1];
				break;
			case 17:
			case 18:
			case 19:
				// Items 17 to 19 ignore level and reload the running total that applyGrantedItem
				// saves under FREEZE_COUNT.
				GameConfig.score = Integer.parseInt(Settings2.getStringOr("FREEZE_COUNT", "0"));
				break;
			default:
				return;
		}

	}

	/**
	 * Requires a registered id, since the result of getItem is dereferenced directly; its saved
	 * count goes straight to applyItemState.
	 */
	public static void applyItemCount(int itemId) {
		applyItemState(itemId, getItem(itemId).getCount());
	}

	/**
	 * Stores the key count in itemCount and replays each item's saved level, then sets the rider
	 * skin from Game.getCurrentSkin(), since applyItemState has no skin cases.
	 */
	public static void applyAllItems() {
		Object[] keys = items.keysArray();
		Integer[] keyss = new Integer[itemCount = keys.length];

		for (int i = 0; i < itemCount; i++) {
			keyss[i] = (Integer) keys[i];
			applyItemCount(keyss[i]);
		}

		Rider.setCurrentSkin(Game.getCurrentSkin());
	}

	/**
	 * Drops zeros after the first '.', and the '.' itself when nothing follows it: for '60.00'
	 * posSep is 2, the loop stops at pos 2 and the result is '60'; '1.50' stops at the '5' and
	 * gives '1.5'.
	 */
	public static String trimTrailingZeros(String str) {
		String sep = ".";
		int posSep = str.indexOf(sep);
		int pos;

		for (pos = str.length() - 1; (pos > posSep) && (str.charAt(pos) == '0'); pos--)
			;

		return str.substring(0, (pos == posSep) ? pos : pos + 1);
	}

	/**
	 * Builds display price text from an '@'-separated product record, reading field 3 as the price
	 * and field 4 as the currency code. When the price's second character is a space, its first
	 * two characters are cut; then trailing zeros are trimmed and the currency is appended unless
	 * the text holds a no-break space (U+00A0). Example: 'a@b@c@$ 1.50@USD' gives '1.50', then
	 * '1.5', then ' 1.5 USD'. A record with fewer than five fields or a price shorter than two
	 * characters throws.
	 */
	public static String formatPrice(String s1) {
		String[] s2 = s1.split("@");
		String price = s2[3];
		String currency = s2[4];
		String s9;

		String firstLetter = String.valueOf(price.charAt(1));
		if (firstLetter.equals(" "))
			s9 = price.substring(2, price.length());
		else
			s9 = price;

		String s10 = trimTrailingZeros(s9);
		if (!s10.contains("\u00a0")) {
			s10 += " " + currency;
		}

		// Both branches return the text with one leading space.
		if (currency.equals(" ")) {
			return " " + s10;
		} else {
			return " " + s10;
		}
	}

	/**
	 * Returns 0 for a disabled item and for any item with a level still to buy; only the
	 * six-argument constructor sets enabled, so items built otherwise count as disabled. A fully
	 * owned item returns 1 when Game reports it equipped as a skin and 2 otherwise. Unknown ids
	 * throw.
	 */
	public static int getPurchaseState(int itemId) {
		if (!((StoreItem) items.get(itemId)).enabled) {
			return 0;
		}

		if (getItemOwnership(itemId) == -1) {
			if (Game.isSkinEquipped(itemId)) {
				return 1;
			} else {
				return 2;
			}
		} else {
			return 0;
		}
	}

	/**
	 * Returns null for an id that is not in the catalog; callers that dereference the result
	 * directly require a registered id.
	 */
	public static StoreItem getItem(int itemId) {
		return (StoreItem) items.get(itemId);
	}

	/**
	 * Billing items show the store's text for their SKU; items 206 and 214 have fixed labels; any
	 * other item shows its next-level coin price, which reads '-1' once every level is owned.
	 */
	public static String getPriceText(int itemId) {
		StoreItem item = (StoreItem) items.get(itemId);

		if (StoreItem.isIapItem(item)) {
			return StoreConfig.getStoreString((String) productNames.get(itemId));
		} else {
			if (itemId == 206) {
				return "Free";
			} else if (itemId == 214) {
				return " ";
			} else {
				return "" + item.getNextValue();
			}
		}
	}

	/**
	 * Saved level: -1 when not owned, at most maxCount.
	 */
	public static int getOwnedCount(int itemId) {
		return getItem(itemId).getCount();
	}

	/**
	 * Looks up the item's SKU, reads the stored product record under that key and returns its
	 * third '@' field, the same record layout formatPrice reads; returns an empty string when
	 * nothing is stored.
	 */
	public static String getItemDescription(int itemId) {
		String s1 = ((String) productNames.get(itemId));
		String description = Settings2.getStringOr(s1, null);

		if (description == null) {
			return "";
		}

		return description.split("@")[2];
	}

	/**
	 * Maps getItemOwnership to equip codes: fully owned (-1) gives 2, unaffordable (-2) gives 1,
	 * affordable (1) gives 0.
	 */
	public static int getEquipState(int itemId) {
		int e = getItemOwnership(itemId);

		if (e == -2) {
			return 1;
		} else if (e == -1) {
			return 2;
		} else {
			return 0;
		}
	}

	/**
	 * Permanent items give 1, single-level items 0 and multi-level items 2; permanent is checked
	 * first, so a permanent single-level item gives 1.
	 */
	public static int getDisplayState(int itemId) {
		StoreItem item = (StoreItem) items.get(itemId);

		if (item.permanent) {
			return 1;
		} else {
			if (item.getMaxCount() == 1) {
				return 0;
			} else {
				return 2;
			}
		}
	}

	/**
	 * Rebuilds the whole catalog and must finish before the other methods are used; initialized
	 * stays false until the end so hasAllPurchasesRestored keeps waiting. Each StoreItem
	 * constructor reloads its count from Settings2, so running this again picks up the saved
	 * levels anew.
	 */
	public static void initStore(boolean isRestore) {
		initialized = false;
		boolean premiumUnlocked = Game.fastPlayEnabled;

		// With fast play on, items 11 and 24 cost maxCoins, 25 costs twice maxCoins plus 1200, and
		// 30 and 213 cost twice maxCoins, all as coin items. Otherwise those five use the
		// four-argument constructor and go to billing, and items 56 to 65 are also added.
		if (premiumUnlocked) {
			items.put(33, new StoreItem(33, false, false, true, true, GameConfig.maxCoins * 2));
			items.put(3, new StoreItem(3, false, false, true, true, GameConfig.maxCoins * 2));
			items.put(34, new StoreItem(34, false, false, true, true, GameConfig.maxCoins * 2));
			// A single cost of 0 is replaced by twice maxCoins in the constructor, so 35 to 37 end
			// up priced like 33, 3 and 34.
			items.put(35, new StoreItem(35, false, false, true, true, 0));
			items.put(36, new StoreItem(36, false, false, true, true, 0));
			items.put(37, new StoreItem(37, false, false, true, true, 0));
			items.put(11, new StoreItem(11, false, GameConfig.maxCoins));
			items.put(24, new StoreItem(24, false, GameConfig.maxCoins));
			items.put(25, new StoreItem(25, false, GameConfig.maxCoins * 2 + 1200));
			items.put(213, new StoreItem(213, false, GameConfig.maxCoins * 2));
			items.put(30, new StoreItem(30, false, GameConfig.maxCoins * 2));
		} else {
			items.put(33, new StoreItem(33, false, true, true, true, 0));
			items.put(3, new StoreItem(3, false, true, true, true, 0));
			items.put(34, new StoreItem(34, false, true, true, true, 0));
			items.put(35, new StoreItem(35, false, true, true, true, 0));
			items.put(36, new StoreItem(36, false, true, true, true, 0));
			items.put(37, new StoreItem(37, false, true, true, true, 0));
			items.put(11, new StoreItem(11, false, true, 0));
			items.put(24, new StoreItem(24, false, true, 0));
			items.put(25, new StoreItem(25, false, true, 0));
			items.put(213, new StoreItem(213, false, true, 0));
			items.put(30, new StoreItem(30, false, true, 0));
			items.put(56, new StoreItem(56, false, true, true, false, 0));
			items.put(57, new StoreItem(57, false, true, true, false, 0));
			items.put(58, new StoreItem(58, false, true, true, false, 0));
			items.put(59, new StoreItem(59, false, true, true, false, 0));
			items.put(60, new StoreItem(60, false, true, true, false, 0));
			items.put(61, new StoreItem(61, false, true, true, false, 0));
			items.put(62, new StoreItem(62, false, true, true, false, 0));
			items.put(63, new StoreItem(63, false, true, true, false, 0));
			items.put(64, new StoreItem(64, false, true, true, false, 0));
			items.put(65, new StoreItem(65, false, true, true, false, 0));

		}

		// Skins present in both modes; each has one level and is enabled and required, so
		// hasAllPurchasesRestored looks at their saved counts.
		items.put(38, new StoreItem(38, false, true, true, true, 0));
		items.put(39, new StoreItem(39, false, true, true, true, 0));
		items.put(41, new StoreItem(41, false, true, true, true, 0));
		items.put(42, new StoreItem(42, false, true, true, true, 0));
		items.put(43, new StoreItem(43, false, true, true, true, 0));
		items.put(44, new StoreItem(44, false, true, true, true, 0));
		items.put(45, new StoreItem(45, false, true, true, true, 0));
		items.put(46, new StoreItem(46, false, true, true, true, 0));
		items.put(47, new StoreItem(47, false, true, true, true, 0));
		items.put(48, new StoreItem(48, false, true, true, true, 0));
		items.put(49, new StoreItem(49, false, true, true, true, 0));

		// Item 0 is the starting skin; purchaseLocal never charges for id 0.
		items.put(0, new StoreItem(0, false, false, true, true, 0));

		items.put(1, new StoreItem(1, false, true, true, true, 0));
		items.put(2, new StoreItem(2, false, true, true, true, 0));

		items.put(50, new StoreItem(50, false, true, true, true, 0));
		items.put(51, new StoreItem(51, false, true, true, true, 0));
		items.put(52, new StoreItem(52, false, true, true, true, 0));
		items.put(53, new StoreItem(53, false, true, true, true, 0));
		items.put(54, new StoreItem(54, false, true, true, true, 0));
		items.put(55, new StoreItem(55, false, true, true, true, 0));

		// Costs list one price per level, so maxCount is the list length: item 5 has five levels,
		// and at count 1 its next price is 750 times priceMultiplier.
		items.put(4, new StoreItem(4, true, GameConfig.maxSpeed));
		items.put(5, new StoreItem(5, false, 200, 450, 750, 1100, 1500));
		items.put(6, new StoreItem(6, false, 200, 450, 750, 1100, 1500));
		items.put(7, new StoreItem(7, false, 300, 500, 800, 1200, 1600));
		items.put(8, new StoreItem(8, false, 300, 500, 800, 1200, 1600));
		items.put(9, new StoreItem(9, false, 300, 500, 800, 1200, 1600));
		items.put(16, new StoreItem(16, false, 450, 850, 1200, 1450, 1800));
		items.put(23, new StoreItem(23, false, 800, 1500));

		// Items 17 to 19 are permanent, so buying them never changes their count and they stay
		// buyable; applyGrantedItem adds 1, 2 or 5 to the FREEZE_COUNT total each time.
		items.put(17, new StoreItem(17, true, 100));
		items.put(18, new StoreItem(18, true, 175));
		items.put(19, new StoreItem(19, true, 400));
		items.put(26, new StoreItem(26, false, 1500));
		items.put(21, new StoreItem(21, false, true, 0));
		items.put(201, new StoreItem(201, false, true, 0));

		// Placed right after item 201 is created, so the increment lands on the new entry and is
		// saved as its STORE_ITEM_201 value.
		if (Game.rewardEnabled && isRestore) {
			((StoreItem) items.get(201)).incrementCount();
		}

		// Permanent billing items: their counts never change, so each purchase is handled in the
		// success callback rather than by a saved level.
		items.put(202, new StoreItem(202, true, true, 0));
		items.put(203, new StoreItem(203, true, true, 0));
		items.put(204, new StoreItem(204, true, true, 0));
		items.put(205, new StoreItem(205, true, true, 0));
		items.put(210, new StoreItem(210, true, true, 0));
		items.put(211, new StoreItem(211, true, true, 0));
		items.put(212, new StoreItem(212, true, true, 0));
		items.put(215, new StoreItem(215, true, true, 0));
		items.put(207, new StoreItem(207, true, true, 0));
		items.put(208, new StoreItem(208, true, true, 0));
		items.put(209, new StoreItem(209, true, true, 0));

		// 206 and 214 are permanent coin items; getPriceText shows fixed labels for them instead
		// of a price.
		items.put(206, new StoreItem(206, true, false, 0));

		items.put(214, new StoreItem(214, true, false, 0));
		items.put(40, new StoreItem(40, false, true, 0));

		// SKU to id, read when a billing result arrives; the literals here match the ones
		// unlockIapItem sends.
		productIds.put("combo_pack_1_firetv", 207);
		productIds.put("combo_pack_2_firetv", 208);
		productIds.put("combo_pack_3_firetv", 209);
		productIds.put("medal_pack_1_firetv", 202);
		productIds.put("medal_pack_2_firetv", 203);
		productIds.put("medal_pack_3_firetv", 204);
		productIds.put("medal_pack_4_firetv", 205);
		productIds.put("medal_pack_5_firetv", 210);
		productIds.put("medal_pack_6_firetv", 211);
		productIds.put("medal_pack_7_firetv", 212);
		productIds.put(IapManager.quickPackSku, 215);
		productIds.put("skin_3_firetv", 33);
		productIds.put("skin_5_firetv", 34);
		productIds.put("double_medal_firetv", 21);
		productIds.put("score_multiplier_firetv", 24);
		productIds.put("stunt_crasher_firetv", 11);
		productIds.put("mega_sale_firetv", 25);
		productIds.put("skin_4_firetv", 3);
		productIds.put("spider_bike_se", 1);
		productIds.put("space_bike_se", 2);
		productIds.put("skin_6_firetv", 35);
		productIds.put("skin_7_firetv", 36);
		productIds.put("skin_8_firetv", 37);
		productIds.put("safe_landing_firetv", 30);
		productIds.put("unlock_world_firetv", 213);
		productIds.put("bike1_se", 38);
		productIds.put("bike2_se", 39);
		productIds.put("bike3_se", 41);
		productIds.put("bike4_se", 42);
		productIds.put("bike5_se", 43);
		productIds.put("bike6_se", 44);
		productIds.put("bike7_se", 45);
		productIds.put("bike_halloween", 46);
		productIds.put("cruiser_se", 47);
		productIds.put("cybergirl_se", 48);
		productIds.put("soldier_se", 49);
		productIds.put("bolt_se", 56);
		productIds.put("bull350_se", 57);
		productIds.put("wheeler500_se", 58);
		productIds.put("taz_se", 59);
		productIds.put("sharkyfx_se", 60);
		productIds.put("crociter150_se", 61);
		productIds.put("thrasher_se", 62);
		productIds.put("dustdevil_se", 63);
		productIds.put("derbie_se", 64);
		productIds.put("superspider_se", 65);
		productIds.put("santa_se", 50);
		productIds.put("rudolp_se", 51);
		productIds.put("catgirl_se", 52);
		productIds.put("lightning_se", 53);
		productIds.put("funbot_se", 54);
		productIds.put("droid_se", 55);
		productIds.put("remove_se_ads", 201);
		productIds.put(IapManager.fullGameSku, 40);

		// Reverse map used for price text and descriptions; an id missing here passes null to
		// StoreConfig.getStoreString and Settings2.getStringOr.
		productNames.put(207, "combo_pack_1_firetv");
		productNames.put(208, "combo_pack_2_firetv");
		productNames.put(209, "combo_pack_3_firetv");
		productNames.put(202, "medal_pack_1_firetv");
		productNames.put(203, "medal_pack_2_firetv");
		productNames.put(204, "medal_pack_3_firetv");
		productNames.put(205, "medal_pack_4_firetv");
		productNames.put(210, "medal_pack_5_firetv");
		productNames.put(211, "medal_pack_6_firetv");
		productNames.put(212, "medal_pack_7_firetv");
		productNames.put(215, IapManager.quickPackSku);
		productNames.put(33, "skin_3_firetv");
		productNames.put(34, "skin_5_firetv");
		productNames.put(21, "double_medal_firetv");
		productNames.put(24, "score_multiplier_firetv");
		productNames.put(11, "stunt_crasher_firetv");
		productNames.put(25, "mega_sale_firetv");
		productNames.put(3, "skin_4_firetv");
		productNames.put(1, "spider_bike_se");
		productNames.put(2, "space_bike_se");
		productNames.put(35, "skin_6_firetv");
		productNames.put(36, "skin_7_firetv");
		productNames.put(37, "skin_8_firetv");
		productNames.put(30, "safe_landing_firetv");
		productNames.put(38, "bike1_se");
		productNames.put(39, "bike2_se");
		productNames.put(41, "bike3_se");
		productNames.put(42, "bike4_se");
		productNames.put(43, "bike5_se");
		productNames.put(44, "bike6_se");
		productNames.put(45, "bike7_se");
		productNames.put(46, "bike_halloween");
		productNames.put(47, "cruiser_se");
		productNames.put(48, "cybergirl_se");
		productNames.put(49, "soldier_se");
		productNames.put(56, "bolt_se");
		productNames.put(57, "bull350_se");
		productNames.put(58, "wheeler500_se");
		productNames.put(59, "taz_se");
		productNames.put(60, "sharkyfx_se");
		productNames.put(61, "crociter150_se");
		productNames.put(62, "thrasher_se");
		productNames.put(63, "dustdevil_se");
		productNames.put(64, "derbie_se");
		productNames.put(65, "superspider_se");
		productNames.put(50, "santa_se");
		productNames.put(51, "rudolp_se");
		productNames.put(52, "catgirl_se");
		productNames.put(53, "lightning_se");
		productNames.put(54, "funbot_se");
		productNames.put(55, "droid_se");
		productNames.put(213, "unlock_world_firetv");
		productNames.put(201, "remove_se_ads");
		productNames.put(40, IapManager.fullGameSku);

		// Saved count 0 on item 25 means its single level was bought, so the half-price multiplier
		// is restored on load.
		if (getOwnedCount(25) == 0) {
			StoreItem.priceMultiplier = 0.5F;
		}

		formatPrice("Fruit Pack Small (Stunt Extreme)@fruit_pack_1@desc@\u20b9\u00a060.00@INR");

		// Maps the combo billing items 207 to 209 to their price and contents arrays.
		ComboPacks.registerComboPacks();

		// With rewards on, item 40 is counted as owned and skin 0 is bought through the normal
		// coin path: no charge for id 0, and with no listener it is granted only when ownership is
		// 1. Its cost table is set to {0} only after that purchase, so the affordability check
		// used the old price; ads are then removed and premium marked active.
		if (Game.rewardEnabled) {
			StoreManager.getItem(40).incrementCount();
			StoreManager.purchaseItem(0, null);
			StoreItem.setLevelCosts(StoreManager.getItem(0), new int[]{0});
			IapManager.removeAds();
			Game.premiumActive = true;
		}

		// Set last so callers polling in hasAllPurchasesRestored proceed only once maps and counts
		// are filled.
		initialized = true;
	}

	public static boolean isItemLocked(int itemId) {
		return false;
	}

	/**
	 * Returns -1 when every level is owned, -2 when the wallet cannot cover the next price, and 1
	 * when it can; unknown ids throw.
	 */
	public static int getItemOwnership(int itemId) {
		int nextValue = ( (StoreItem) items.get(itemId) )
				.getNextValue();

		if (nextValue < 0) {
			return -1;
		}

		if (!Wallet.canAfford(nextValue)) {
			return -2;
		}

		return 1;
	}

	/**
	 * Billing success callback. The SKU resolves to an item id through productIds, 0 when unknown.
	 * A pending scene gets state 1 and ads are removed; otherwise the full-game SKU opens a popup
	 * for item 40 and flags the award, the quick-pack SKU adds 1000 coins and logs a currency
	 * source, and any other SKU is handed to PurchasePopup.purchaseItem with its id. All SKUs but
	 * remove_se_ads are then fulfilled.
	 */
	public static void onPurchaseSuccess(String productId, IapPurchase purchase, boolean isRestore) {
		int id;
		if (productIds.containsKey(productId)) {
			id = (Integer) productIds.get(productId);
		} else {
			id = 0;
		}

		Log2.printRaw("IAP productId " + productId + " " + id);

		if (pendingCallback != null) {
			pendingCallback.onStateEntered(1);
			IapManager.removeAds();
		} else {
			if (pendingCallback == null && productId == IapManager.fullGameSku) {
				pendingCallback = PurchasePopup.create(40, null);
				pendingCallback.onStateEntered(1);

				// The extension flag is written only off desktop here; onPurchaseRestored writes
				// it on all platforms.
				if (!PlatformService.isDesktop()) {
					Utility.putExtensionString("fullGamePurchased", "true");
				}

				MenuView.isFullGameAlreadyAwarded = true;
			} else if(productId.equalsIgnoreCase(IapManager.quickPackSku)) {
				refreshItem(1000);

				GameAnalytics.sendCurrencySourceEvent("iap_"+ IapManager.quickPackSku, 1000);
			} else {
				PurchasePopup.purchaseItem(id,false);
			}
		}

		Log2.printRaw("Success for " + productId);

		if(!productId.equalsIgnoreCase("remove_se_ads"))
			app.iap2.IapManager.fulfillPurchase(purchase);

		// Clears the sound flag that unlockIapItem sets for item 40, and removes ads after each
		// successful purchase.
		GameManager.soundOn = false;
		IapManager.removeAds();
	}

	/**
	 * Restore callback: a full-game restore with no pending scene shows the item-40 popup and
	 * flags the award. Other SKUs are only fulfilled, except remove_se_ads and null purchases.
	 * Each restored SKU sets premiumActive and clears the sound flag.
	 */
	public static void onPurchaseRestored(String skuId, IapPurchase purchase, boolean isRestore, boolean val) {
		if (pendingCallback == null && skuId == IapManager.fullGameSku) {
			pendingCallback = PurchasePopup.create(40, null);
			pendingCallback.onStateEntered(1);

			Utility.putExtensionString("fullGamePurchased", "true");
			MenuView.isFullGameAlreadyAwarded = true;
		}

		if(!skuId.equalsIgnoreCase("remove_se_ads") && purchase != null) {
			app.iap2.IapManager.fulfillPurchase(purchase);
		}

		Game.premiumActive = true;
		GameManager.soundOn = false;
	}

	/**
	 * Billing items go to unlockIapItem, coin items to purchaseLocal; the id must be registered or
	 * isIapItem dereferences null.
	 */
	public static void purchaseItem(int itemId, AnimatedScene listener) {
		if (StoreItem.isIapItem((StoreItem) items.get(itemId))) {
			unlockIapItem(itemId, listener);
		} else {
			purchaseLocal(itemId, listener);
		}
	}

	/**
	 * Coin purchase. When ownership is 1 and the id is not 0, the next price is spent and logged.
	 * With a listener, the listener gets the ownership code (1, -1 or -2) and granting is left to
	 * it; without one, only ownership 1 grants. Example with fast play off and multiplier 1: item
	 * 6 at count 0 costs 450; with enough coins 450 is spent, and grantItem(6, 1) raises the count
	 * to 1 and sets accelerationBonus from entry 2.
	 */
	public static void purchaseLocal(int itemId, AnimatedScene listener) {
		Log2.printRaw("Purchasing  item id = " + itemId);
		int ownership = getItemOwnership(itemId);
		StoreItem item = (StoreItem) items.get(itemId);

		if (ownership == 1 && itemId != 0) {
			// The wallet is charged here in both the listener and no-listener paths.
			Wallet.spend(item.getNextValue());

			GameAnalytics.sendCurrencySinkEvent("storeItem_" + itemId, item.getNextValue());
		}

		if (listener != null) {
			listener.onStateEntered(ownership);
		} else {
			if (ownership == -2 || ownership == -1) {
				return;
			}

			grantItem(itemId, item.getCount() + 1);
		}
	}

	/**
	 * Starts a billing purchase: pendingCallback is replaced by listener before the switch, even
	 * for an id with no case, then the item's SKU and permanent flag go to IapManager.purchaseSku.
	 * The SKU literals must match productIds so onPurchaseSuccess maps the result back to the same
	 * id.
	 */
	public static void unlockIapItem(int itemId, AnimatedScene listener) {
		pendingCallback = listener;
		switch (itemId) {
			case 1:
				IapManager.purchaseSku("spider_bike_se", "", getItem(itemId).permanent);
				break;
			case 2:
				IapManager.purchaseSku("space_bike_se", "", getItem(itemId).permanent);
				break;
			case 3:
				IapManager.purchaseSku("skin_4_firetv", "", getItem(itemId).permanent);
				break;
			case 11:
				IapManager.purchaseSku("stunt_crasher_firetv", "", getItem(itemId).permanent);
				break;
			case 21:
				IapManager.purchaseSku("double_medal_firetv", "", getItem(itemId).permanent);
				break;
			case 30:
				IapManager.purchaseSku("safe_landing_firetv", "", getItem(itemId).permanent);
				break;
			case 215:
				IapManager.purchaseSku(IapManager.quickPackSku, "", getItem(itemId).permanent);
				break;
			case 333:
				IapManager.purchaseSku(IapManager.offerSku, "", getItem(itemId).permanent);
				break;
			case 24:
				IapManager.purchaseSku("score_multiplier_firetv", "", getItem(itemId).permanent);
				break;
			case 25:
				IapManager.purchaseSku("mega_sale_firetv", "", getItem(itemId).permanent);
				break;
			case 33:
				IapManager.purchaseSku("skin_3_firetv", "", getItem(itemId).permanent);
				break;
			case 34:
				IapManager.purchaseSku("skin_5_firetv", "", getItem(itemId).permanent);
				break;
			case 35:
				IapManager.purchaseSku("skin_6_firetv", "", getItem(itemId).permanent);
				break;
			case 36:
				IapManager.purchaseSku("skin_7_firetv", "", getItem(itemId).permanent);
				break;
			case 37:
				IapManager.purchaseSku("skin_8_firetv", "", getItem(itemId).permanent);
				break;
			case 38:
				IapManager.purchaseSku("bike1_se", "", getItem(itemId).permanent);
				break;
			case 39:
				IapManager.purchaseSku("bike2_se", "", getItem(itemId).permanent);
				break;
			// Only the full-game purchase sets soundOn; both billing callbacks clear it.
			case 40:
				GameManager.soundOn = true;
				IapManager.purchaseSku(IapManager.fullGameSku, "", getItem(itemId).permanent);
				break;
			case 41:
				IapManager.purchaseSku("bike3_se", "", getItem(itemId).permanent);
				break;
			case 42:
				IapManager.purchaseSku("bike4_se", "", getItem(itemId).permanent);
				break;
			case 43:
				IapManager.purchaseSku("bike5_se", "", getItem(itemId).permanent);
				break;
			case 44:
				IapManager.purchaseSku("bike6_se", "", getItem(itemId).permanent);
				break;
			case 45:
				IapManager.purchaseSku("bike7_se", "", getItem(itemId).permanent);
				break;
			case 46:
				IapManager.purchaseSku("bike_halloween", "", getItem(itemId).permanent);
				break;
			case 47:
				IapManager.purchaseSku("cruiser_se", "", getItem(itemId).permanent);
				break;
			case 48:
				IapManager.purchaseSku("cybergirl_se", "", getItem(itemId).permanent);
				break;
			case 49:
				IapManager.purchaseSku("soldier_se", "", getItem(itemId).permanent);
				break;
			case 50:
				IapManager.purchaseSku("santa_se", "", getItem(itemId).permanent);
				break;
			case 51:
				IapManager.purchaseSku("rudolp_se", "", getItem(itemId).permanent);
				break;
			case 52:
				IapManager.purchaseSku("catgirl_se", "", getItem(itemId).permanent);
				break;
			case 53:
				IapManager.purchaseSku("lightning_se", "", getItem(itemId).permanent);
				break;
			case 54:
				IapManager.purchaseSku("funbot_se", "", getItem(itemId).permanent);
				break;
			case 55:
				IapManager.purchaseSku("droid_se", "", getItem(itemId).permanent);
				break;
			case 56:
				IapManager.purchaseSku("bolt_se", "", getItem(itemId).permanent);
				break;
			case 57:
				IapManager.purchaseSku("bull350_se", "", getItem(itemId).permanent);
				break;
			case 58:
				IapManager.purchaseSku("wheeler500_se", "", getItem(itemId).permanent);
				break;
			case 59:
				IapManager.purchaseSku("taz_se", "", getItem(itemId).permanent);
				break;
			case 60:
				IapManager.purchaseSku("sharkyfx_se", "", getItem(itemId).permanent);
				break;
			case 61:
				IapManager.purchaseSku("crociter150_se", "", getItem(itemId).permanent);
				break;
			case 62:
				IapManager.purchaseSku("thrasher_se", "", getItem(itemId).permanent);
				break;
			case 63:
				IapManager.purchaseSku("dustdevil_se", "", getItem(itemId).permanent);
				break;
			case 64:
				IapManager.purchaseSku("derbie_se", "", getItem(itemId).permanent);
				break;
			case 65:
				IapManager.purchaseSku("superspider_se", "", getItem(itemId).permanent);
				break;
			case 201:
				Log2.log("in remove Ads", (short) 1);
				IapManager.purchaseSku("remove_se_ads", "", ((StoreItem) items.get(itemId)).permanent);
				break;
			case 202:
				IapManager.purchaseSku("medal_pack_1_firetv", "", getItem(itemId).permanent);
				break;
			case 203:
				IapManager.purchaseSku("medal_pack_2_firetv", "", getItem(itemId).permanent);
				break;
			case 204:
				IapManager.purchaseSku("medal_pack_3_firetv", "", getItem(itemId).permanent);
				break;
			case 205:
				IapManager.purchaseSku("medal_pack_4_firetv", "", getItem(itemId).permanent);
				break;
			case 207:
				IapManager.purchaseSku("combo_pack_1_firetv", "", getItem(itemId).permanent);
				break;
			case 208:
				IapManager.purchaseSku("combo_pack_2_firetv", "", getItem(itemId).permanent);
				break;
			case 209:
				IapManager.purchaseSku("combo_pack_3_firetv", "", getItem(itemId).permanent);
				break;
			case 210:
				IapManager.purchaseSku("medal_pack_5_firetv", "", getItem(itemId).permanent);
				break;
			case 211:
				IapManager.purchaseSku("medal_pack_6_firetv", "", getItem(itemId).permanent);
				break;
			case 212:
				IapManager.purchaseSku("medal_pack_7_firetv", "", getItem(itemId).permanent);
				break;
			case 213:
				IapManager.purchaseSku("unlock_world_firetv", "", getItem(itemId).permanent);
				break;
			default:
				return;
		}
	}

	/**
	 * index is the level to apply after incrementing; purchaseLocal passes the old count plus one,
	 * which equals the new count unless the item is permanent or already at maxCount.
	 */
	public static void grantItem(int itemId, int index) {
		getItem(itemId).incrementCount();
		applyGrantedItem(itemId, index);
	}

	/**
	 * Applies a freshly bought level. Toggle and tier cases mirror applyItemState with the same
	 * level+1 indexing; in addition, skin items switch Rider's skin and save the item id under
	 * PLAYER_SKIN_STORAGE, items 17 to 19 add to and save FREEZE_COUNT, 25 sets the price
	 * multiplier, and 213 saves game data when its first level is bought.
	 */
	public static void applyGrantedItem(int itemId, int level) {
		switch (itemId) {
			case 0:
				Rider.setCurrentSkin(Rider.Skin.SKIN_0);
				Settings2.putString("PLAYER_SKIN_STORAGE", "0");
				break;
			case 1:
				Rider.setCurrentSkin(Rider.Skin.SKIN_1);
				Settings2.putString("PLAYER_SKIN_STORAGE", "1");
				break;
			case 2:
				Rider.setCurrentSkin(Rider.Skin.SKIN_2);
				Settings2.putString("PLAYER_SKIN_STORAGE", "2");
				break;
			case 3:
				Rider.setCurrentSkin(Rider.Skin.SKIN_3);
				Settings2.putString("PLAYER_SKIN_STORAGE", "3");
				break;
			case 11: {
				int index = level + 1;
				if (index == 0) {
					GameConfig.stuntCrasherEnabled = false;
				} else if (index == 1) {
					GameConfig.stuntCrasherEnabled = true;
				}
				break;
			}
			case 21: {
				int index = level + 1;
				if (index == 0) {
					GameConfig.doubleMedalMode = 1;
				} else if (index == 1) {
					GameConfig.doubleMedalMode = 2;
				}
				break;
			}
			case 30: {
				int index = level + 1;
				if (index == 0) {
					GameConfig.forgivingCrashes = false;
				} else if (index == 1) {
					GameConfig.forgivingCrashes = true;
				}
				break;
			}
			case 213:
				if (level + 1 == 1) {
					GameScreen.writeSaveData();
				}
				break;
			case 5:
				Rider.nitroLimit = GameConfig.slopeAngles[level + 1];
				break;
			case 6:
				Rider.accelerationBonus = GameConfig.accelerationBonuses[level + 1];
				break;
			case 7:
				Rider.nitroSpeed = GameConfig.railingHeights[level + 1];
				break;
			case 8:
				GameConfig.gravityScale = GameConfig.stuntDurations[level + 1];
				break;
			case 9:
				GameConfig.friction = GameConfig.frictionByStage[level + 1];
				GameConfig.airResistance = GameConfig.airResistanceByStage[level + 1];
				break;
			case 16:
				GameConfig.bestScore = GameConfig.laneOffsets[level + 1];
				break;
			// Adds 1, 2 or 5 per purchase; these items are permanent, so level does not change and
			// the running total lives in FREEZE_COUNT instead.
			case 17:
				GameConfig.score += 1;
				Settings2.putString("FREEZE_COUNT", "" + GameConfig.score);
				break;
			case 18:
				GameConfig.score += 2;
				Settings2.putString("FREEZE_COUNT", "" + GameConfig.score);
				break;
			case 19:
				GameConfig.score += 5;
				Settings2.putString("FREEZE_COUNT", "" + GameConfig.score);
				break;
			case 23:
				Rider.currentSkinSpeed = GameConfig.stuntScores[level + 1];
				break;
			case 24: {
				int index = level + 1;
				if (index == 0) {
					GameConfig.scoreMultiplier = 1;
				} else if (index == 1) {
					GameConfig.scoreMultiplier = 2;
				}
				break;
			}
			// Owning item 25 halves every coin price through the shared priceMultiplier; index 0
			// restores full price.
			case 25: {
				int index = level + 1;
				if (index == 0) {
					StoreItem.priceMultiplier = 1.0F;
				} else if (index == 1) {
					StoreItem.priceMultiplier = 0.5F;
				}
				break;
			}
			case 26: {
				int index = level + 1;
				if (index == 0) {
					GameConfig.movingJumpButtonEnabled = false;
				} else if (index == 1) {
					GameConfig.movingJumpButtonEnabled = true;
				}
				break;
			}
			// Item ids and Rider.Skin constants are numbered differently; the stored value is the
			// item id, not the enum.
			case 33:
				Rider.setCurrentSkin(Rider.Skin.SKIN_4);
				Settings2.putString("PLAYER_SKIN_STORAGE", "33");
				break;
			case 34:
				Rider.setCurrentSkin(Rider.Skin.SKIN_5);
				Settings2.putString("PLAYER_SKIN_STORAGE", "34");
				break;
			case 35:
				Rider.setCurrentSkin(Rider.Skin.SKIN_6);
				Settings2.putString("PLAYER_SKIN_STORAGE", "35");
				break;
			case 36:
				Rider.setCurrentSkin(Rider.Skin.SKIN_7);
				Settings2.putString("PLAYER_SKIN_STORAGE", "36");
				break;
			case 37:
				Rider.setCurrentSkin(Rider.Skin.SKIN_8);
				Settings2.putString("PLAYER_SKIN_STORAGE", "37");
				break;
			case 38:
				Rider.setCurrentSkin(Rider.Skin.SKIN_9);
				Settings2.putString("PLAYER_SKIN_STORAGE", "38");
				break;
			case 39:
				Rider.setCurrentSkin(Rider.Skin.SKIN_10);
				Settings2.putString("PLAYER_SKIN_STORAGE", "39");
				break;
			case 41:
				Rider.setCurrentSkin(Rider.Skin.SKIN_11);
				Settings2.putString("PLAYER_SKIN_STORAGE", "41");
				break;
			case 42:
				Rider.setCurrentSkin(Rider.Skin.SKIN_12);
				Settings2.putString("PLAYER_SKIN_STORAGE", "42");
				break;
			case 43:
				Rider.setCurrentSkin(Rider.Skin.SKIN_13);
				Settings2.putString("PLAYER_SKIN_STORAGE", "43");
				break;
			case 44:
				Rider.setCurrentSkin(Rider.Skin.SKIN_14);
				Settings2.putString("PLAYER_SKIN_STORAGE", "44");
				break;
			case 45:
				Rider.setCurrentSkin(Rider.Skin.SKIN_15);
				Settings2.putString("PLAYER_SKIN_STORAGE", "45");
				break;
			case 46:
				Rider.setCurrentSkin(Rider.Skin.SKIN_16);
				Settings2.putString("PLAYER_SKIN_STORAGE", "46");
				break;
			case 47:
				Rider.setCurrentSkin(Rider.Skin.SKIN_17);
				Settings2.putString("PLAYER_SKIN_STORAGE", "47");
				break;
			case 48:
				Rider.setCurrentSkin(Rider.Skin.SKIN_18);
				Settings2.putString("PLAYER_SKIN_STORAGE", "48");
				break;
			case 49:
				Rider.setCurrentSkin(Rider.Skin.SKIN_19);
				Settings2.putString("PLAYER_SKIN_STORAGE", "49");
				break;
			case 56:
				Rider.setCurrentSkin(Rider.Skin.SKIN_26);
				Settings2.putString("PLAYER_SKIN_STORAGE", "56");
				break;
			case 57:
				Rider.setCurrentSkin(Rider.Skin.SKIN_27);
				Settings2.putString("PLAYER_SKIN_STORAGE", "57");
				break;
			case 58:
				Rider.setCurrentSkin(Rider.Skin.SKIN_28);
				Settings2.putString("PLAYER_SKIN_STORAGE", "58");
				break;
			case 59:
				Rider.setCurrentSkin(Rider.Skin.SKIN_29);
				Settings2.putString("PLAYER_SKIN_STORAGE", "59");
				break;
			case 60:
				Rider.setCurrentSkin(Rider.Skin.SKIN_30);
				Settings2.putString("PLAYER_SKIN_STORAGE", "60");
				break;
			case 61:
				Rider.setCurrentSkin(Rider.Skin.SKIN_31);
				Settings2.putString("PLAYER_SKIN_STORAGE", "61");
				break;
			case 62:
				Rider.setCurrentSkin(Rider.Skin.SKIN_32);
				Settings2.putString("PLAYER_SKIN_STORAGE", "62");
				break;
			case 63:
				Rider.setCurrentSkin(Rider.Skin.SKIN_33);
				Settings2.putString("PLAYER_SKIN_STORAGE", "63");
				break;
			case 64:
				Rider.setCurrentSkin(Rider.Skin.SKIN_34);
				Settings2.putString("PLAYER_SKIN_STORAGE", "64");
				break;
			case 65:
				Rider.setCurrentSkin(Rider.Skin.SKIN_35);
				Settings2.putString("PLAYER_SKIN_STORAGE", "65");
				break;
			default:
				return;
		}
	}

	/**
	 * One catalog entry. count is the saved level: -1 means none owned and maxCount-1 means every
	 * level owned; levelCosts[count+1] is the next price. Changes are written to Settings2 under
	 * STORE_ITEM_<id>, except from incrementCountSilently and resetPurchase.
	 */
	public static class StoreItem implements items.ItemHandler {
		public int id;
		public int maxCount;
		public int count;
		public int[] levelCosts;

		/**
		 * Shared by all items; 0.5 while item 25 is owned. getNextValue applies it before
		 * truncating to int.
		 */
		public static float priceMultiplier = 1.0F;
		/**
		 * Set to true only by the four-argument constructor; decides billing versus coin path in
		 * purchaseItem.
		 */
		public boolean iap = false;
		/**
		 * Permanent items ignore the increment and decrement methods, so they can be bought
		 * repeatedly at the same price.
		 */
		public boolean permanent = false;
		/**
		 * False unless set by the six-argument constructor; getPurchaseState returns 0 while
		 * false.
		 */
		public boolean enabled;
		/**
		 * A required item must have a saved count of 0 or more for hasAllPurchasesRestored to
		 * return true.
		 */
		public boolean required;

		/**
		 * A single cost of 0 is replaced in the passed array by twice maxCoins, so an item meant
		 * to be free needs setLevelCosts afterwards, as initStore does for item 0. maxCount is the
		 * number of costs; the count is loaded from Settings2, -1 when absent, and a stored value
		 * that is not an integer throws NumberFormatException.
		 */
		public StoreItem(int itemId, boolean permanent, int... costs) {
			this.id = itemId;
			this.levelCosts = costs;
			if (levelCosts.length == 1 && levelCosts[0] == 0) {
				levelCosts[0] = GameConfig.maxCoins * 2;
			}

			this.count = Integer.parseInt(Settings2.getStringOr("STORE_ITEM_" + itemId, "-1"));
			this.maxCount = costs.length;

			this.permanent = permanent;
		}

		public static boolean isIapItem(StoreItem item) {
			return item.iap;
		}

		public void decrementCount() {
			if (permanent) {
				return;
			}

			count--;
			if (count <= -1) {
				count = -1;
			}

			Settings2.putString("STORE_ITEM_" + this.id, count + "");
		}

		/**
		 * Caps at maxCount, one above the last owned index, and saves.
		 */
		public void incrementCount() {
			if (permanent) {
				return;
			}

			count++;
			if (count >= maxCount) {
				count = maxCount;
			}

			Settings2.putString("STORE_ITEM_" + this.id, count + "");
		}

		/**
		 * Same cap as incrementCount, without saving.
		 */
		public void incrementCountSilently() {
			if (permanent) {
				return;
			}

			count++;
			if (count >= maxCount) {
				count = maxCount;
			}
		}

		/**
		 * Returns -1 once count+1 reaches maxCount, else the next level's cost times
		 * priceMultiplier truncated to int, then divided by GameConfig.lives in fast play.
		 * Example: costs {300,500,800,1200,1600}, count 1, multiplier 0.5 gives 800 × 0.5 = 400;
		 * with fast play and lives 3 it gives 133.
		 */
		public int getNextValue() {
			if (count + 1 >= maxCount) {
				return -1;
			} else {
				if (Game.fastPlayEnabled) {
					return (int) (levelCosts[count + 1] * priceMultiplier) / GameConfig.lives;
				} else
					return (int) (levelCosts[count + 1] * priceMultiplier);
			}
		}

		public int getCount() {
			return count;
		}

		/** Name used by the skin buttons for getNextValue. */
		public int getPrice() {
			return getNextValue();
		}

		/** True when nothing is left to buy: every level is owned. */
		public boolean isAvailable() {
			return getNextValue() < 0;
		}

		/** Marks every level as owned (an item granted by a store purchase) and saves it. */
		public void unlock() {
			// Unlike incrementCount, permanent items are changed too, and a count already above
			// maxCount-1 is kept.
			count = Math.max(count, maxCount - 1);
			Settings2.putString("STORE_ITEM_" + this.id, count + "");
		}

		/** Back to not owned, in memory; the caller writes the stored value. */
		@Override
		public void resetPurchase() {
			count = -1;
		}

		public int getMaxCount() {
			return maxCount;
		}

		public boolean isIap() {
			return iap;
		}

		/**
		 * Swaps the cost table without changing maxCount, so the new array needs at least maxCount
		 * entries for getNextValue to index it.
		 */
		public static int[] setLevelCosts(StoreItem storeItem, int[] levelCosts) {
			storeItem.levelCosts = levelCosts;
			return storeItem.levelCosts;
		}

		public StoreItem(int itemId, boolean permanent, boolean usesLevels, int... costs) {
			this(itemId, permanent, costs);
			// Items sold by level with no coin price (packs, remove ads, world unlock) go to billing.
			iap = usesLevels;
		}

		/**
		 * The third argument is not stored: this form always builds a coin item and is the only
		 * one that sets enabled and required.
		 */
		public StoreItem(int itemId, boolean permanent, boolean usesLevels, boolean enabled, boolean required,
				int... costs) {
			this(itemId, permanent, costs);
			iap = false;

			this.enabled = enabled;
			this.required = required;
		}
	}

	/**
	 * Combo pack tables keyed by the combo billing item ids 207 to 209.
	 */
	public static abstract class ComboPacks {
		// first entry is the pack price, the rest are store item ids
		public static int[] comboPackSmall = new int[]{800, 1, 18};
		public static int[] comboPackMedium = new int[]{2000, 2, 33, 11, 19};
		public static int[] comboPackLarge = new int[]{6000, 34, 3, 30, 21, 26, 19};

		/**
		 * Filled by registerComboPacks during initStore; comboPackSmall, for example, holds price
		 * 800 followed by items 1 and 18.
		 */
		public static KeyValueStore comboPacks = new KeyValueStore();

		public static void registerComboPacks() {
			comboPacks.put(207, comboPackSmall);
			comboPacks.put(208, comboPackMedium);
			comboPacks.put(209, comboPackLarge);
		}
	}

	/**
	 * Set false at the start of initStore and true at its end; hasAllPurchasesRestored polls it.
	 */
	public static boolean initialized = false;
}
