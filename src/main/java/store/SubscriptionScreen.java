/*
 * Shows a Spine-animated subscription offer with weekly, monthly, quarterly and annual boxes, a
 * price button and a back button. The constructor loads the assets, builds the SpineActor and its
 * hit tester, selects the weekly box and starts a background fetch of store prices. Touches are
 * hit-tested against named bounding boxes: findEntry and resolveBox switch the plan animation, and
 * onTouchUp selects boxes and starts purchases unless the plan or a longer one is active.
 * updatePrice turns the selected box into buttonLabel, and update handles the queued exit, fade,
 * positioning and hit bounds each frame.
 */
package store;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonJson;

import app.game.Game;
import app.core.Bitmap2;
import app.core.PlatformService;
import app.core.ResultListener;
import app.core.SpineActor;
import app.iap2.IapManager;
import app.iap2.IapProduct;
import app.util.Logger;
import game.CountdownTimer;
import game.GameManager;
import game.SceneNode;
import game.SkeletonHitTester;
import game.SpriteActor;
import gameplay.SelectionManager;

public class SubscriptionScreen extends SceneNode implements ResultListener {

    public SpriteActor backButton;
    public SkeletonData skeletonData;
    public boolean switchPending;
    public SpineActor scene;
    public SkeletonHitTester hitMapper;
    /**
     * Hashed animation names; setAnimation takes them as ids, and purchase maps scene.animationId
     * back to product and event ids through them.
     */
    public static  final int WEEKLY = PlatformService.hashString("weekly");
    public static final int MONTHLY = PlatformService.hashString("monthly");
    public static final int QUARTERLY = PlatformService.hashString("quarterly");
    public static final int ANNUAL = PlatformService.hashString("annual");
    public String defaultBox;
    public String selectedBox;

    /**
     * Text drawn on the price bone; only updatePrice sets it.
     */
    public String buttonLabel;

    /**
     * One label per plan, indexed 0 weekly, 1 monthly, 2 quarterly, 3 annual, matching the product
     * order in loadPrices.
     */
    public String[] prices;
    public TextureAtlas atlas;
    public Bone priceBone;
    public final int screenId = 101;
    /**
     * findEntry ignores touches while this half-second timer runs.
     */
    public CountdownTimer fade = new CountdownTimer(0.5f);

    /**
     * Static so other code can ask for a label refresh; update consumes the flag on the next
     * frame.
     */
    public static boolean refreshPending = false;

    public SubscriptionScreen() {
        index = 214;

        // Must come first, because the SpineActor is built from atlas and skeletonData.
        loadAssets();


        scene = new SpineActor(null, atlas, skeletonData);

        // The hit tester reads the skeleton's bounding boxes, so it needs the scene created above.
        hitMapper = new SkeletonHitTester(scene.skeleton);
        scene.setAnimation(WEEKLY, true);

// For Back Button:
        backButton = SpriteActor.createSingle(101, GameManager.screenWidth * 0.05f, GameManager.screenHeight * 0.94f,
                new Bitmap2("Images/GUI/back_button.png"));

        priceBone = scene.skeleton.findBone("price");

    // selectedBox is set before updatePrice so the first label is the weekly price or ACTIVE.
    defaultBox="weeklyBox";
    selectedBox= "weeklyBox";

        initLayout();
        fade.start();
        updatePrice();

        try {
            // Runs on its own thread; the label keeps its defaults until updatePrice runs again
            // after the fetch.
            loadPrices();
        } catch (Exception e) {
            e.getMessage();
        }

    }

    /**
     * Only flags the exit; update performs the scene change on the next frame.
     */
    private void setPending() {
        switchPending = true;
    }

@Override
public void onResult(int i, float v, String s) {
}
    @Override
    public void onCount(int i) {

    }

    @Override
    public void onPause() {
        // Pausing starts another price fetch.
        try {
            loadPrices();
        } catch (Exception e) {
            e.getMessage();
        }
    }

