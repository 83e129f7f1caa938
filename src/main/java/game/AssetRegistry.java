/*
 * Keeps static lists of atlases, textures and pixmaps so they can be released together by
 * disposeAll. Registration is ignored until enabled is set to true, and each list is created on
 * first use.
 */
package game;

import app.core.Bitmap2;
import app.core.ObjectList;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;

public abstract class AssetRegistry {
    public static ObjectList textures;
    public static ObjectList atlases;
    public static ObjectList pixmaps;

    public static boolean enabled = false;

    /**
     * Does nothing while enabled is false, so atlases created before enabling are never tracked.
     */
    public static void addAtlas(TextureAtlas atlas) {
        if(enabled) {
            if (atlases ==null) atlases = new ObjectList();
            atlases.add(atlas);
        }
    }
    public static void addTexture(Bitmap2 texture) {
        if(enabled) {
            if(textures ==null) textures = new ObjectList();
            textures.add(texture);
        }
    }
    /**
     * Each item is disposed inside its own try, so one failure is printed and the rest are still
     * disposed. The lists are cleared but kept, so a second call disposes nothing twice.
     */
    public static void disposeAll() {
        if(pixmaps !=null){
            for(int i = 0; i< pixmaps.size(); i++){
                try {
                    ((Pixmap) pixmaps.get(i)).dispose();
                } catch (Exception e) { e.printStackTrace(); }
            }
            pixmaps.clear();
        }
        if(atlases !=null){
            for(int i = 0; i< atlases.size(); i++){
                try {
                    ((TextureAtlas) atlases.get(i)).dispose();
                } catch (Exception e) { e.printStackTrace(); }
            }
            atlases.clear();
        }
        if(textures !=null){
            for(int i = 0; i< textures.size(); i++){
                try {
                    ((Bitmap2) textures.get(i)).dispose();
                } catch (Exception e) { e.printStackTrace(); }
            }
            textures.clear();
        }
    }


}
