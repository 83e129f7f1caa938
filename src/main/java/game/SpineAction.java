/*
 * Adapts a SpineActor to Grid for a GameObject. setCell switches the animation. reset moves the
 * skeleton to the owner and turns its root bone by -alpha, then calls owner.onCount when
 * marker.update returns true and size exceeds -1.
 */
package game;

import app.core.SpineActor;
import com.esotericsoftware.spine.Bone;

public class SpineAction extends Grid {
	
	public Bone bone;

	public SpineAction(GameObject obj, SpineActor marker) {
		
		this.owner = obj;
		this.marker = marker;
		this.actor = marker;
		marker.callback = this.owner;
		this.bone = marker.skeleton.getRootBone();
		
	}

	@Override
	public int getRows() {
		return 95;
	}

	@Override
	public int getCols() {
		return 100;
	}

	@Override
	public void setCell(int state, boolean force, int mode) {
		
		// Reduces to force || rows != state: an unchanged state replays only when forced.
		if (force && this.rows == state || this.rows != state) {
			
			this.marker.setAnimation(state, mode != 1);
			this.size = mode;
			
		}

		this.rows = state;
	}

	@Override
	public void reset() {
		
		this.marker.skeleton.setX(this.owner.position.x);
		this.marker.skeleton.setY(this.owner.position.y);
		
		this.bone.setRotation(-this.owner.alpha);
		
		if (this.marker.update() && this.size > -1)
			this.owner.onCount(this.rows);
		
	}

}
