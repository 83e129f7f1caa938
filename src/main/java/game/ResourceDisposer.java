/*
 * Releases resources held in an object's declared fields through reflection. Each field that is
 * not excluded has its value released according to its declared type, then is set to null.
 * Exceptions are logged and the loop carries on. Afterwards it requests garbage collection, logs
 * memory and pauses.
 */
package game;

import app.core.Bitmap2;
import app.core.Log2;
import app.core.ObjectList;
import app.core.PlatformService;
import app.core.SoundEffect;
import app.core.SpineActor;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;

import java.lang.reflect.Field;

public abstract class ResourceDisposer {

    public static void disposeFields(Object object, ObjectList excluded, boolean filterByClass) {

        // With filterByClass, object must be a Class and serves as the read target, which suits
        // static fields; instance-field reads throw IllegalArgumentException, caught below.
        Class<?> objectClass = filterByClass ? (Class<?>) object : object.getClass();

        PlatformService.logMemoryStats();
        Log2.log("Deallocationg " + objectClass.getDeclaredFields().length + " resources from " + object.getClass().getName() + "...", (short) 1);

        for (int i = 0; i < objectClass.getDeclaredFields().length; i++) {

            Field field = objectClass.getDeclaredFields()[i];

            try {

                field.setAccessible(true);

                // Excluded values are matched by equals, and continue skips the nulling step, so
                // they stay set.
                if (isExcluded(field.get(object), excluded)) {
                    Log2.log("Excluding " + field.getName(), (short) 1);
                    continue;
                }

                Log2.log("[" + (i + 1) + "] Unloading... " + field.getName() + " : " + field.get(object), (short) 1);

                // Primitive and null fields skip both release and nulling.
                if (field.getType().isPrimitive() || field.get(object) == null) 
                	continue;
                
                // Types match the declared field type exactly, so a field declared as a subclass
                // or as Object is only nulled.
                if (field.getType().equals(Bitmap2.class)) {

                    Object target = field.get(object);
                    target.getClass().getMethod("dispose", new Class[]{}).invoke(target);
                }

                else if (field.getType().equals(TextureAtlas.class)) {

                    Object target = field.get(object);

                    target.getClass().getMethod("dispose", new Class[]{}).invoke(target);
                    
                }

                else if (field.getType().equals(GameObject.class)) ((GameObject) field.get(object)).reset();

                else if (field.getType().equals(SpriteActor.class)) {

                    Object target = field.get(object);

                    target.getClass().getMethod("deallocate", new Class[]{}).invoke(target);
                    
                }

                else if (field.getType().equals(SpineActor.class)) ((SpineActor) field.get(object)).clearSkeleton();
                
                else if (field.getType().equals(SoundEffect.class)) {

                    Object target = field.get(object);

                    target.getClass().getMethod("dispose", new Class[]{}).invoke(target);

                }

            }

            catch (IllegalArgumentException | NullPointerException e) {
            	
                Log2.printRaw("Exception in Deallocate but things are under control");
                
            }
            catch (Exception e) {
            	
                Log2.printRaw("Exception in Deallocate but things are under control");
                
            }

            try {
                // Runs even after a caught exception above, so a failed release still leaves the
                // field null when set succeeds.
                field.set(object, null);
            }
            catch (Exception e) {
            	
                Log2.printRaw("Exception in Deallocate but things are under control");
            }

        }

        System.gc();
        PlatformService.logMemoryStats();
        PlatformService.sleepThread(100);

    }

    /**
     * Returns false for a null target or null list.
     */
    public static boolean isExcluded(Object target, ObjectList list) {
    	
        if (target != null && list != null)
        	
            for (int i = 0; i < list.size(); i++)
                if (list.get(i).equals(target)) return true;

        return false;
        
    }

}
