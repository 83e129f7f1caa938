/*
 * Holds the player, three walls and the other game objects in static lists. Each frame it advances
 * them, tests overlapping bounds for collisions and draws them sorted into draw layers. The
 * constructor fills allObjects with the player and walls first, so updateAll can cut the list back
 * to those four. update runs every object and drops any that set collisionFlag during its own
 * update, then updates the message queue and calls checkCollisions. draw rebuilds the layer lists
 * from allObjects and pendingObjects each frame and paints them from back to front. The lists and
 * flags are static, so a new instance replaces the ones a previous instance used.
 */
package game;

import app.core.IteratorCursor;
import app.core.ObjectList;
import app.core.PlatformService;
import app.game.Game;
import app.game.GameScreen;
import app.game.Rider;
import app.game.VfxEffect;
import app.game.Wall;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

/**
 * Keeps the game entities, draws them by layer and checks their collisions.
 */
public class EntityManager
{
    /**
     * The player Rider created in the constructor; it is also stored as the owning screen's player
     * and sits at index 0 of allObjects.
     */
    public Rider boundary;
    public GameScreen owner;
    /**
     * Second list of objects that are updated and drawn like allObjects but never
     * collision-checked; updateAll clears it and resetPending recreates it.
     */
    public static ObjectList pendingObjects;
    /**
     * Every object that is updated and collision-checked; indices 0 to 3 hold the player and walls
     * added by the constructor.
     */
    public static ObjectList allObjects;
    public static MessageQueue spatialIndex;
    
    // Draw layers
    public ObjectList lanes0;
    public ObjectList lanes1;
    public ObjectList lanes2;
    public ObjectList lanes3;
    public ObjectList lanes4;
    public ObjectList overlayList;
    public static boolean needsSort;
    /**
     * Set by an object during its own update to ask for its removal; update clears it before each
     * object and checks it afterwards.
     */
    public static boolean collisionFlag;
    public Wall[] wallArray;
    
    public EntityManager(GameScreen owner)
    {
        pendingObjects = new ObjectList();
        allObjects = new ObjectList();
        // The player is added before the walls so it stays at index 0, which the four-object cut
        // in updateAll depends on.
        boundary = new Rider(owner, 4);
        owner.player = boundary;
        allObjects.add(boundary);
        this.owner = owner;
        
        wallArray = new Wall[3];

        for (int i = 0; i < wallArray.length; i++)
        {
            // Wall i gets i+1 and i as its two arguments, so the three walls are built with (1,0),
            // (2,1) and (3,2).
            wallArray[i] = new Wall(owner, i + 1, i);
            allObjects.add(wallArray[i]);
        }

        spatialIndex = new MessageQueue();
        spatialIndex.font = Game.gameplayFont;

        lanes0 = new ObjectList();
        lanes1 = new ObjectList();
        lanes2 = new ObjectList();
        lanes3 = new ObjectList();
        lanes4 = new ObjectList();
        overlayList = new ObjectList();
    }

    /**
     * True when both objects share a layer, or when o2 has a positive group equal to o1's layer;
     * o1.layer 2 with o2.layer 3 and o2.group 2 gives true, while a group of 0 never matches.
     */
    public static boolean sameLayer(GameObject o1, GameObject o2)
    {
        if (o1.layer != o2.layer)
        {
            if (o2.group <= 0 || o2.group != o1.layer)
            {
                return false;
            }
        }
        return true;
    }

    /**
     * True only when o2 is solid and one object's targetLayer equals the other's layer;
     * o1.targetLayer 3 against o2.layer 3 passes. Only o2's solid flag is read, so the result
     * depends on argument order.
     */
    public static boolean touches(GameObject o1, GameObject o2)
    {
        if (o1.targetLayer != o2.layer && o1.layer != o2.targetLayer)
        {
            return false;
        }
        
        if(!o2.solid)
        {
            return false;
        }
        
        return true;
    }

    /**
     * Either rule is enough; checkCollisions calls this with both orders of each pair, so the
     * answer can differ between the two passes.
     */
    public static boolean canCollide(GameObject o1, GameObject o2)
    {
        return sameLayer(o1, o2) || touches(o1, o2);
    }

    /**
     * Drops the static lists and clears both flags; the constructor must run again before update
     * or draw can use the lists.
     */
    public static void resetAll()
    {
        allObjects = null;
        spatialIndex = null;
        pendingObjects = null;
        needsSort = false;
        collisionFlag = false;
    }

    /**
     * Tolerates a null allObjects or pendingObjects, so it can be called after resetAll; the
     * effect pool is released only when pendingObjects exists.
     */
    public static void updateAll()
    {
        // Keep only the first four objects (player and walls)
        while (allObjects != null && 4 < allObjects.size())
        {
            // Removing at index 4 shifts later items down, so the loop ends when exactly the four
            // constructor objects remain.
            allObjects.removeAt(4);
        }
        
        if(pendingObjects == null)
        {
            return;
        }

        pendingObjects.clear();
        
        VfxEffect.releasePool();
    }

