/*
 * Loads dialog and button graphics into static fields that UI code shares. loadAssets must run
 * before any field is read, because each one starts null. It creates the textures, wraps them in
 * nine-patches and then drawables, loads the dialog font and finally the dialog skeleton.
 */
package game;

import app.core.Bitmap2;
import app.game.GameAssets;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;

import java.io.IOException;

public abstract class UiAssets {

    public static Texture dialogTexture;
    public static Texture buttonTexture;
    public static Texture buttonGreenTexture;

    public static NinePatchDrawable buttonDrawable;
    public static NinePatchDrawable buttonGreenDrawable;
    public static NinePatchDrawable dialogDrawable;
    public static NinePatch buttonPatch;
    public static NinePatch dialogPatch;
    public static NinePatch buttonGreenPatch;

    public static BitmapFont dialogFont;

    public static Bitmap2 closeTexture;


    public static void loadAssets() {

        UiAssets.dialogTexture = new Texture("Images/dialogBox/boxpatch_9v3.png");
        // NinePatch takes the left, right, top and bottom border widths in pixels, here 182, 203,
        // 90 and 105, which stay fixed while the middle stretches.
        UiAssets.dialogPatch = new NinePatch(dialogTexture, 182, 203, 90, 105);
        UiAssets.buttonTexture = new Texture("Images/dialogBox/buttonpatch.9.png");
        UiAssets.buttonPatch = new NinePatch(buttonTexture, 23, 24, 20, 19);
        UiAssets.buttonGreenTexture = new Texture("Images/dialogBox/buttonpatchGreen.9.png");
        UiAssets.buttonGreenPatch = new NinePatch(UiAssets.buttonGreenTexture, 23, 24, 20, 19);
        UiAssets.closeTexture = new Bitmap2("Images/dialogBox/close.png", true);
        UiAssets.dialogDrawable = new NinePatchDrawable(dialogPatch);
        UiAssets.buttonDrawable = new NinePatchDrawable(UiAssets.buttonPatch);
        UiAssets.buttonGreenDrawable = new NinePatchDrawable(UiAssets.buttonGreenPatch);
        // A font load failure is only printed, leaving dialogFont null while loading continues.
        try {
            dialogFont = new BitmapFont("Font/dialogueBoxFont/font");
        } catch (IOException e) {
            e.printStackTrace();
        }

        GameAssets.loadDialogSkeleton();
    }
}
