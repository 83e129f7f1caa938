/*
 * Directional focus navigation over on-screen targets, with all of its state held in static
 * fields. rebuildNodes samples AppHub.platform on a grid over bounds and grows one SelectableBox
 * for each distinct target. updateSelection clamps those boxes, installs them as nodeMap, and
 * keeps or picks a selection. selectInDirection moves the selection to the nearest box inside an
 * angular cone for a key code, and animate eases the highlight toward the selected box while
 * centering the camera on it. initBounds must run before rebuildNodes, isInDirection or
 * isOnScreen, since all three read bounds.
 */
package gameplay;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

import app.download.AppHub;
import app.download.Bitmap2;
import app.download.BoundsMath;
import app.download.KeyIterator;
import app.download.Palette;
import app.download.Screen3;
import app.util.Map2;
import app.util.Utility;
import params.ParamFilter;

public abstract class SelectionManager {
   public static boolean autoSelect = true;
   /**
    * tick uses this as the number of frames between rebuilds, not as a cell size.
    */
   public static int cellWidth = 20;
   /**
    * rebuildNodes uses this as the horizontal sampling step.
    */
   public static int cellHeight = 20;
   /**
    * rebuildNodes uses this as the vertical step between sampled rows.
    */
   public static int cellSpacing = 20;
   /**
    * Maps each target object to its box. updateSelection replaces the whole map, and the map is
    * null before the first rebuild.
    */
   public static Map2 nodeMap;
   public static Object selectedTarget;
   /**
    * Phase in degrees, advanced by 5 in each animate call and passed to BoundsMath.oscillate to
    * produce pulse.
    */
   public static float angle;
   public static float pulse;
   /**
    * selectedHeight, selectedWidth and the two center fields hold the drawn highlight geometry.
    * selectTarget and selectNode snap them to a box, and animate then eases them toward it.
    */
   public static float selectedHeight;
   public static float selectedWidth;
   public static float selectedCenterX;
   public static float selectedCenterY;
   public static Screen3 bounds;
   public static int frameCounter;
   /**
    * Half-width in degrees of the cone used by isInDirection, which adds a further 8-degree margin
    * on each side.
    */
   public static float defaultAngle = 60.0F;
   public static boolean debugMode = false;

    /**
     * Measures from the selected box's center, or from the center of bounds when nothing is
     * selected, and keeps the on-screen node in the cone with the smallest distance to that point.
     * When no node qualifies, the same scan is repeated, at most six times in all. The selection
     * is left unchanged if no node is found.
     */
    public static void selectInDirection(int d) {
        if (nodeMap != null) {
            SelectableBox thisNode = (SelectableBox)nodeMap.get(selectedTarget);
            SelectableBox closestNode = null;

            boolean nodeFound = false;
            // Float.MAX_VALUE, so the first qualifying node always replaces it.
            float closestDist = 3.4028235E38F;

            for(int rounds = 0; !nodeFound; ++rounds) {
                KeyIterator itr = nodeMap.keys();

                Palette p1 = new Palette();
                Palette p2 = new Palette();

                while(itr.hasNext()) {
                    SelectableBox node = (SelectableBox)nodeMap.get(itr.next());
                    if (isInDirection(node, thisNode, d) && isOnScreen(node)) {
                        if (thisNode != null) {
                            p1.x = thisNode.getCenterX();
                            p1.y = thisNode.getCenterY();
                        } else {
                            p1.x = bounds.getWidth() / 2.0F;
                            p1.y = bounds.getHeight() / 2.0F;
                        }

                        p2.x = node.getCenterX();
                        p2.y = node.getCenterY();
                        float dd = BoundsMath.distanceBetween(p2, p1);
                        if (dd < closestDist) {
                            closestNode = node;
                            nodeFound = true;
                            closestDist = dd;
                        }
                    }
                }

                if (rounds > 4) {
                    break;
                }
            }

            if (closestNode != null) {
                selectNode(closestNode);
            }

        }
    }

