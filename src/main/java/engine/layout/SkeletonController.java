package engine.layout;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

import app.download.EventHandler;
import com.esotericsoftware.spine.Skeleton;
import effects.AnimationPlayer;

/**
 * Drives an SDK screen's skeleton by named animation ids (BuildFlags.idOf): fireEvent starts an
 * animation, getState tells which one runs, updateLayout advances and poses the skeleton. The
 * skeleton's bones and position are reached through skeleton (an ElementManager; elements is the
 * same object), its name and id through skeletonRef.
 */
public class SkeletonController
{
	/** Plays the animations (the spine 3.8 player). */
	public AnimationPlayer playerSource;
	/** Players of the other Spine runtime branches the layout code knows; none is made in this build. */
	public sprite.Player appSource;
	public text.Player textSource;
	public shape.Player animatorSource;
	public ElementManager skeleton;
	public ElementManager elements;
	public Log2 skeletonRef;
	public float scale;

	public SkeletonController(EventHandler listener, effects.SkeletonLoader assets)
	{
		playerSource = new AnimationPlayer(listener, assets);
		scale = assets instanceof SkeletonLoader ? ((SkeletonLoader) assets).scale : 1f;
		skeleton = elements = new ElementManager(this);
		skeletonRef = elements.dataHelper.helper;
	}

	public static void renderSkeleton(PolygonSpriteBatch batch, ElementManager skeleton)
	{
		if (skeleton.mapSource != null) AnimationPlayer.draw(batch, skeleton.mapSource);
	}

	public static void renderSkeleton(PolygonSpriteBatch batch, Skeleton skeleton)
	{
		AnimationPlayer.draw(batch, skeleton);
	}

	/** Starts animation id, looping or once. */
	public void fireEvent(int animationId, boolean loop)
	{
		playerSource.setAnimation(animationId, loop ? -1 : 1);
	}

	/** Id of the running animation. */
	public int getState()
	{
		return playerSource.animationId;
	}

	public void updateLayout()
	{
		playerSource.update();
	}

	public int getSlotCount()
	{
		return playerSource.skeleton.getSlots().size;
	}

	/** The scale the skeleton was loaded with. */
	public float getScale()
	{
		return scale;
	}
}
