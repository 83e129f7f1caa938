package app.scene;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.esotericsoftware.spine.SkeletonData;

/**
 * Adds static atlas and skeleton data shared by every subclass; its no-argument constructor passes
 * layer 0 and a null context, which clears AnimatedScene.context.
 */
public abstract class AssetScene extends AnimatedScene {


    public static TextureAtlas atlas;
    public static SkeletonData skeletonData;

    protected AssetScene() {
        super(0, null);
    }
}