    public final void addToLayer(GameObject object)
    {
        // The default zOrder of 9999 means no explicit order, so the object's layer picks the list
        // instead; zOrder 9999 with layer 3 goes to lanes2.
        int zValue = object.zOrder;
        if(zValue == 9999)
        {
            zValue = object.layer;
        }

        // Values other than 10, -10 and 0 to 4 match no case, so such objects are left out of
        // every list and not drawn.
        switch(zValue)
        {
            case 10:
                overlayList.add(object);
                break;
            case -10:
                lanes4.add(object);
                break;
            case 0:
            case 1:
                lanes0.add(object);
                break;
            case 2:
                lanes1.add(object);
                break;
            case 3:
                lanes2.add(object);
                break;
            case 4:
                lanes3.add(object);
                break;
        }
    }

    /**
     * Tests every ordered pair of distinct objects that both have bounds, so an overlapping pair
     * is visited twice and each side's onCollide can run. The overlap test uses strict
     * comparisons, so boxes that only share an edge do not collide: a right of 10 against a left
     * of 10 fails. top is compared as greater than bottom, so bounds grow upward.
     */
    public void checkCollisions()
    {
        GameObject collidable;
        GameObject collidableInput;
        for (int i = 0; i < allObjects.size(); i++)
        {
            collidable = (GameObject) allObjects.get(i);
            for (int j = 0; j < allObjects.size(); j++)
            {
                collidableInput = (GameObject) allObjects.get(j);
                if (collidable != collidableInput && collidable.bounds != null && collidableInput.bounds != null)
                {
                    if(canCollide(collidable, collidableInput))
                    {
                        if (
                        collidable.bounds.right > collidableInput.bounds.left && 
                        collidable.bounds.left < collidableInput.bounds.right && 
                        collidable.bounds.top > collidableInput.bounds.bottom && 
                        collidable.bounds.bottom < collidableInput.bounds.top
                        )
                        {
                            // A true result marks the other object as collided; a false result
                            // leaves its flag unchanged, and nothing here resets it.
                            boolean foundValue = collidable.onCollide(collidableInput);
                            if (foundValue)
                            {
                                collidableInput.collided = foundValue;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Clears and drops allObjects and the message queue, so update and draw cannot run again until
     * a new instance is built.
     */
    public void dispose()
    {
        allObjects.clear();
        allObjects = null;
        spatialIndex.dispose();
        spatialIndex = null;
        boundary = null;
        wallArray = null;
    }

    /**
     * Paints in list order, so later items in a layer are drawn over earlier ones.
     */
    public final void drawList(PolygonSpriteBatch g, ObjectList objectList)
    {
        IteratorCursor itList = objectList.iterator();
        while (itList.advance())
        {
            ((GameObject) itList.getCurrent()).paint(g);
        }
    }
    
    public void update(float timeDelta)
    {
        GameObject collidable;
        for (int i = 0; i < allObjects.size(); i++)
        {
            collidable = (GameObject) allObjects.get(i);
            // Cleared before each object so a flag left by the previous object does not remove
            // this one.
            collisionFlag = false;
            collidable.update(timeDelta);
            if (collisionFlag)
            {
                allObjects.remove(collidable);
                // Stepping i back makes the next pass read the object that shifted into the
                // removed slot instead of skipping it.
                i--;
            }
        }

        // Pending objects are the pooled effects; one that sets collisionFlag is dropped.
        for (int i = 0; i < pendingObjects.size(); i++)
        {
            collidable = (GameObject) pendingObjects.get(i);
            collisionFlag = false;
            collidable.update(timeDelta);
            if (collisionFlag)
            {
                pendingObjects.remove(collidable);
                i--;
            }
        }

        // Only resets the request flag each frame.
        if (needsSort)
        {
            needsSort = false;
        }

        spatialIndex.update();
        // Collisions run after every update, so they test this frame's bounds and objects removed
        // above are no longer checked.
        checkCollisions();
    }

    /**
     * The layer lists are rebuilt from scratch on every call, so a change to an object's layer or
     * zOrder shows on the next draw. Lists are painted from lanes4 (-10) up to the overlay (10),
     * so higher values appear on top.
     */
    public void draw(PolygonSpriteBatch g)
    {
        //clean layers
        overlayList.clear();
        lanes4.clear();
        lanes0.clear();
        lanes1.clear();
        lanes2.clear();
        lanes3.clear();

        for(int i = 0; i < allObjects.size(); i++)
        {
            addToLayer((GameObject) allObjects.get(i));
        }

        // Pending objects are added after allObjects, so within the same layer they are drawn
        // above them.
        for(int i = 0; i < pendingObjects.size(); i++)
        {
            addToLayer((GameObject) pendingObjects.get(i));
        }

        drawList(g, lanes4);
        drawList(g, lanes0);
        drawList(g, lanes1);
        drawList(g, lanes2);
        drawList(g, lanes3);
        drawList(g, overlayList);
    }
    
    public void drawOverlay(PolygonSpriteBatch g)
    {
        // Pending effects are drawn with their layers in draw(); nothing goes on the overlay.
    }

    public void resetPending()
    {
        if (PlatformService.isPaid())
        {
            return;
        }
        // When isPaid reports true the method has already returned, so no new list or effect pool
        // is made.
        pendingObjects = new ObjectList();
        VfxEffect.createPool();
    }
}
