/*
 * Builds one in-app promotion from a JSON description. The constructor parses attributes, the icon
 * type, asset files, remote assets and the icon layout. Most per-spot data (positions, scales,
 * animations, prices, SKUs, outputs) is kept in ParamMap fields keyed by the numeric ids from
 * parseSpotId, while spotIds holds Integer arrays of those ids under "spot" and "icon_spot". Call
 * order matters: parseAttributes needs json and productId set, downloadFiles uses the assetId and
 * iconType chosen before it, and parseIcon reads the spot array that parseAttributes stores last.
 * loadPrices sets prices at once and also submits a background fetch, which rewrites them and then
 * reports through BaseManager.callbacks.onPricesLoaded.
 */
package app.iap;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.extension.ExtensionManager;
import app.iap2.IapManager;
import app.iap2.IapProduct;
import app.product.ProductConfig;
import app.store.ProductCatalog;
import app.util.Prefs;
import app.util.Utility;
import params.ParamMap;
import iap.dynamic.LevelItem;
import iap.dynamic.LimitedItem;
import iap.dynamic.ShopItem;
import manager.BaseManager;

public class PromoSpot {
   /**
    * Set only when attributes contain progressive_iap; when it is present and iconType is
    * PROGRESSIVE, isReady and the price task use it instead of the SKU list.
    */
   public ProductCatalog progressiveIap;
   /**
    * Icon x coordinates keyed by spot id, written in turn by spotData iconPos, progressive_iap
    * positions and the icon block; a later writer overwrites an earlier one for the same spot.
    */
   public ParamMap spotX;
   public ParamMap spotY;
   /**
    * Animation name per spot id: the top-level animation attribute, replaced by spotAnimation for
    * spots listed under progressive_iap.
    */
   public ParamMap spotAnimations = new ParamMap();
   public ParamMap spotProducts = new ParamMap();
   /**
    * Per-spot copy of the first value of the scale attribute; spotIconScale holds the icon scale
    * separately.
    */
   public ParamMap spotScales;
   public ParamMap spotIconScale;
   public ParamMap spotRecurringPopup;
   public ParamMap spotAutoPopup;
   public ParamMap iconAnimations;
   public JSONObject json;
   public String sku;
   public String price;
   public String currency;
   public State state;
   public boolean discounted;
   public float scale;
   /**
    * Null unless the JSON has remoteAssets; otherwise it holds one ProductConfig per entry.
    */
   public ArrayList remoteAssets;
   /**
    * ProductInfo entries for the main productId and for every spotSKU under eventSpots, each
    * checked with contains before it is added; loadPrices fetches store details for all of them.
    */
   public ArrayList skus = new ArrayList();
   /**
    * Holds Integer arrays under "spot", every spot id this promo appears on, and "icon_spot",
    * spots with their own icon layout.
    */
   public ParamMap spotIds = new ParamMap();
   public File atlasFile;
   public File skeletonImage;
   public File skeletonJson;
   public File skeletonSkel;
   public File iconFile;
   public float importScale;
   public float iconImportScale;
   public String priceBone;
   public int[] shiftPriceBone;
   public float positionX;
   public float positionY;
   public String timeBone;
   public float timeFontScale;
   public float priceFontScale;
   public String assetId;
   public String outputIds;
   public boolean removeOnPurchase;
   /**
    * Key to value pairs taken from output_ids entries of the form key|value.
    */
   public ParamMap outputMap;
   public int delay;
   public int maximumLaunchCount;
   public boolean active;
   public boolean hidden;
   public int expireDays;
   /**
    * Milliseconds left until expiry, measured when the JSON was parsed; negative once the end has
    * passed and 0 when expire_days handling fails.
    */
   public long expireTime;
   public boolean lastChance;
   public DisplayType displayType;
   public VisibilityLevel visibilityLevel;
   public ParamMap levelCompleteOffers;
   public ParamMap levelOverOffers;
   /**
    * Distinct spot ids in first-seen order; unlike the spot array in spotIds, it never holds a
    * repeat.
    */
   public ArrayList spotIdList;
   public String initialState;
   public File buttonJson;
   public File buttonAtlas;
   public File buttonImage;
   public File buttonSkel;
   public String animation;
   public boolean showSubsPrices;
   public float freeStringYOffset;
   public String forceSelector;
   public String productId;
   public String[] buttonAnimations;
   public boolean hideOnSubsPurchased;
   public boolean hideOnFullProductsPurchased;
   public String[] checkStorageKeys;
   public ShopItem discount;
   public IconType iconType;
   /**
    * Output map per spot id, filled from spotIdList additions while spots are parsed.
    */
   public ParamMap spotOutputs;
   /**
    * spotSkus, spotPrices and spotCurrencies are filled by loadPrices for each id in spotIdList,
    * first with immediate values and again when the background fetch finds the main product.
    */
   public ParamMap spotSkus;
   public ParamMap spotPrices;
   public ParamMap spotCurrencies;