    public static void clearSelection() {
        selectedTarget = null;
    }

    public static void reset() {
        if (nodeMap != null) {
            nodeMap.clear();
        }

        selectedTarget = null;
    }

    /**
     * Linear search comparing boxes by identity. Returns null when the box is not a value in
     * nodeMap.
     */
    public static Object findKey(SelectableBox node) {
        KeyIterator itr = nodeMap.keys();

        Object o;
        do {
            if (!itr.hasNext()) {
                return null;
            }

            o = itr.next();
        } while((SelectableBox)nodeMap.get(o) != node);

        return o;
    }

    public static Object getSelected() {
        return selectedTarget;
    }

    public static SelectableBox getSelectedNode() {
        return nodeMap != null ? (SelectableBox)nodeMap.get(selectedTarget) : null;
    }

    /**
     * Picks the target whose box's top-left corner is nearest to (0,0), and skips targets that
     * have no box. It falls back to the first target, so targets must not be empty;
     * updateSelection checks this before calling.
     */
    public static Object findClosestTarget(ParamFilter targets, Map2 nodeMap) {
        Object target = targets.get(0);
        float closest = 3.4028235E38F;

        for(int i = 0; i < targets.size(); ++i) {
            SelectableBox node = (SelectableBox)nodeMap.get(targets.get(i));
            if (node != null) {
                float dist = BoundsMath.distance(0.0F, 0.0F, node.left, node.top);
                if (dist < closest) {
                    target = targets.get(i);
                    closest = dist;
                }
            }
        }

        return target;
    }

    /**
     * Screen id 14 widens the half-cone to 90 degrees. With the 8-degree margin, that accepts 196
     * degrees of directions instead of 136.
     */
    public static float getAngleLimit() {
        if (AppHub.currentScreen != null && AppHub.currentScreen.screenId == 14) {
            return 90.0F;
        }

        return defaultAngle;
    }

    /**
     * Creates bounds at the origin from the screen dimensions. It must run before any method that
     * reads bounds.
     */
    public static void initBounds() {
        bounds = new Screen3(0.0F, 0.0F, AppHub.getScreenHeight(), AppHub.getScreenWidth());
    }

    /**
     * Returns false for a null node, for the origin itself, and for a node whose center equals the
     * origin's center. Otherwise it takes the normalized angle from the origin to the node's
     * center. Codes 114, 115, 116 and 117 accept cones around 90, 270, 180 and 0 degrees. With the
     * default limit of 60, code 115 accepts angles in [202, 338).
     */
    public static boolean isInDirection(SelectableBox node, SelectableBox origin, int direction) {
        float centerX = bounds.getWidth() / 2.0F;
        float centerY = bounds.getHeight() / 2.0F;

        if (origin != null) {
            centerX = origin.getCenterX();
            centerY = origin.getCenterY();
        }

        boolean isInDirection = false;
        if (node == null) {
            return false;
        }

        if (origin == null ||
                !origin.equals(node) && (origin.getCenterX() != node.getCenterX() || origin.getCenterY() != node.getCenterY())) {
            float angle;
            switch(direction) {
                case 115:
                    angle = Utility.normalizeAngle((float) Utility.angleBetween(centerX, centerY, node.getCenterX(), node.getCenterY()));
                    if (angle < 270.0F + getAngleLimit() + 8.0F && angle >= 270.0F - getAngleLimit() - 8.0F) {
                        isInDirection = true;
                    }
                    break;
                case 116:
                    angle = Utility.normalizeAngle((float)Utility.angleBetween(centerX, centerY, node.getCenterX(), node.getCenterY()));
                    if (angle < 180.0F + getAngleLimit() + 8.0F && angle >= 180.0F - getAngleLimit() - 8.0F) {
                        isInDirection = true;
                    }
                    break;
                case 117:
                    angle = Utility.normalizeAngle((float)Utility.angleBetween(centerX, centerY, node.getCenterX(), node.getCenterY()));
                    // The cone around 0 degrees wraps past 360, so this case uses OR. With a limit
                    // of 60 it accepts angles below 68 or above 292.
                    if (angle < getAngleLimit() + 8.0F || angle > 360.0F - getAngleLimit() - 8.0F) {
                        isInDirection = true;
                    }
                    break;
                case 114:
                    angle = Utility.normalizeAngle((float)Utility.angleBetween(centerX, centerY, node.getCenterX(), node.getCenterY()));
                    if (angle < 90.0F + getAngleLimit() + 8.0F && angle >= 90.0F - getAngleLimit() - 8.0F) {
                        isInDirection = true;
                    }
            }

            return isInDirection;
        } else {
            return false;
        }
    }