    /**
     * Fetches store info for all four products on a new thread and writes formatted prices into
     * prices. Defaults are set only while prices is still null, a null fetch result returns
     * leaving earlier values in place, and entries with a null product or id are skipped.
     */
    private void loadPrices() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String[] productNames = new String[]{
                        "free_weekly_sub_se",
                        "monthly_sub_se",
                        "quarter_sub_se",
                        "annual_sub_se",
                };

                if (prices == null) {
                    prices = new String[]{
                            "TRY FREE",
                            "BUY",
                            "BUY",
                            "BUY"
                    };
                }

                IapProduct[] iapProducts =
                        IapManager.fetchProductInfoWithDefaultTimeout(productNames);

                if (iapProducts == null) {
                    return;
                }

                for (int i = 0; i < iapProducts.length; i++) {
                    if (iapProducts[i] == null) continue;
                    if (iapProducts[i].productId == null) continue;

                    // The weekly slot shows the store price once the weekly product is already
                    // purchased; every other path through these branches sets TRY FREE.
                    if (iapProducts[i].productId.equals("free_weekly_sub_se")) {
                        boolean weeklyTaken =
                                IapManager.isPurchased("free_weekly_sub_se");

                        boolean hasTrial = iapProducts[i].extra != null;

                        if (weeklyTaken || !hasTrial) {
                            if (weeklyTaken) {
                                prices[0] = iapProducts[i].currencyCode + iapProducts[i].price;
                            } else if (!hasTrial
                                    && !"free_weekly_se"
                                    .toLowerCase()
                                    .contains("free")) {
                                prices[0] = iapProducts[i].currencyCode + iapProducts[i].price;
                            } else {
                                prices[0] = "TRY FREE";
                            }
                        } else {
                            prices[0] = "TRY FREE";
                        }

                    } else if (iapProducts[i].productId.equals("monthly_sub_se")) {
                        // Other plans show the currency code followed by the price, e.g. "USD" and
                        // "4.99" give "USD4.99".
                        prices[1] = iapProducts[i].currencyCode + iapProducts[i].price;
                    } else if (iapProducts[i].productId.equals("quarter_sub_se")) {
                        prices[2] = iapProducts[i].currencyCode + iapProducts[i].price;
                    } else if (iapProducts[i].productId.equals("annual_sub_se")) {
                        prices[3] = iapProducts[i].currencyCode + iapProducts[i].price;
                    }
                }
            }
        }).start();
    }


    @Override
    public void onTouchDown(int screenX, int screenY, int pointer) {

    }

    @Override
    public void onTouchUp(int pointer, int screenX, int screenY) {
        // The back button only queues the exit; the box hit test below still runs for the same
        // touch.
        if (backButton.containsPoint(screenX, screenY)) {
            setPending();
        }

        String boxHit = hitMapper.hitTestName(screenX, screenY);

        // Each plan box plays its animation, becomes selectedBox and refreshes the label. If a
        // longer plan is active and this one is not owned, the already-active dialog shows; if
        // neither holds, a purchase starts; an owned plan does nothing further.
        switch (boxHit) {
            case "weeklyBox":
                scene.setAnimation(WEEKLY, true);
                selectedBox = boxHit;
                updatePrice();

                if (isSubscribed(boxHit)) {

                    if (!Game.weeklyPurchased) {
                        String alreadyPurchased = IapManager.describeActiveSubscriptions();
                        PlatformService.showDialogWithButtons(
                                135,
                                "Subscription already active",
                                "You already have " + alreadyPurchased + " active.",
                                new String[]{"Ok"}
                        );
                    }
                } else if (!Game.weeklyPurchased) {
                    purchase();
                }
                break;
            case "monthlyBox":
                scene.setAnimation(MONTHLY, true);
                selectedBox=boxHit;
                updatePrice();

                if (isSubscribed(boxHit)) {

                    if (!Game.monthlyPurchased) {
                        String alreadyPurchased = IapManager.describeActiveSubscriptions();
                        PlatformService.showDialogWithButtons(
                                135,
                                "Subscription already active",
                                "You already have " + alreadyPurchased + " active.",
                                new String[]{"Ok"}
                        );
                    }
                } else if (!Game.monthlyPurchased) {
                    purchase();
                }
                break;
            case "quarterlyBox":
                scene.setAnimation(QUARTERLY, true);
                selectedBox = boxHit;
                updatePrice();

                if (isSubscribed(boxHit)) {

                    if (!Game.quarterlyPurchased) {
                        String alreadyPurchased = IapManager.describeActiveSubscriptions();
                        PlatformService.showDialogWithButtons(
                                135,
                                "Subscription already active",
                                "You already have " + alreadyPurchased + " active.",
                                new String[]{"Ok"}
                        );
                    }
                } else if (!Game.quarterlyPurchased) {
                    purchase();
                }
                break;
            case "annualBox":
                scene.setAnimation(ANNUAL, true);
                selectedBox = boxHit;
                updatePrice();

                if (isSubscribed(boxHit)) {

                    if (!Game.annualPurchased) {
                        String alreadyPurchased = IapManager.describeActiveSubscriptions();
                        PlatformService.showDialogWithButtons(
                                135,
                                "Subscription already active",
                                "You already have " + alreadyPurchased + " active.",
                                new String[]{"Ok"}
                        );
                    }
                } else if (!Game.annualPurchased) {
                    purchase();
                }
                break;
            // The price button acts on the box selected earlier, checked in the order annual,
            // quarter, monthly, weekly; e.g. with "monthlyBox" selected and a quarterly plan
            // active, it shows the dialog and skips the purchase. A purchase starts only when the
            // plan is neither owned nor covered by a longer one.
            case "pricebox": {
                boolean alreadyPurchased = false;

                if (selectedBox.contains("annual")) {
                    if (isSubscribed(selectedBox)) {
                        alreadyPurchased = true;
                        if (!Game.annualPurchased) {
                            String subscription = IapManager.describeActiveSubscriptions();
                            PlatformService.showDialogWithButtons(
                                    135,
                                    "Subscription already active",
                                    "You already have " + subscription + " active.",
                                    new String[]{"Ok"}
                            );
                        }
                    } else if (Game.annualPurchased) {
                        alreadyPurchased = true;
                    }
                } else if (selectedBox.contains("quarter")) {
                    if (isSubscribed(selectedBox)) {
                        alreadyPurchased = true;
                        if (!Game.quarterlyPurchased) {
                            String subscription = IapManager.describeActiveSubscriptions();
                            PlatformService.showDialogWithButtons(
                                    135,
                                    "Subscription already active",
                                    "You already have " + subscription + " active.",
                                    new String[]{"Ok"}
                            );
                        }
                    } else if (Game.quarterlyPurchased) {
                        alreadyPurchased = true;
                    }
                } else if (selectedBox.contains("monthly")) {
                    if (isSubscribed(selectedBox)) {
                        alreadyPurchased = true;
                        if (!Game.monthlyPurchased) {
                            String subscription = IapManager.describeActiveSubscriptions();
                            PlatformService.showDialogWithButtons(
                                    135,
                                    "Subscription already active",
                                    "You already have " + subscription + " active.",
                                    new String[]{"Ok"}
                            );
                        }
                    } else if (Game.monthlyPurchased) {
                        alreadyPurchased = true;
                    }
                } else if (selectedBox.contains("weekly")) {

                    if (isSubscribed(selectedBox)) {
                        alreadyPurchased = true;
                        if (!Game.weeklyPurchased) {
                            String subscription = IapManager.describeActiveSubscriptions();
                            PlatformService.showDialogWithButtons(
                                    135,
                                    "Subscription already active",
                                    "You already have " + subscription + " active.",
                                    new String[]{"Ok"}
                            );
                        }
                    } else if (Game.weeklyPurchased) {
                        alreadyPurchased = true;
                    }
                }

                if (!alreadyPurchased) {
                    purchase();
                }
            }
            break;
        }
    }

    @Override
    public Object findEntry(int pointer, int screenX, int screenY) {
        float x = screenX;
        float y = screenY;
        // The hit test runs before the fade check, but nothing is returned until the fade ends.
        String boxHit = hitMapper.hitTestName(x, y);
        // Ignore touches while the fade is still running
        if (fade.isRunning()) {
            return null;
        }
        // resolveBox also has a side effect: it can switch the animation when the hit box equals
        // the current selection.
        if (resolveBox(boxHit) != null) {
            return boxHit;
        }
        if (backButton.containsPointF(x, y)) {
            return backButton;
        }
        // Falls back to the base class when neither a box nor the back button is hit.
        return super.findEntry(pointer, screenX, screenY);
    }

    public final void purchase()
    {
        // Product and event ids come from the animation now playing, not from selectedBox; an
        // unknown id falls back to the weekly ids.
        String productId = subscriptionProductId(scene.animationId);
        String extraData = "";
        String eventId = subscriptionEventId(scene.animationId);
        app.core.PurchaseCallback narrative = null;

        app.core.IapManager.startPurchaseCheck(productId, extraData, eventId, narrative);
    }

    // True when a longer subscription than the given one is already active
    public boolean isSubscribed(String animStr){
        // e.g. "monthlyBox" is covered by an active quarterly or annual plan; names containing
        // none of weekly, monthly or quarter, such as annual ones, always give false.
        if (animStr.contains("weekly")) {
            return Game.monthlyPurchased || Game.quarterlyPurchased
                    || Game.annualPurchased;
        } else if (animStr.contains("monthly")) {
            return Game.quarterlyPurchased || Game.annualPurchased;
        } else if (animStr.contains("quarter")) {
            return Game.annualPurchased;
        }
        return false;
    }

    public final String subscriptionProductId(int animationId) {
        if (animationId == WEEKLY) return "free_weekly_sub_se";
        if (animationId == MONTHLY) return "monthly_sub_se";
        if (animationId == QUARTERLY) return "quarter_sub_se";
        if (animationId == ANNUAL) return "annual_sub_se";
        return "free_weekly_sub_se";
    }

    public final String subscriptionEventId(int animationId) {
        if (animationId == WEEKLY) return "free_weekly_se";
        if (animationId == MONTHLY) return "monthly_se";
        if (animationId == QUARTERLY) return "quarter_se";
        if (animationId == ANNUAL) return "annual_se";
        return "free_weekly_se";
    }

    @Override
    public void onTouchDragged(int screenX, int screenY, int pointer) {

    }

    @Override
    public void onKeyDown(int keycode) {

    }

    @Override
    public void onKeyUp(int keycode) {

    }


    @Override
    public void onCreate() {
        Logger.log("pause");
    }

    @Override
    public void update(float delta) {
        // A queued exit plays the click, requests scene 201 and returns before any animation work
        // this frame.
        if (switchPending) {
            Game.playClickSound();
            Game.requestScene(201);
            switchPending = false;
            return;
        }

        // The timer is stopped once its update reports it finished.
        if (fade.update()) fade.stop();


        // The skeleton is recentred before its pose is updated, and the hit bounds are refreshed
        // afterwards, so hit tests match what is drawn.
        scene.skeleton.setPosition(GameManager.screenWidth / 2f, GameManager.screenHeight / 2f);
        scene.update();
        hitMapper.updateBounds();

        if (refreshPending) {
            updatePrice();
            refreshPending = false;
        }

    }

    public final void initLayout() {

    }

    @Override
    public void onBack() {
        setPending();
    }

    @Override
    public void onClick(int screenX, int screenY) {

    }

    @Override
    public void renderBackground(PolygonSpriteBatch batch) {

    }

    @Override
    public void renderForeground(PolygonSpriteBatch batch) {
        SpineActor.render(batch, scene.skeleton);
        // Drawn after the skeleton so the label sits on top of it.
        Bitmap2.font.drawOnBoneScaled(batch, buttonLabel, priceBone, 1);

        backButton.renderDebug(batch);
    }

    /**
     * Loads only while atlas is null, so repeated calls reuse the assets; the JSON is read at 0.48
     * scale from internal files.
     */
    public void loadAssets() {
        if (atlas == null) {
            atlas = Bitmap2.loadAtlas("Images/subscriptionNew/" + "skeleton" + ".atlas");
            SkeletonJson json = new SkeletonJson(atlas);
            json.setScale(0.48f);
            skeletonData = json.readSkeletonData(Gdx.files.internal("Images/subscriptionNew/" + "skeleton" + ".json"));
        }
    }

    /**
     * Returns the hit name for any plan or price box, and null otherwise. When the box equals the
     * current selection in SelectionManager and another animation is playing, it selects the box,
     * plays that plan's animation and refreshes the label; e.g. "annualBox" and names with
     * "yearly" both map to ANNUAL.
     */
    public Object resolveBox(String boxHit) {
            if(boxHit.contains("weekly")){
                if(SelectionManager.getSelected()!=null) {
                    if (SelectionManager.getSelected().equals(boxHit)) {
                        if(!scene.getAnimationName().equals("weekly")) {
                            selectedBox=boxHit;
                            scene.setAnimation(WEEKLY, true);
                            updatePrice();
                        }
                    }
                }
                return boxHit;
        }
            else if(boxHit.contains("yearly") || boxHit.contains("annual")){
                if(SelectionManager.getSelected()!=null) {
                    if (SelectionManager.getSelected().equals(boxHit)){
                        if(!scene.getAnimationName().equals("annual")) {
                            selectedBox=boxHit;
                            scene.setAnimation(ANNUAL, true);
                            updatePrice();
                        }
                    }
                }
                return boxHit;
            }
            else if(boxHit.contains("monthly")){
                if(SelectionManager.getSelected()!=null) {
                    if (SelectionManager.getSelected().equals(boxHit)) {
                        if(!scene.getAnimationName().equals("monthly")) {
                            selectedBox=boxHit;
                            scene.setAnimation(MONTHLY, true);
                            updatePrice();
                        }
                    }
                }
                return boxHit;
            }
            else if(boxHit.contains("quarter"))
            {
                if(SelectionManager.getSelected()!=null) {
                    if (SelectionManager.getSelected().equals(boxHit)) {
                        if(!scene.getAnimationName().equals("quarterly")) {
                            selectedBox=boxHit;
                            scene.setAnimation(QUARTERLY, true);
                            updatePrice();
                        }
                    }
                }
                return boxHit;
            }
            else if(boxHit.contains("pricebox")){
                return boxHit;
            }
            return null;
        }


    /**
     * Sets buttonLabel to ACTIVE when the selected plan is owned, otherwise to that plan's entry
     * in prices; e.g. "quarterlyBox" without a quarterly purchase shows prices[2]. The defaults
     * and the weekly fallback let this run before loadPrices or any selection, and a selection
     * matching no plan leaves the label unchanged.
     */
    public void updatePrice(){
        if(prices==null) prices = new String[]{"TRY FREE", "BUY", "BUY", "BUY"};
        if(selectedBox==null) selectedBox="weekly";

        if(selectedBox.contains("weekly")) {

            if(Game.weeklyPurchased){
                buttonLabel = "ACTIVE";

                return;
            }

            buttonLabel = prices[0];
        }
        else if(selectedBox.contains("monthly")) {
            if(Game.monthlyPurchased){
                buttonLabel = "ACTIVE";
                return;
            }
            buttonLabel = prices[1];
        }
        else if(selectedBox.contains("quarter")) {
            if(Game.quarterlyPurchased){
                buttonLabel = "ACTIVE";
                return;
            }
            buttonLabel = prices[2];
        }
        else if(selectedBox.contains("annual") || selectedBox.contains("yearly")) {
            if(Game.annualPurchased){
                buttonLabel = "ACTIVE";
                return;
            }
            buttonLabel = prices[3];
        }
    }



    @Override
    public Object getPayload() {
        return "weeklyBox";
    }

    @Override
    public void onResume() {
        // Resets and drops the back button, clears the asset references and disposes the scene,
        // leaving these fields null; a later loadAssets would load the atlas again.
        if (backButton != null) backButton.reset();
        backButton = null;

        atlas = null;
        skeletonData = null;

        if (scene != null) scene.dispose();
        scene = null;
    }
}
