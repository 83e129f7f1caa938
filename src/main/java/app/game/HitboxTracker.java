/*
 * Holds, in static state, a list of on-screen targets and a single current selection that steers
 * touch input. Collectors walk a skeleton's bounding boxes or take single items into tracked.
 * select hides the previous current, shows the new one and moves the touch position to its centre.
 * swapPending sets a copy of another list aside and remembers the current target; flushPending
 * later rebuilds tracked from that copy and reselects the remembered target. getCurrent hides the
 * selection while paused or while GameManager.ready is set.
 */
package app.game;

import app.core.IteratorCursor;
import app.core.Log2;
import app.core.ObjectList;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.attachments.Attachment;
import com.esotericsoftware.spine.attachments.BoundingBoxAttachment;
import game.GameManager;
import game.Positionable;
import game.SkeletonHitTester;
import game.SpriteActor;
import skeleton.SkeletonBoxes;

import java.util.Iterator;

public abstract class HitboxTracker {
    public static Positionable current;
    public static float timer;
    public static ObjectList tracked = new ObjectList();
    public static ObjectList pending = new ObjectList();
    public static Positionable previous;
    public static boolean queued = false;
    public static boolean paused;

    /**
     * Leaves tracked null; the collectors recreate it, but addTracked and flushPending expect it
     * to exist.
     */
    public static void clearTracked() {
        if (tracked != null) {
            tracked.clear();
        }
        tracked = null;
    }

    public static void collectFromSkeleton(Skeleton skeleton, boolean firstCollect) {
        if (tracked == null) {
            tracked = new ObjectList();
        }
        // A skeleton without a default skin adds nothing, though tracked has still been created
        // above.
        if (skeleton.getData().getDefaultSkin() == null) return;

        IteratorCursor it = SkeletonBoxes.of(skeleton).iterator();
        while (it.advance()) {
            BoundingBoxTarget box = (BoundingBoxTarget) it.getCurrent();
            if (!tracked.contains(box)) {
                addTracked(box);
            }
            // Only the first box in bounds gets selected; the rest are still tracked
            if (firstCollect && !box.isVisible()) {
                // isInBounds already rejects a box whose isVisible is true, so the outer check
                // only skips the call; for BoundingBoxTarget, isVisible is true when its slot
                // shows no attachment or forceHidden is set.
                if (isInBounds(box)) {
                    select(box);
                    firstCollect = false;
                }
            }
        }
    }

    public static void collectByName(SkeletonHitTester actor, String name, float v) {
        if (tracked == null) {
            tracked = new ObjectList();
        }
        IteratorCursor iterator = SkeletonBoxes.of(actor.getSkeleton()).iterator();
        while (iterator.advance()) {
            {
                BoundingBoxTarget box = (BoundingBoxTarget) iterator.getCurrent();
                // Every box is added with no contains check, and each box with the matching name
                // that passes isInBounds is selected in turn, so the last one wins.
                addTracked(box);
                if (box.toString().equals(name)) {
                    if (!box.isVisible()) {
                        if (isInBounds(box)) {
                            select(box);
                        }
                    }
                }
            }
        }
    }

    public static void collectSkeleton(SkeletonHitTester actor, boolean firstCollect) {
        if (tracked == null) {
            tracked = new ObjectList();
        }

        collectFromSkeleton(actor.getSkeleton(), firstCollect);
    }

    public static void trackItem(SpriteActor a) {
        if (tracked == null) {
            tracked = new ObjectList();
        }
        if (!tracked.contains(a)) {
            addTracked(a);
        }
    }

    public static void trackAndSelect(Positionable pos, boolean autoSelect) {
        if (tracked == null) {
            tracked = new ObjectList();
        }
        if (!tracked.contains(pos)) {
            addTracked(pos);
        }
        if (autoSelect) {
            select(pos);
        }
    }

    public static void addTracked(Positionable pos) {
        tracked.add(pos);
    }

    public static void swapPending(ObjectList pendingCollector) {
        Log2.printRaw(pending.size() + "\t" + tracked.size());

        pending.clear();
        // Remembered so that flushPending can reselect the same target once the list is restored.
        previous = current;
        IteratorCursor it = pendingCollector.iterator();
        while (it.advance()) {
            pending.add(it.getCurrent());
        }
        Log2.printRaw(pending.size() + "\t" + tracked.size());
        // Stays true until flushPending runs with a non-empty pending list.
        queued = true;
    }

    public static void clearCurrent() {
        if (current != null) {
            current.setVisible(false);
            current = null;
        }
    }

    public static void unpause() {
        paused = false;
    }

    public static void activate(Positionable pos) {
        // While GameManager.ready is set, activation is skipped and the old selection stays.
        if (GameManager.ready) {
            return;
        }
        select(pos);

        if (current != null) {
            GameManager.setTouchPosition(current.getRight(), current.getTop());
        }
    }

    public static ObjectList getTracked() {
        return tracked;
    }

    public static boolean isPaused() {
        return paused;
    }

    public static boolean isInBounds(Positionable box) {
        if (box.isVisible()) {
            return false;
        }
        float right = box.getRight();
        float top = box.getTop();
        // The centre may lie up to 10 pixels outside the screen: with a width of 800, a right of
        // -5 passes and 815 fails.
        if (right > -10 && right < GameManager.screenWidth + 10 && top > -10 && top < GameManager.screenHeight + 10) {
            return true;
        }
        return false;
    }

    public static void clearAll() {
        if (tracked != null) {
            tracked.clear();
        }
        clearCurrent();
    }

    public static void updateCurrent(Positionable current) {
        if (tracked == null) return;
        // Drops the given item from tracked only; the static current is untouched even when it is
        // the same object.
        tracked.remove(current);
    }

    public static Positionable getCurrent() {
        // The stored selection is kept, so it comes back as soon as pause and ready are both
        // false.
        if (paused || GameManager.ready) return null;
        return current;
    }

    public static void flushPending() {
        Log2.printRaw(pending.size() + "\t" + tracked.size());
        // With nothing set aside, tracked and current stay as they are, and queued remains true if
        // swapPending set it.
        if (pending.size() == 0) {
            return;
        }
        clearAll();
        queued = false;
        IteratorCursor it = pending.iterator();
        boolean isFirst = true;
        while (it.advance()) {
            addTracked((Positionable) it.getCurrent());
            if (isFirst) {
                // activate runs once, on the first restored item, and selects previous rather than
                // that item; if previous is null, select only clears the current selection.
                activate(previous);
                isFirst = false;
            }
        }
        Log2.printRaw(pending.size() + "\t" + tracked.size());
        pending.clear();
    }

    public static void select(Positionable selection) {
        clearCurrent();
        if (selection == null) return;
        current = selection;
        current.setVisible(true);
        // A target named superCoinSubBox, in any case, gets rotation 0.6 and all others get 1;
        // BoundingBoxTarget ignores the rotation.
        if (current != null && current.toString().equalsIgnoreCase("superCoinSubBox")) {
            current.setRotation(0.6f);
        } else {
            current.setRotation(1f);
        }
        timer = 0;
        GameManager.setTouchPosition(current.getRight(), current.getTop());
    }

    /** Names the screens use: reset, resetBounds and clear empty the focus list. */
    public static void reset() { clearAll(); }

    public static void resetBounds() { clearAll(); }

    public static void clear() { clearAll(); }

    /** Keeps the given list aside (a panel opens over the screen); refresh brings it back. */
    public static void clearList(ObjectList list) { swapPending(list); }

    public static void refresh() { flushPending(); }

    public static void removeSurface(Positionable pos) { updateCurrent(pos); }
}