   /**
    * Sets defaults first, then parses in a fixed order; productId is assigned before
    * parseAttributes runs, because that method does nothing while it is null.
    */
   public PromoSpot(JSONObject json, String productId) {
      this.removeOnPurchase = false;
      this.outputMap = new ParamMap();
      this.hidden = false;
      this.displayType = PromoSpot.DisplayType.POPUP;
      this.visibilityLevel = PromoSpot.VisibilityLevel.REGULAR;
      this.levelCompleteOffers = new ParamMap();
      this.levelOverOffers = new ParamMap();
      this.spotIdList = new ArrayList();
      this.initialState = "showing";
      this.spotOutputs = new ParamMap();
      this.spotSkus = new ParamMap();
      this.spotPrices = new ParamMap();
      this.spotCurrencies = new ParamMap();
      this.spotScales = new ParamMap();
      this.progressiveIap = null;
      this.iconImportScale = 1.0F;
      this.productId = productId;
      DynamicIapManager.log("Product ID to be displayed" + productId);
      this.json = json;
      this.spotX = new ParamMap();
      this.spotY = new ParamMap();
      this.spotIconScale = new ParamMap();
      this.spotRecurringPopup = new ParamMap();
      this.spotAutoPopup = new ParamMap();
      this.iconAnimations = new ParamMap();
      this.state = PromoSpot.State.IDLE;
      this.iconType = PromoSpot.IconType.IMAGE;
      if(this.spotIdList == null) {
         this.spotIdList = new ArrayList();
      }

      // A JSONException here, for example a missing attributes object, stops the remaining steps;
      // values parsed so far are kept.
      try {
         JSONObject attributesObject = json.getJSONObject("attributes");
         this.parseAttributes(attributesObject);
         // Parsed with Boolean.parseBoolean, so only the text true, in any case, turns it on.
         if(json.has("showSubsPrices")) {
            this.showSubsPrices = Boolean.parseBoolean(json.getString("showSubsPrices"));
         }

         // Runs after parseAttributes, so the type decided here replaces the PROGRESSIVE type that
         // a progressive_iap attribute sets, unless the icon block also says progressive;
         // downloadFiles uses this result to decide where icon files go.
         this.parseIconType(json);
         if(json.has("files")) {
            this.downloadFiles(json.getJSONArray("files"));
         }

         if(json.has("remoteAssets")) {
            this.remoteAssets = new ArrayList();
            JSONArray remoteAssets = json.getJSONArray("remoteAssets");

            for(int i = 0; i < remoteAssets.length(); ++i) {
               this.remoteAssets.add(new ProductConfig(remoteAssets.getJSONObject(i)));
            }

            // Called once, after every remoteAssets entry has been turned into a ProductConfig.
            BaseManager.callbacks.loadRemoteAssets(this);
         }

         if(json.has("icon")) {
            this.parseIcon(json.getJSONObject("icon"));
         }
      } catch (JSONException e) {
         e.printStackTrace();
      }

   }

   /**
    * Static accessors over the price fields; the assign variants store the value and return it,
    * and the background task in loadPrices uses them to read and write the enclosing promo.
    */
   public static ProductCatalog progressiveIapOf(PromoSpot spot) {
      return spot.progressiveIap;
   }

   public static String currencyOf(PromoSpot spot) {
      return spot.currency;
   }

   public static String assignCurrency(PromoSpot spot, String currency) {
      spot.currency = currency;
      return currency;
   }

   public static String skuOf(PromoSpot spot) {
      return spot.sku;
   }

   public static String assignSku(PromoSpot spot, String sku) {
      spot.sku = sku;
      return sku;
   }

   public static String priceOf(PromoSpot spot) {
      return spot.price;
   }

   public static String assignPrice(PromoSpot spot, String price) {
      spot.price = price;
      return price;
   }

   public static ArrayList spotIdListOf(PromoSpot spot) {
      return spot.spotIdList;
   }

   // Maps a spot name to its numeric spot id, -1 when the name is unknown.
   public static int parseSpotId(String name) {
      // A null name makes this string switch throw NullPointerException; unknown names give -1,
      // which callers still store as a spot id.
      switch(name) {
      case "gameplay":
         return 9;
      case "level_complete":
         return 5;
      case "level_loading":
         return 3;
      case "character_select":
         return 2;
      case "dynamic_iap":
         return 10;
      case "help":
         return 7;
      case "menu":
         return 0;
      case "shop":
         return 11;
      case "level_over":
         return 6;
      case "credits":
         return 8;
      case "level_select":
         return 1;
      case "level_pause":
         return 4;
      default:
         return -1;
      }
   }

   // True only when every configured storage key is set to something other than "false".
   public boolean hasStorageKeys() {
      // A null key list means checkStorageForKeyAndHide was absent and counts as false; the keys
      // come from splitting on commas with no trimming, so "a, b" looks up "a" and " b".
      if(this.checkStorageKeys != null) {
         for(int i = 0; i < this.checkStorageKeys.length; ++i) {
            if (Prefs.getString(this.checkStorageKeys[i], "false").equals("false")) {
               return false;
            }
         }

         return true;
      } else {
         return false;
      }
   }

   /**
    * Searches the spot array that parseAttributes stores near its end; if parsing returned before
    * that point there is no entry and the answer is false. Unknown names are stored as -1, so
    * isSpot(-1) is true when any spot name went unrecognised.
    */
   public boolean isSpot(int spot) {
      if(!this.spotIds.containsKey("spot")) {
         return false;
      } else {
         Integer[] spots = (Integer[])this.spotIds.get("spot");

         for(int i = 0; i < spots.length; ++i) {
            if(spots[i].intValue() == spot) {
               return true;
            }
         }
         return false;
      }
   }

   public JSONObject getJson() {
      return this.json;
   }

   public ParamMap getOutputMap() {
      return this.outputMap;
   }

   public String getCurrency() {
      return this.currency;
   }

   public String getPrice() {
      return this.price;
   }

   public State getState() {
      return this.state;
   }

   public float getScale() {
      return this.scale;
   }

   /**
    * For a progressive promo with a catalog, the catalog's completion decides. Otherwise the
    * result is true only when every ProductInfo in skus reports purchased, and true for an empty
    * list. Example: skus holding the main product and one spotSKU, with only the first bought,
    * gives false.
    */
   public boolean isReady() {
      boolean isReady = true;
      if(this.iconType == PromoSpot.IconType.PROGRESSIVE) {
         if(this.progressiveIap != null) {
            isReady = this.progressiveIap.isComplete();
            return isReady;
         }
      }

      for(int i = 0; i < this.skus.size(); ++i) {
         if(!((ProductInfo)this.skus.get(i)).isPurchased()) {
            isReady = false;
            break;
         }
      }
      return isReady;
   }

