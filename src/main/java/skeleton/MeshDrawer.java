package skeleton;

import app.core.Bitmap2;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;

/**
 * The textured-mesh drawing that the studio's modified SkeletonRenderer offered (drawMesh), done
 * with spine-libgdx 3.8's PolygonSpriteBatch. Vertices come five floats each: x, y, packed colour,
 * u, v, with x/y relative to the mesh centre and u/v from 0 to 1 across the image (or across the
 * sub-rectangle srcX, srcY, sWidth, sHeight of it, in pixels, when sWidth is positive).
 */
public final class MeshDrawer {
	private static float[] world = new float[0];

	private MeshDrawer() {
	}

	/**
	 * Scales each vertex by scale, turns it by angle degrees about (originX, 0), and places the
	 * mesh centre at (destX + offsetX, destY). A null vertex or triangle array draws nothing.
	 */
	public static void drawMesh(PolygonSpriteBatch batch, float[] vertices, float destX, float destY, float originX,
			float offsetX, float angle, float scale, short[] triangles, Bitmap2 image, int srcX, int srcY, int sWidth,
			int sHeight) {
		if (vertices == null || triangles == null || image == null) return;
		TextureRegion region = image.sprite;
		Texture texture = region != null ? region.getTexture() : image.texture2d;
		float u0, v0, u1, v1;
		if (region != null) {
			u0 = region.getU();
			v0 = region.getV();
			u1 = region.getU2();
			v1 = region.getV2();
		} else {
			u0 = 0;
			v0 = 0;
			u1 = 1;
			v1 = 1;
		}
		if (sWidth > 0 && sHeight > 0) {
			float texW = texture.getWidth(), texH = texture.getHeight();
			float baseU = u0, baseV = v0;
			u0 = baseU + srcX / texW;
			v0 = baseV + srcY / texH;
			u1 = u0 + sWidth / texW;
			v1 = v0 + sHeight / texH;
		}
		if (world.length < vertices.length) world = new float[vertices.length];
		float cos = MathUtils.cosDeg(angle), sin = MathUtils.sinDeg(angle);
		for (int i = 0; i + 4 < vertices.length; i += 5) {
			float x = vertices[i] * scale - originX, y = vertices[i + 1] * scale;
			world[i] = destX + offsetX + originX + x * cos - y * sin;
			world[i + 1] = destY + x * sin + y * cos;
			world[i + 2] = vertices[i + 2];
			world[i + 3] = u0 + vertices[i + 3] * (u1 - u0);
			world[i + 4] = v0 + vertices[i + 4] * (v1 - v0);
		}
		batch.draw(texture, world, 0, vertices.length - vertices.length % 5, triangles, 0, triangles.length);
	}
}
