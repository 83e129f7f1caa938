package app.core;

import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationState.TrackEntry;
import com.esotericsoftware.spine.Event;

/**
 * The track-index listener of the studio's modified Spine runtime (start, end, complete with a loop
 * count, event), carried onto spine-libgdx 3.8's AnimationStateAdapter, which reports TrackEntry
 * objects instead of track indices.
 */
public abstract class TrackListener extends AnimationState.AnimationStateAdapter {
	/** An animation started on the track. */
	public abstract void a(int trackIndex);

	/** An animation ended on the track (replaced or cleared). */
	public abstract void b(int trackIndex);

	/** An animation completed a loop; loopCount is the number of loops done so far. */
	public abstract void c(int trackIndex, int loopCount);

	/** A timeline event fired on the track. */
	public abstract void d(int trackIndex, Event event);

	@Override
	public void start(TrackEntry entry) {
		a(entry.getTrackIndex());
	}

	@Override
	public void end(TrackEntry entry) {
		b(entry.getTrackIndex());
	}

	@Override
	public void complete(TrackEntry entry) {
		c(entry.getTrackIndex(), loopCount(entry));
	}

	@Override
	public void event(TrackEntry entry, Event event) {
		d(entry.getTrackIndex(), event);
	}

	/** Loops completed by the entry: its track time over the animation's length. */
	public static int loopCount(TrackEntry entry) {
		float duration = entry.getAnimationEnd() - entry.getAnimationStart();
		return duration > 0 ? (int) (entry.getTrackTime() / duration) : 1;
	}
}