   /**
    * Reads everything except the icon from attributes and the top-level json. The work runs in
    * three blocks with separate handlers: a failure in the first returns before the progressive
    * and output/price blocks, a failure in the progressive block is ignored, and a failure in the
    * last keeps whatever that block had already set.
    */
   public final void parseAttributes(JSONObject attributes) {
      if(this.productId != null) {
         List<Integer> spotList;
         try {
            if(attributes.has("forceSelector")) {
               this.forceSelector = attributes.getString("forceSelector");
            }

            if(attributes.has("freeStringYOffset")) {
               this.freeStringYOffset = Float.parseFloat(attributes.getString("freeStringYOffset"));
            }

            if(attributes.has("hideOnSubsPurchased")) {
               this.hideOnSubsPurchased = attributes.getBoolean("hideOnSubsPurchased");
            }

            if(attributes.has("checkStorageForKeyAndHide")) {
               this.checkStorageKeys = attributes.getString("checkStorageForKeyAndHide").split(",");
            }

            if(attributes.has("hideOnFullProductsPurchased")) {
               this.hideOnFullProductsPurchased = attributes.getBoolean("hideOnFullProductsPurchased");
            }

            // The level comes from the top-level json, not attributes. Matching is exact and
            // case-sensitive: the first switch narrows by hash and confirms with equals, the
            // second maps the index to the enum, and an unrecognised value leaves the REGULAR
            // default from the constructor.
            if(this.json.has("visibility_level")) {
               String level = this.json.getString("visibility_level");
               byte index = -1;
               switch(level.hashCode()) {
               case 3202466:
                  if(level.equals("high")) {
                     index = 0;
                  }
                  break;
               case 107348:
                  if(level.equals("low")) {
                     index = 1;
                  }
                  break;
               case 1086463900:
                  if(level.equals("regular")) {
                     index = 2;
                  }
               }

               switch(index) {
               case 0:
                  this.visibilityLevel = PromoSpot.VisibilityLevel.HIGH;
                  break;
               case 1:
                  this.visibilityLevel = PromoSpot.VisibilityLevel.LOW;
                  break;
               case 2:
                  this.visibilityLevel = PromoSpot.VisibilityLevel.REGULAR;
               }
            } else {
               this.visibilityLevel = PromoSpot.VisibilityLevel.REGULAR;
            }

            if(this.json.has("expire_time")) {
               // expire_time is an absolute epoch time in milliseconds; subtracting now gives the
               // time left, so an expiry 3,600,000 ms after now stores 3600000.
               this.expireTime = this.json.getLong("expire_time") - System.currentTimeMillis();
            }

            // When startTimes exists, expire_days overrides expire_time and counts from a start
            // time saved once per productId, so later parses of the same productId reuse that
            // start. Example: 2 days with a start 1 day ago gives end = start + 172800000 and
            // expireTime of about 86400000. With startTimes null nothing is computed here.
            if(this.json.has("expire_days")) {
               try {
                  this.expireDays = this.json.getInt("expire_days");
                  ParamMap startTimes = DynamicIapManager.startTimes;
                  if(startTimes != null) {
                     if(startTimes.get(this.productId) == null) {
                        DynamicIapManager.saveStartTime(this.productId);
                     }

                     String saved = (String)DynamicIapManager.startTimes.get(this.productId);
                     PrintStream out = System.out;
                     out.println("<<TIME>> saved" + saved);
                     // The saved start must be a decimal millisecond string; anything else throws,
                     // and the handler below sets expireTime to 0.
                     long startDate = Long.parseLong(saved);
                     out.println("<<TIME>> Start date" + startDate);
                     long now = System.currentTimeMillis();
                     out.println("<<TIME>> Today " + now);
                     long endDate = startDate + TimeUnit.DAYS.toMillis(this.expireDays);
                     out.println("<<TIME>> endDate " + endDate);
                     this.expireTime = endDate - now;
                     out.println("<<TIME>> endDate " + this.expireTime);
                  }
               } catch (Exception e) {
                  this.expireTime = 0L;
                  e.printStackTrace();
               }
            }

            if(this.json.has("delay")) {
               this.delay = Integer.parseInt(this.json.getString("delay"));
            }

            if(attributes.has("buttonAnimation")) {
               this.buttonAnimations = attributes.getString("buttonAnimation").split(",");
            }

            if(attributes.has("initialState")) {
               this.initialState = attributes.getString("initialState");
            }

            if(this.json.has("maximum_launch_count")) {
               this.maximumLaunchCount = Integer.parseInt(this.json.getString("maximum_launch_count"));
            }

            if(this.json.has("removeOnPurchase")) {
               this.removeOnPurchase = this.json.getBoolean("removeOnPurchase");
            }

            // animation is required: if it is missing, getString throws and the handler returns,
            // so no spots, scales, event offers, prices or outputs are set.
            this.animation = attributes.getString("animation");
            if(attributes.has("last_chance")) {
               this.lastChance = Boolean.parseBoolean(attributes.getString("last_chance"));
            }

            // spotList collects ids in order and may hold repeats, since its sources add without
            // checking; it becomes the "spot" array in spotIds at the end of the method.
            spotList = new ArrayList<>();
            if(attributes.has("spot")) {
               JSONArray spotNames = attributes.getJSONArray("spot");
               if(spotNames != null) {
                  for(int i = 0; i < spotNames.length(); ++i) {
                     if(spotNames.getString(i) != null) {
                        int spotID = parseSpotId(spotNames.getString(i));
                        spotList.add(Integer.valueOf(spotID));
                        this.spotAnimations.put(spotID, this.animation);
                        this.spotProducts.put(spotID, this.productId);
                        // spotIdList and spotOutputs get each id once; every spot is given the
                        // same outputMap object, which output_ids fills later in this method.
                        if(!this.spotIdList.contains(Integer.valueOf(spotID))) {
                           this.spotIdList.add(Integer.valueOf(spotID));
                           this.spotOutputs.put(spotID, this.outputMap);
                        }
                     }
                  }
               }
            }

            // Each key of spotData is a spot name. enable is required on every entry and iconPos
            // on enabled ones, and a missing value aborts the whole first block. iconPos is "x,y",
            // so "120,340" puts 120 in spotX and 340 in spotY for that spot.
            if(this.json.has("spotData")) {
               JSONObject spotData = this.json.getJSONObject("spotData");
               Iterator<String> keys = spotData.keys();
               while(keys.hasNext()) {
                  String spotName = keys.next();
                  JSONObject jsonSpot = spotData.getJSONObject(spotName);
                  int spotID = parseSpotId(spotName);
                  if(jsonSpot.getBoolean("enable")) {
                     spotList.add(Integer.valueOf(spotID));
                     this.spotAnimations.put(spotID, this.animation);
                     this.spotProducts.put(spotID, this.productId);
                     if(!this.spotIdList.contains(Integer.valueOf(spotID))) {
                        this.spotIdList.add(Integer.valueOf(spotID));
                        this.spotOutputs.put(spotID, this.outputMap);
                     }
                     String[] iconPos = jsonSpot.getString("iconPos").split(",");
                     this.spotX.put(spotID, Float.parseFloat(iconPos[0]));
                     this.spotY.put(spotID, Float.parseFloat(iconPos[1]));
                     if(jsonSpot.has("scale")) {
                        this.spotIconScale.put(spotID, Float.parseFloat(jsonSpot.getString("scale")));
                     }
                     if(jsonSpot.has("recurringPopup")) {
                        this.spotRecurringPopup.put(spotID, jsonSpot.getString("recurringPopup"));
                     }
                     if(jsonSpot.has("autoPopup")) {
                        this.spotAutoPopup.put(spotID, jsonSpot.getString("autoPopup"));
                     }
                  }
               }
            }

            // Only the first comma-separated value is used, so "1.2,0.8" gives 1.2. It is copied
            // to every spot collected so far from spot and spotData; spots added later get no
            // entry in spotScales.
            if(attributes.has("scale")) {
               this.scale = Float.parseFloat(attributes.getString("scale").split(",")[0]);
               Iterator spotIterator = this.spotIdList.iterator();
               while(spotIterator.hasNext()) {
                  Integer spotID = (Integer)spotIterator.next();
                  this.spotScales.put(spotID, this.scale);
               }
            }

            // Each level_complete condition with a spotSKU adds that SKU to skus so loadPrices
            // fetches it. An offer is built only while the SKU is unpurchased, keyed by the
            // condition's index, so keys can skip numbers: with conditions 0 and 2 unpurchased and
            // 1 purchased, the keys are 0 and 2. A LevelItem that throws is dropped silently.
            if(attributes.has("eventSpots")) {
               JSONObject eventSpots = attributes.getJSONObject("eventSpots");
               if(eventSpots.has("level_complete")) {
                  if(eventSpots.has("level_complete") && eventSpots.getJSONObject("level_complete").has("conditions")) {
                     JSONArray jsonArray = eventSpots.getJSONObject("level_complete").getJSONArray("conditions");
                     for(int i = 0; i < jsonArray.length(); i++) {
                        JSONObject levelObject = jsonArray.getJSONObject(i);
                        if(levelObject != null && levelObject.has("spotSKU")) {
                           String prSKU = levelObject.getString("spotSKU");
                           ProductInfo pInf = new ProductInfo(prSKU);
                           if(!this.skus.contains(pInf)) {
                              this.skus.add(pInf);
                           }
                           if(prSKU != null && !pInf.isPurchased()) {
                              try {
                                 this.levelCompleteOffers.put(i, new LevelItem(i, levelObject, this));
                              } catch (Exception ex) {
                              }
                           }
                        }
                     }
                  }
               }

               // level_over follows the same steps as level_complete but builds LimitedItem offers
               // into levelOverOffers.
               if(eventSpots.has("level_over")) {
                  if(eventSpots.has("level_over") && eventSpots.getJSONObject("level_over").has("conditions")) {
                     JSONArray jsonArray = eventSpots.getJSONObject("level_over").getJSONArray("conditions");
                     for(int i = 0; i < jsonArray.length(); i++) {
                        JSONObject levelObject = jsonArray.getJSONObject(i);
                        if(levelObject != null && levelObject.has("spotSKU")) {
                           String prSKU = levelObject.getString("spotSKU");
                           ProductInfo pInf = new ProductInfo(prSKU);
                           if(!this.skus.contains(pInf)) {
                              this.skus.add(pInf);
                           }
                           if(prSKU != null && !pInf.isPurchased()) {
                              try {
                                 this.levelOverOffers.put(i, new LimitedItem(i, levelObject, this));
                              } catch (Exception ex) {
                              }
                           }
                        }
                     }
                  }
               }

               // discounted starts true and drops to false when the discounts object has no
               // spotSKU or the ShopItem constructor throws. If eventSpots is present without
               // discounts it is false; if eventSpots is absent it keeps its prior value.
               if(eventSpots.has("discounts")) {
                  this.discounted = true;
                  if(eventSpots.has("discounts")) {
                     JSONObject dobj = eventSpots.getJSONObject("discounts");
                     if(dobj.has("spotSKU")) {
                        String prSKU = dobj.getString("spotSKU");
                        ProductInfo pInf = new ProductInfo(prSKU);
                        if(!this.skus.contains(pInf)) {
                           this.skus.add(pInf);
                        }
                        if(prSKU != null && !pInf.isPurchased()) {
                           try {
                              this.discount = new ShopItem(dobj, this);
                           } catch (Exception ex) {
                              this.discounted = false;
                           }
                        }
                     } else {
                        this.discounted = false;
                     }
                  }
               } else {
                  this.discounted = false;
               }
            }
         } catch (Exception e) {
            e.printStackTrace();
            return;
         }

         // progressiveIap and the PROGRESSIVE type are set before the spots are read, so a failure
         // inside the loop leaves them set with partial per-spot data; every exception in this
         // block is ignored. Each entry under spot needs position "x,y", scale and spotAnimation,
         // and its spotAnimation replaces the general animation for that spot.
         if(attributes.has("progressive_iap")) {
            try {
               JSONObject progressiveJson = attributes.getJSONObject("progressive_iap");
               JSONObject spots = progressiveJson.getJSONObject("spot");
               this.progressiveIap = new ProductCatalog(progressiveJson);
               this.iconType = PromoSpot.IconType.PROGRESSIVE;
               if(spots != null) {
                  // Sized by the number of keys and filled in names() order; an icon block with
                  // its own spot array later replaces this icon_spot entry.
                  Integer[] iconSpots = new Integer[spots.length()];
                  JSONArray spotNames = spots.names();
                  for(int i = 0; i < spotNames.length(); i++) {
                     String spotName = spotNames.getString(i);
                     JSONObject spotJson = spots.getJSONObject(spotName);
                     if(spotJson != null) {
                        int spotID = parseSpotId(spotName);
                        iconSpots[i] = spotID;
                        String[] coords = spotJson.getString("position").split(",");
                        this.spotX.put(spotID, Float.parseFloat(coords[0]));
                        this.spotY.put(spotID, Float.parseFloat(coords[1]));
                        this.spotIconScale.put(spotID, Float.parseFloat(spotJson.getString("scale")));
                        this.spotAnimations.put(spotID, spotJson.getString("spotAnimation"));
                     } else {
                        int spotID = parseSpotId(spotName);
                        iconSpots[i] = spotID;
                        this.spotIconScale.put(spotID, Float.parseFloat(attributes.getString("scale")));
                     }
                  }
                  this.spotIds.put("icon_spot", iconSpots);
               }
            } catch (Exception e) {
            }
         }

         // outputIds keeps the raw attribute. Each output_ids entry is "key|value", split on a
         // literal pipe (escaped because split takes a regular expression), so "coins|500" maps
         // coins to 500. An entry without a pipe throws and skips loadPrices and everything after
         // it in this block.
         try {
            if(attributes.has("output_ids")) {
               this.outputIds = attributes.getString("output_ids");
               JSONArray outputs = attributes.getJSONArray("output_ids");
               for(int i = 0; i < outputs.length(); i++) {
                  String[] tokens = outputs.getString(i).split("\\|");
                  this.outputMap.put(tokens[0], tokens[1]);
               }
            } else {
               this.outputIds = "";
            }

            // By this point skus holds every event SKU and spotIdList is complete, so both the
            // fetch and the per-spot price maps cover them.
            this.loadPrices();
            // The event spots are added only to spotList, after loadPrices. They therefore appear
            // in the spot array but not in spotIdList, and they get no per-spot prices or outputs.
            if(attributes.has("eventSpots")) {
               if(attributes.getJSONObject("eventSpots").has("level_complete")) {
                  spotList.add(Integer.valueOf(parseSpotId("level_complete")));
               }
               if(attributes.getJSONObject("eventSpots").has("level_over")) {
                  spotList.add(Integer.valueOf(parseSpotId("level_over")));
               }
            }
            // Stored as Integer[] because isSpot and parseIcon cast the entry to that type.
            this.spotIds.put("spot", spotList.toArray(new Integer[0]));
            // position is "x,y"; "40,60" sets positionX to 40 and positionY to 60.
            if(attributes.has("position")) {
               this.positionX = Float.parseFloat(attributes.getString("position").split(",")[0]);
               this.positionY = Float.parseFloat(attributes.getString("position").split(",")[1]);
            }
            if(attributes.has("import_scale")) {
               this.importScale = Float.parseFloat(attributes.getString("import_scale"));
            }
            if(attributes.has("icon_import_scale")) {
               this.iconImportScale = Float.parseFloat(attributes.getString("icon_import_scale"));
            }
            if(attributes.has("priceBone")) {
               this.priceBone = attributes.getString("priceBone");
            }
            // Read under the key shifPricebone exactly as spelled, and it must hold two
            // comma-separated integers; "4,-2" gives {4, -2}.
            if(attributes.has("shifPricebone")) {
               String shiftPriceString = attributes.getString("shifPricebone");
               this.shiftPriceBone = new int[] {
                  Integer.parseInt(shiftPriceString.split(",")[0]), Integer.parseInt(shiftPriceString.split(",")[1])
               };
            }
            if(attributes.has("price_font_scale")) {
               this.priceFontScale = Float.parseFloat(attributes.getString("price_font_scale"));
            }
            if(attributes.has("timeBone")) {
               this.timeBone = attributes.getString("timeBone");
            }
            if(attributes.has("time_font_scale")) {
               this.timeFontScale = Float.parseFloat(attributes.getString("time_font_scale"));
            }
            // An absent asset_id becomes the empty string, which downloadFiles treats as having no
            // asset folder.
            if(attributes.has("asset_id")) {
               this.assetId = attributes.getString("asset_id");
            } else {
               this.assetId = "";
            }
            // Only the exact value screen selects SCREEN; any other value selects POPUP.
            if(attributes.has("displayType")) {
               if("screen".equals(attributes.getString("displayType"))) {
                  this.displayType = PromoSpot.DisplayType.SCREEN;
               } else {
                  this.displayType = PromoSpot.DisplayType.POPUP;
               }
            }
         } catch (Exception e) {
            e.printStackTrace();
         }
      }
   }

