package app.game;

import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.Slot;
import com.esotericsoftware.spine.attachments.BoundingBoxAttachment;
import game.GameManager;
import game.Positionable;
import skeleton.SkeletonBoxes;

public class BoundingBoxTarget implements Positionable {
    public Skeleton skeleton;
    public float scaleY;
    public Slot slot;
    public float scaleX;
    public boolean forceHidden;
    public Bone bone;
    public BoundingBoxAttachment attachment;
    public float[] worldVertices;

    /**
     * Scale starts at 1; bone, slot and the vertex buffer stay null until the first getBone call
     * that finds the slot holding the attachment.
     */
    public BoundingBoxTarget(BoundingBoxAttachment attachment, Skeleton skeleton) {
        this.scaleX = 1.0f;
        this.scaleY = 1.0f;
        this.attachment = attachment;
        this.skeleton = skeleton;
    }

    private void resolveBones() {
        // Bone and slot are looked up by name on the skeleton, and the vertex buffer is sized from
        // the attachment, so it is allocated once and reused by every getTop/getRight call.
        slot = SkeletonBoxes.slotOf(skeleton, attachment);
        if (slot == null) {
            return;
        }
        bone = slot.getBone();
        worldVertices = new float[attachment.getWorldVerticesLength()];
    }

    public Bone getBone() {
        if (bone == null) {
            // An attachment that no slot holds has no bone: null is returned and resolution is
            // retried on the next call.
            resolveBones();
        }
        return bone;
    }

    @Override
    public float getTop() {
        Bone b = getBone();
        if (b == null) {
            // Integer.MAX_VALUE places an unresolved box far off screen, so
            // HitboxTracker.isInBounds rejects it.
            return Integer.MAX_VALUE;
        }

        attachment.computeWorldVertices(slot, 0, attachment.getWorldVerticesLength(), worldVertices, 0, 2);

        float minX = Integer.MAX_VALUE;
        float minY = Integer.MAX_VALUE;
        float maxX = Integer.MIN_VALUE;
        float maxY = Integer.MIN_VALUE;

        for (int i = 0; i < worldVertices.length; i += 2) {
            float x = worldVertices[i];
            float y = worldVertices[i + 1];

            minX = Math.min(minX, x);
            minY = Math.min(minY, y);

            maxX = Math.max(maxX, x);
            maxY = Math.max(maxY, y);
        }
        // Vertical centre of the box, truncated to a whole number: y from 10 to 31 gives 10 + 21/2
        // = 20.5, returned as 20.
        return (int) ((minY + ((maxY - minY) / 2)));
    }

    @Override
    public void setRotation(float v) {

    }

    @Override
    public void setVisible(boolean b) {

        // Only showing logs the attachment name; hiding does nothing.
        if (b) {
            if (attachment != null && GameManager.currentCanvas != null) {
                GameManager.currentCanvas.logMessage(attachment.getName());
            }
        }
    }

    @Override
    public float getRight() {
        Bone b = getBone();
        if (b == null) {
            return Integer.MAX_VALUE;
        }

        attachment.computeWorldVertices(slot, 0, attachment.getWorldVerticesLength(), worldVertices, 0, 2);

        float minX = Integer.MAX_VALUE;
        float minY = Integer.MAX_VALUE;
        float maxX = Integer.MIN_VALUE;
        float maxY = Integer.MIN_VALUE;

        for (int i = 0; i < worldVertices.length; i += 2) {
            float x = worldVertices[i];
            float y = worldVertices[i + 1];

            minX = Math.min(minX, x);
            minY = Math.min(minY, y);

            maxX = Math.max(maxX, x);
            maxY = Math.max(maxY, y);
        }
        return (int) (minX + ((maxX - minX) / 2));
    }

    @Override
    public boolean isVisible() {
        // Callers treat true as "skip this box": it is then never selected or reported in bounds.
        return (slot != null && slot.getAttachment() == null) || forceHidden;
    }

    /**
     * The target of the skeleton's bounding box with this name (the studio runtime kept scale on
     * the attachment itself; here it lives on the target). Null when the skeleton has no such box.
     */
    public static BoundingBoxTarget find(Skeleton skeleton, String name) {
        app.core.IteratorCursor it = SkeletonBoxes.of(skeleton).iterator();
        while (it.advance()) {
            BoundingBoxTarget target = (BoundingBoxTarget) it.getCurrent();
            if (target.toString().equals(name)) {
                return target;
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return attachment.getName();
    }
}
