/*
 * Keeps a SkeletonBounds of a skeleton's bounding-box attachments, used for point hit tests and
 * for drawing those boxes as red outlines when debug logging is on. The bounds are computed only
 * in initHitboxes, so it must be called again after the skeleton moves for hits and outlines to
 * follow it.
 */
package spine.anim;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.FloatArray;

import app.download.Bitmap2;
import app.download.Palette;
import app.util.Logger;

import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonBounds;

import com.esotericsoftware.spine.attachments.BoundingBoxAttachment;

public class SkeletonDebugRenderer {

	public Skeleton skeleton;
	public boolean enabled = false;

	public Palette position = new Palette();
	public Palette offset = new Palette();
	public Palette scratch = new Palette();
	public Palette pivot = new Palette();
	public SkeletonBounds hitboxes = new SkeletonBounds();

	public SkeletonDebugRenderer(Skeleton skeleton) {
		this(skeleton,null);
	}

	/**
	 * Checks the overall box first, then the polygons, and returns the first containing
	 * attachment's name or an empty string.
	 */
	public String hitTest(float screenX,float screenY) {

		if (hitboxes.aabbContainsPoint(screenX, screenY)) {
			BoundingBoxAttachment poly = hitboxes.containsPoint(screenX, screenY);
			if (poly != null) {
				return poly.getName();
			}
		}

		return "";
	}

	/**
	 * Each polygon's interleaved x,y floats give vertices.size / 2 points, drawn shifted by the
	 * negated offset argument, which hides the field of that name.
	 */
	public void drawDebug(PolygonSpriteBatch batch, Palette offset) {

		if(!Logger.debugEnabled) return;

		Array<FloatArray> polygons = hitboxes.getPolygons();

		for (int i = 0; i < polygons.size; i++) {

			FloatArray vertices = polygons.get(i);

			Color color = Color.RED;

			Bitmap2.drawPolyline(batch, vertices.items, 1, vertices.size / 2,
					(int)(color.r * 255),
					(int)(color.g * 255),
					(int)(color.b * 255),
					(int)(color.a * 255),
					-offset.x,
					-offset.y
					);
		}

	}

	public SkeletonDebugRenderer(Skeleton skeleton,String path) {
		this.skeleton = skeleton;
		initHitboxes();
	}

	/**
	 * Passing true also computes the overall box that hitTest checks first.
	 */
	public void initHitboxes() {
		hitboxes.update(skeleton, true);
	}

}