   // Copies bundled files or downloads remote ones into the dynamic file folder, then resolves the skeleton and icon files.
   public void downloadFiles(JSONArray files) {
      // iconName keeps the last file name that contains icon; if none does, icon.png in the asset
      // folder is used at the end.
      String iconName = "";
      try {
         for(int i = 0; i < files.length(); i++) {
            long startTime = System.currentTimeMillis();
            String file = files.getString(i);
            String fileName = file.substring(file.lastIndexOf(47) + 1);
            if(fileName.contains("icon")) {
               iconName = fileName;
            }

            String target;
            // baseDir is the folder the target has to stay inside: the dynamic path, unless the
            // file is a WEBVIEW icon.
            String baseDir = DynamicIapManager.getInstance().getDynamicFilePath();
            // An assetId that is null, empty or the text null means no asset folder, so files land
            // directly under the dynamic path. With an assetId, files whose URL contains /button/
            // go to its button subfolder, for example .../promo1/button/skeleton.png.
            if(this.assetId != null && !this.assetId.equals("") && !this.assetId.equals("null")) {
               if(file.contains("/button/")) {
                  target = DynamicIapManager.getInstance().getDynamicFilePath() + "/" + this.assetId + "/button/" + fileName;
               } else {
                  target = DynamicIapManager.getInstance().getDynamicFilePath() + "/" + this.assetId + "/" + fileName;
               }
            } else {
               target = DynamicIapManager.getInstance().getDynamicFilePath() + "/" + fileName;
            }

            // WEBVIEW icons get the fixed name productId_icon.png in the scrollable folder, which
            // is where iconFile points below.
            if(this.iconType == PromoSpot.IconType.WEBVIEW && fileName.contains("icon")) {
               baseDir = DynamicIapManager.getInstance().getScrollableFilePath();
               target = baseDir + "/" + this.productId + "_icon.png";
            }

            // A target that resolves outside baseDir ends the whole method, so later files are not
            // fetched and the File fields below keep their previous values.
            if(!isWithinDirectory(baseDir, target)) {
               DynamicIapManager.log("Invalid target path for file " + file);
               return;
            }

            // Files already on disk are neither copied nor downloaded again. Paths under assets/
            // are copied from bundled assets and everything else is downloaded; any failed copy or
            // download also ends the method before the File fields are set.
            if(!new File(target).exists()) {
               if(file.startsWith("assets/")) {
                  if(!Utility.copyAssetFile(file, target)) {
                     DynamicIapManager.log("Failed to copy file " + file);
                     return;
                  }
               } else if(!Utility.downloadFile(file, target)) {
                  DynamicIapManager.log("Failed to download file " + file);
                  return;
               }
            }

            DynamicIapManager.log("time to download: " + file + "  " + (System.currentTimeMillis() - startTime));
         }
      } catch (JSONException e) {
         e.printStackTrace();
      }

      // The skeleton and button files are resolved by fixed names inside the asset folder, whether
      // or not they were listed or exist.
      this.atlasFile = new File(DynamicIapManager.getInstance().getDynamicFilePath() + "/" + this.assetId + "/skeleton.atlas");
      this.skeletonImage = new File(DynamicIapManager.getInstance().getDynamicFilePath() + "/" + this.assetId + "/skeleton.png");
      this.skeletonJson = new File(DynamicIapManager.getInstance().getDynamicFilePath() + "/" + this.assetId + "/skeleton.json");
      this.skeletonSkel = new File(DynamicIapManager.getInstance().getDynamicFilePath() + "/" + this.assetId + "/skeleton.skel");
      this.buttonAtlas = new File(DynamicIapManager.getInstance().getDynamicFilePath() + "/" + this.assetId + "/button/skeleton.atlas");
      this.buttonImage = new File(DynamicIapManager.getInstance().getDynamicFilePath() + "/" + this.assetId + "/button/skeleton.png");
      this.buttonJson = new File(DynamicIapManager.getInstance().getDynamicFilePath() + "/" + this.assetId + "/button/skeleton.json");
      this.buttonSkel = new File(DynamicIapManager.getInstance().getDynamicFilePath() + "/" + this.assetId + "/button/skeleton.skel");
      // WEBVIEW uses the scrollable folder; otherwise the last icon-named file, or icon.png when
      // none was listed, inside the asset folder.
      if(this.iconType == PromoSpot.IconType.WEBVIEW) {
         this.iconFile = new File(DynamicIapManager.getInstance().getScrollableFilePath() + "/" + this.productId + "_icon.png");
      } else if(iconName.equalsIgnoreCase("")) {
         this.iconFile = new File(DynamicIapManager.getInstance().getDynamicFilePath() + "/" + this.assetId + "/icon.png");
      } else {
         this.iconFile = new File(DynamicIapManager.getInstance().getDynamicFilePath() + "/" + this.assetId + "/" + iconName);
      }
   }