    /**
     * Allows centers up to 10 units outside bounds on each side.
     */
    public static boolean isOnScreen(SelectableBox node) {
        float cx = node.getCenterX();
        float cy = node.getCenterY();
        return cx > bounds.getLeft() - 10.0F && cx < bounds.getRight() + 10.0F && cy > bounds.getTop() - 10.0F && cy < bounds.getBottom() + 10.0F;
    }

    /**
     * Only codes 114 to 117 move the selection; every other key is ignored.
     */
    public static void onKeyPressed(int keyCode) {
        switch(keyCode) {
            case 114:
            case 115:
            case 116:
            case 117:
                selectInDirection(keyCode);
        }

    }

    public static void renderDebug(PolygonSpriteBatch spriteBatch) {
        try {
            if (selectedTarget != null) {
                // The outline is scaled by 1 + pulse*0.1, so a pulse of 1 draws it 10 percent
                // larger than the eased size.
                Bitmap2.drawOutline(spriteBatch, selectedCenterX, selectedCenterY, selectedWidth * (1.0F + pulse * 0.1F), selectedHeight * (1.0F + pulse * 0.1F));
                if (debugMode) {
                    String disc = selectedTarget.getClass().getSimpleName() + " :: " + selectedTarget;
                    Bitmap2.drawText(spriteBatch, "selected: " + disc + " :: (" + selectedCenterX + ", " + selectedCenterY + ")", 0.0F, 0.0F, 72, 140, 0, 255, 0.7F);
                }
            }

            if (debugMode && nodeMap != null) {
                KeyIterator itr = nodeMap.keys();

                while(itr.hasNext()) {
                    Object obj = itr.next();
                    SelectableBox node = (SelectableBox)nodeMap.get(obj);
                    node.draw(spriteBatch);
                    String disc = obj.getClass().getSimpleName() + "@" + Integer.toHexString(obj.hashCode());
                    Bitmap2.drawTextAligned(spriteBatch, "" + disc, node.getCenterX(), node.getCenterY() + 30.0F, Palette.labelAlign, 0.5F);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Scans the screen cell by cell and merges neighbouring cells that belong to the same target into one box.
    public static void rebuildNodes() {
        // Clears everything only when there is no current screen and the platform also reports
        // empty.
        if (AppHub.currentScreen == null && AppHub.platform.isEmpty()) {
            reset();
        } else {
            ParamFilter targets = new ParamFilter();
            Map2 newNodeMap = new Map2();
            int offsetX = cellHeight;
            int offsetY = cellSpacing;
            int maxColumns = AppHub.platform.getWidth() / offsetX;
            int maxRows = AppHub.platform.getHeight() / offsetX;
            int curX = (int)bounds.getLeft();
            int curY = (int)bounds.getTop();

            // Moves a sample point across each row from left to right. A hit on a target not yet
            // seen starts a box at that point and grows it pixel by pixel left, right, up and down
            // through the point while the lookup returns the same target object. A hit on a known
            // target grows its box to include the point. A miss advances by offsetX. The loop ends
            // once curY reaches the bottom of bounds.
            while (true) {
                Object nextTarget = AppHub.platform.getTargetAt(0, curX, curY);
                if (nextTarget == null) {
                    nextTarget = AppHub.platform.getFallbackTargetAt(0, curX, curY);
                }

                // A null lookup or the "-999" marker is treated as empty space.
                if (nextTarget != null && !nextTarget.equals("-999")) {
                    SelectableBox node = (SelectableBox)newNodeMap.get(nextTarget);
                    if (node == null) {
                        node = new SelectableBox();
                        float startX = curX;
                        node.left = startX;
                        float startY = curY;
                        node.top = startY;
                        node.setTarget(nextTarget);
                        if (debugMode) {
                            node.color = SelectableBox.getColorForId(nextTarget.hashCode());
                        }

                        newNodeMap.put(nextTarget, node);
                        targets.add(nextTarget);

                        int i = curX;
                        while (true) {
                            --i;
                            Object neighbour = AppHub.platform.getTargetAt(0, i, curY);
                            if (neighbour == null) {
                                neighbour = AppHub.platform.getFallbackTargetAt(0, i, curY);
                            }
                            // Neighbours are compared by reference, so an equal but distinct
                            // object ends the walk.
                            if (neighbour == null || neighbour != nextTarget) {
                                break;
                            }
                            float pos = i;
                            if (pos < bounds.getLeft() || pos > bounds.getRight()) {
                                break;
                            }
                            node.moveWithin(pos, startY);
                        }

                        i = curX;
                        while (true) {
                            ++i;
                            Object neighbour = AppHub.platform.getTargetAt(0, i, curY);
                            if (neighbour == null) {
                                neighbour = AppHub.platform.getFallbackTargetAt(0, i, curY);
                            }
                            if (neighbour == null || neighbour != nextTarget) {
                                break;
                            }
                            float pos = i;
                            if (pos < bounds.getLeft() || pos > bounds.getRight()) {
                                break;
                            }
                            node.moveWithin(pos, startY);
                        }

                        i = curY;
                        while (true) {
                            --i;
                            Object neighbour = AppHub.platform.getTargetAt(0, curX, i);
                            if (neighbour == null) {
                                neighbour = AppHub.platform.getFallbackTargetAt(0, curX, i);
                            }
                            if (neighbour == null || neighbour != nextTarget) {
                                break;
                            }
                            float pos = i;
                            if (pos < bounds.getTop() || pos > bounds.getBottom()) {
                                break;
                            }
                            node.moveWithin(startX, pos);
                        }

                        i = curY;
                        while (true) {
                            ++i;
                            Object neighbour = AppHub.platform.getTargetAt(0, curX, i);
                            if (neighbour == null) {
                                neighbour = AppHub.platform.getFallbackTargetAt(0, curX, i);
                            }
                            if (neighbour == null || neighbour != nextTarget) {
                                break;
                            }
                            float pos = i;
                            if (pos < bounds.getTop() || pos > bounds.getBottom()) {
                                break;
                            }
                            node.moveWithin(startX, pos);
                        }
                    } else {
                        node.moveWithin(curX, curY);
                    }

                    // Jumps just past the box's right edge: a box ending at 140 continues the scan
                    // at 141.
                    curX = (int)(node.getRight() + 1.0F);
                    if (!(curX > bounds.getRight())) {
                        continue;
                    }

                    // After a hit the next row starts at the left of bounds.
                    curX = (int)bounds.getLeft();
                    curY += offsetY;
                    if (!(curY >= bounds.getBottom())) {
                        continue;
                    }
                } else {
                    curX += offsetX;
                    if (!(curX > bounds.getRight())) {
                        continue;
                    }

                    curY += offsetY;
                    if (!(curY >= bounds.getBottom())) {
                        // After a miss the next row starts at x=0.
                        curX = 0;
                        continue;
                    }
                }

                break;
            }

            // Passes the platform's focused target as the preferred choice for the fresh boxes.
            updateSelection(newNodeMap, targets, AppHub.platform.getFocusedTarget());
        }

    }

    /**
     * Clamps every box and then installs the new map. The current selection is kept if its target
     * still has a box. Otherwise the selection is cleared and replaced by preferredTarget when
     * that has a box, or else by the top-left-most target. When preferredTarget is null, the
     * selection stays empty.
     */
    public static void updateSelection(Map2 newNodeMap, ParamFilter targets, Object preferredTarget) {
        Object[] arr = newNodeMap.values();

        for(int i = 0; i < arr.length; ++i) {
            ((SelectableBox)arr[i]).clampToBounds(bounds);
        }

        nodeMap = newNodeMap;
        SelectableBox selectedNode = (SelectableBox)newNodeMap.get(selectedTarget);
        if (selectedTarget == null || selectedNode == null) {
            clearSelection();
            if (preferredTarget != null) {
                if (newNodeMap.containsKey(preferredTarget)) {
                    selectTarget(preferredTarget);
                } else if (targets.size() > 0) {
                    Object topPref = findClosestTarget(targets, newNodeMap);
                    selectTarget(topPref);
                }
            }
        }

    }

    /**
     * Snaps the highlight directly to the box, with no easing, and recenters the camera. The
     * target must have a box in nodeMap.
     */
    public static void selectTarget(Object selectedTarget) {
        clearSelection();
        if (selectedTarget != null) {
            SelectionManager.selectedTarget = selectedTarget;
            angle = 0.0F;
            SelectableBox obj = (SelectableBox)nodeMap.get(selectedTarget);
            selectedHeight = obj.getHeight();
            selectedWidth = obj.getWidth();
            selectedCenterX = obj.getCenterX();
            selectedCenterY = obj.getCenterY();
            AppHub.moveCamera(obj.getCenterX(), obj.getCenterY());
        }
    }

    /**
     * Resolves the box back to its key by identity. A box not found in nodeMap leaves the
     * selection cleared.
     */
    public static void selectNode(SelectableBox node) {
        clearSelection();
        if (node != null) {
            Object o = findKey(node);
            if (o != null) {
                selectedTarget = o;
                selectedHeight = node.getHeight();
                selectedWidth = node.getWidth();
                selectedCenterX = node.getCenterX();
                selectedCenterY = node.getCenterY();
                angle = 0.0F;
                SelectableBox obj = (SelectableBox) nodeMap.get(selectedTarget);
                AppHub.moveCamera(obj.getCenterX(), obj.getCenterY());
            }
        }
    }

    /**
     * With the default cellWidth of 20, the boxes are rebuilt every 20th call while animate runs
     * on every call.
     */
    public static void tick() {
        ++frameCounter;
        if (frameCounter == cellWidth) {
            rebuildNodes();
            frameCounter = 0;
        }

        animate();
    }

    /**
     * Needs the selected target to have a box; updateSelection clears any selection that loses its
     * box. The phase wraps by subtraction: 360 becomes 365 and then -5, and keeps rising by 5 per
     * frame from there. The highlight fields move toward the box with a factor of 0.1 each frame.
     */
    public static void animate() {
        if (selectedTarget != null && nodeMap != null) {
            SelectableBox node = (SelectableBox)nodeMap.get(selectedTarget);
            AppHub.moveCamera(node.getCenterX(), node.getCenterY());
            angle += 5.0F;
            if (angle > 360.0F) {
                angle = 360.0F - angle;
            }

            pulse = BoundsMath.oscillate(angle);
            selectedHeight = BoundsMath.lerp(selectedHeight, node.getHeight(), 0.1F);
            selectedWidth = BoundsMath.lerp(selectedWidth, node.getWidth(), 0.1F);
            selectedCenterX = BoundsMath.lerp(selectedCenterX, node.getCenterX(), 0.1F);
            selectedCenterY = BoundsMath.lerp(selectedCenterY, node.getCenterY(), 0.1F);
        }
    }
}
