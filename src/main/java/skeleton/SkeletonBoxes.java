package skeleton;

import app.core.ObjectList;
import app.game.BoundingBoxTarget;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.Skin;
import com.esotericsoftware.spine.Slot;
import com.esotericsoftware.spine.attachments.Attachment;
import com.esotericsoftware.spine.attachments.BoundingBoxAttachment;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * What the studio's modified Spine runtime kept on its own classes, done over spine-libgdx 3.8:
 * a skeleton's list of bounding-box targets (built once per skeleton, one BoundingBoxTarget per
 * bounding-box attachment of its skins), the attachments of a skin, and the slot an attachment
 * belongs to (3.8 attachments do not know their slot).
 */
public final class SkeletonBoxes {
	private static final Map<Skeleton, ObjectList> lists = new WeakHashMap<Skeleton, ObjectList>();

	private SkeletonBoxes() {
	}

	/** The skeleton's bounding-box targets, in slot order; built on the first call. */
	public static synchronized ObjectList of(Skeleton skeleton) {
		ObjectList list = lists.get(skeleton);
		if (list == null) {
			list = new ObjectList();
			addBoxes(list, skeleton, skeleton.getSkin());
			addBoxes(list, skeleton, skeleton.getData().getDefaultSkin());
			lists.put(skeleton, list);
		}
		return list;
	}

	/** Drops the cached list, so the next of() sees the skeleton's current skin. */
	public static synchronized void forget(Skeleton skeleton) {
		lists.remove(skeleton);
	}

	private static void addBoxes(ObjectList list, Skeleton skeleton, Skin skin) {
		if (skin == null) return;
		for (Skin.SkinEntry entry : skin.getAttachments()) {
			if (entry.getAttachment() instanceof BoundingBoxAttachment) {
				list.add(new BoundingBoxTarget((BoundingBoxAttachment) entry.getAttachment(), skeleton));
			}
		}
	}

	/** Every attachment of the skin (empty for a null skin). */
	public static Array<Attachment> attachments(Skin skin) {
		Array<Attachment> result = new Array<Attachment>();
		if (skin == null) return result;
		for (Skin.SkinEntry entry : skin.getAttachments()) {
			result.add(entry.getAttachment());
		}
		return result;
	}

	/**
	 * The slot whose skin entry holds the attachment: the skeleton's skin first, then the default
	 * skin. Null when neither holds it.
	 */
	public static Slot slotOf(Skeleton skeleton, Attachment attachment) {
		Slot slot = slotIn(skeleton, skeleton.getSkin(), attachment);
		return slot != null ? slot : slotIn(skeleton, skeleton.getData().getDefaultSkin(), attachment);
	}

	private static Slot slotIn(Skeleton skeleton, Skin skin, Attachment attachment) {
		if (skin == null) return null;
		for (Skin.SkinEntry entry : skin.getAttachments()) {
			if (entry.getAttachment() == attachment) return skeleton.getSlots().get(entry.getSlotIndex());
		}
		return null;
	}
}