   /**
    * Compares canonical paths, which resolve .. segments and symbolic links, so a name like ../x
    * is detected. The separator is appended before the prefix test so /data/dyn does not accept
    * /data/dyn2/a, and a target equal to the base itself is also rejected. A null baseDir is
    * treated as the empty path, and any IOException counts as outside.
    */
   private static boolean isWithinDirectory(String baseDir, String target) {
      try {
         String base = new File(baseDir == null ? "" : baseDir).getCanonicalPath();
         String resolved = new File(target).getCanonicalPath();
         String prefix = base.endsWith(File.separator) ? base : base + File.separator;
         return resolved.startsWith(prefix);
      } catch (IOException e) {
         return false;
      }
   }

   /**
    * Applies icon settings to every spot in the spot array stored by parseAttributes, then reads
    * an optional per-spot icon list; a failure partway prints the error and keeps what was already
    * written.
    */
   public final void parseIcon(JSONObject json) {
      try {
         if(this.spotIds != null) {
            Integer[] spots = (Integer[])this.spotIds.get("spot");
            if(spots != null) {
               for(int i = 0; i < spots.length; ++i) {
                  int spotId = spots[i].intValue();
                  // The shared icon scale is written for every spot, replacing any scale that
                  // spotData or progressive_iap set.
                  if(json.has("scale")) {
                     System.out.println("IAP paint icon putting scale for spotID:" + spotId + " : " + json.getString("scale"));
                     this.spotIconScale.put(spots[i], Float.parseFloat(json.getString("scale")));
                  } else {
                     System.out.println("IAP paint icon putting scale not available for spotID : " + spotId);
                  }

                  // type is re-read for each spot with the same mapping as parseIconType; with no
                  // spots it is never read here.
                  if(json.has("type")) {
                     if(json.getString("type").equalsIgnoreCase("scrollable")) {
                        this.iconType = PromoSpot.IconType.WEBVIEW;
                     } else if(json.getString("type").equalsIgnoreCase("progressive")) {
                        this.iconType = PromoSpot.IconType.PROGRESSIVE;
                     }
                  }

                  if(json.has("animation")) {
                     this.iconAnimations.put(spots[i], json.getString("animation"));
                  }

                  // spot_position is matched to the spot array by index: entry i positions
                  // spots[i], and a spot past the array's end falls back to position. Example:
                  // spots [0, 5] and the single entry "10,20" place spot 0 at 10,20 and spot 5 at
                  // position, if that is present.
                  if(json.has("spot_position")) {
                     JSONArray positions = json.getJSONArray("spot_position");
                     if(i < positions.length()) {
                        this.spotX.put(spots[i], Float.parseFloat(positions.getString(i).split(",")[0]));
                        this.spotY.put(spots[i], Float.parseFloat(positions.getString(i).split(",")[1]));
                        continue;
                     }
                  }

                  if(json.has("position")) {
                     this.spotX.put(spots[i], Float.parseFloat(json.getString("position").split(",")[0]));
                     this.spotY.put(spots[i], Float.parseFloat(json.getString("position").split(",")[1]));
                  }
               }
            }
         }

         // Entries under spot are either objects with spotName, position, scale and spotAnimation,
         // or plain spot names that take the icon's shared scale; optJSONObject returns null for
         // the plain names. The resulting array replaces any icon_spot set from progressive_iap.
         if(json.has("spot")) {
            JSONArray spotArray = json.getJSONArray("spot");
            Integer[] iconSpots = new Integer[spotArray.length()];

            for(int i = 0; i < spotArray.length(); ++i) {
               JSONObject spotJson = spotArray.optJSONObject(i);
               if(spotJson != null) {
                  int spotId = parseSpotId(spotJson.getString("spotName"));
                  iconSpots[i] = Integer.valueOf(spotId);
                  String[] coords = spotJson.getString("position").split(",");
                  this.spotX.put(spotId, Float.parseFloat(coords[0]));
                  this.spotY.put(spotId, Float.parseFloat(coords[1]));
                  this.spotIconScale.put(spotId, Float.parseFloat(spotJson.getString("scale")));
                  this.iconAnimations.put(spotId, spotJson.getString("spotAnimation"));
               } else {
                  int spotId = parseSpotId(spotArray.getString(i));
                  iconSpots[i] = Integer.valueOf(spotId);
                  this.spotIconScale.put(spotId, Float.parseFloat(json.getString("scale")));
               }
            }

            this.spotIds.put("icon_spot", iconSpots);
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   /**
    * The main productId is added to skus first, so the fetch always includes it. After the fetch
    * is submitted, the promo and each id in spotIdList get immediate currency, SKU and price
    * values, taken from a new ProductInfo or, while ExtensionManager.isSessionStarted is set, the
    * fixed values USD, 0.99 and a SKU prefixed Test_Product_SKU_.
    */
   public final void loadPrices() {
      ProductInfo product = new ProductInfo(this.productId);
      if(!this.skus.contains(product)) {
         this.skus.add(product);
      }

      // Fetches store details for all SKUs in the background and refreshes the per-spot prices.
      DynamicIapManager.getFixedExecutor().submit(new Runnable() {
         @Override
         public void run() {
            try {
               // A progressive promo updates its catalog instead of fetching SKUs, and no price
               // fields are written on that path; onPricesLoaded is still called.
               if (PromoSpot.this.iconType == IconType.PROGRESSIVE && PromoSpot.progressiveIapOf(PromoSpot.this) != null) {
                  PromoSpot.progressiveIapOf(PromoSpot.this).updateAll();
               } else {
                  // SKU ids are passed in skus order.
                  String[] proSkus = new String[PromoSpot.this.skus.size()];

                  for (int i = 0; i < PromoSpot.this.skus.size(); ++i) {
                     proSkus[i] = ((ProductInfo) PromoSpot.this.skus.get(i)).getProductId();
                  }

                  IapProduct[] products = IapManager.fetchProductInfoWithDefaultTimeout(proSkus);
                  // A null result skips matching but still reaches onPricesLoaded.
                  if (products != null) {
                     // The outer loop stops at the shorter of skus and products, so three SKUs and
                     // two results only visit the first two SKUs; the inner loop scans every
                     // result for a matching productId.
                     for (int i = 0; i < PromoSpot.this.skus.size() && i < products.length; ++i) {
                        try {
                           for (int p = 0; p < products.length; ++p) {
                              // Store results are matched by productId, not by their position in
                              // the array. A product the store did not return is null.
                              if (products[p] != null && ((ProductInfo) PromoSpot.this.skus.get(i)).getProductId().equals(products[p].productId)) {
                                 ((ProductInfo) PromoSpot.this.skus.get(i)).applyDetails(products[p]);
                              }
                           }
                        } catch (Exception e) {
                           e.printStackTrace();
                        }

                        // Only the entry for the main productId updates the promo's own price
                        // fields and the maps for every spot in spotIdList.
                        if (((ProductInfo) PromoSpot.this.skus.get(i)).getProductId().equals(PromoSpot.this.productId)) {
                           if (ExtensionManager.isSessionStarted) {
                              PromoSpot.assignCurrency(PromoSpot.this, "USD");
                              PromoSpot.assignSku(PromoSpot.this, "Test_Product_SKU_" + PromoSpot.this.productId);
                              PromoSpot.assignPrice(PromoSpot.this, "0.99");
                           } else {
                              PromoSpot.assignCurrency(PromoSpot.this, ((ProductInfo) PromoSpot.this.skus.get(i)).getCurrency());
                              PromoSpot.assignSku(PromoSpot.this, ((ProductInfo) PromoSpot.this.skus.get(i)).getProductId());
                              PromoSpot.assignPrice(PromoSpot.this, ((ProductInfo) PromoSpot.this.skus.get(i)).getPrice());
                           }

                           Iterator spotIterator = PromoSpot.spotIdListOf(PromoSpot.this).iterator();

                           while (spotIterator.hasNext()) {
                              Integer spotId = (Integer) spotIterator.next();
                              PromoSpot.this.spotCurrencies.put(spotId, PromoSpot.currencyOf(PromoSpot.this));
                              PromoSpot.this.spotSkus.put(spotId, PromoSpot.skuOf(PromoSpot.this));
                              PromoSpot.this.spotPrices.put(spotId, PromoSpot.priceOf(PromoSpot.this));
                           }
                        }
                     }
                  }
               }

               // Reached on every path that did not throw; an exception prints and skips this
               // call.
               BaseManager.callbacks.onPricesLoaded(PromoSpot.this);
            } catch (Exception e) {
               e.printStackTrace();
            }

         }
      });
      if(ExtensionManager.isSessionStarted) {
         this.currency = "USD";
         this.sku = "Test_Product_SKU_" + this.productId;
         this.price = "0.99";
      } else {
         this.currency = product.getCurrency();
         this.sku = product.getProductId();
         this.price = product.getPrice();
      }

      // Ids outside spotIdList, such as the event spots, get no entries here.
      Iterator k = this.spotIdList.iterator();

      while(k.hasNext()) {
         Integer i = (Integer)k.next();
         this.spotCurrencies.put(i, this.currency);
         this.spotSkus.put(i, this.sku);
         this.spotPrices.put(i, this.price);
      }

   }

   /**
    * Changes only the state; skus, offers and prices are left as they are.
    */
   public void markPurchased() {
      this.state = PromoSpot.State.PURCHASED;
   }

   /**
    * Matching is case-insensitive: scrollable gives WEBVIEW and progressive gives PROGRESSIVE; a
    * missing icon, a missing type, any other value or a JSON error gives IMAGE.
    */
   public final void parseIconType(JSONObject json) {
      try {
         if(json.has("icon")) {
            JSONObject icon = json.getJSONObject("icon");
            if(icon.has("type")) {
               if(icon.getString("type").equalsIgnoreCase("scrollable")) {
                  this.iconType = PromoSpot.IconType.WEBVIEW;
                  return;
               }
               if(icon.getString("type").equalsIgnoreCase("progressive")) {
                  this.iconType = PromoSpot.IconType.PROGRESSIVE;
                  return;
               }
            }
         }
         this.iconType = PromoSpot.IconType.IMAGE;
      } catch (JSONException e) {
         this.iconType = PromoSpot.IconType.IMAGE;
         e.printStackTrace();
      }
   }

   public static enum State {
      IDLE,
      PURCHASED,
      SHOWING,
      MINIMIZED;

      /**
       * Builds a new array in declaration order on each call, so a caller can change it without
       * affecting later calls.
       */
      public static PromoSpot.State[] allStates() {
         return new PromoSpot.State[]{IDLE, PURCHASED, SHOWING, MINIMIZED};
      }
   }

   public static enum DisplayType {
      POPUP,
      SCREEN,
      SUBSCRIPTION,
      MULTIPLE_POPUP;

      /**
       * Builds a new array in declaration order on each call.
       */
      public static PromoSpot.DisplayType[] allDisplayTypes() {
         return new PromoSpot.DisplayType[]{POPUP, SCREEN, SUBSCRIPTION, MULTIPLE_POPUP};
      }
   }

   public static enum VisibilityLevel {
      HIGH,
      REGULAR,
      LOW;

      /**
       * Builds a new array in declaration order on each call.
       */
      public static PromoSpot.VisibilityLevel[] allVisibilityLevels() {
         return new PromoSpot.VisibilityLevel[]{HIGH, REGULAR, LOW};
      }
   }

   public static enum IconType {
      WEBVIEW,
      IMAGE,
      ANIMATION,
      PROGRESSIVE;

      /**
       * Builds a new array in declaration order on each call.
       */
      public static PromoSpot.IconType[] allIconTypes() {
         return new PromoSpot.IconType[]{WEBVIEW, IMAGE, ANIMATION, PROGRESSIVE};
      }
   }
}
