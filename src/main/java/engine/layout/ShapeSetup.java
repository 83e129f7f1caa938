package engine.layout;

import com.esotericsoftware.spine.SkeletonData;

/**
 * Reads the skeleton data of the owner's source (spine 3.8 only in this build) and its name/id
 * (helper). helper stays null if the owner has no source.
 */
public class ShapeSetup {
    public  SkeletonData polygonData;
    public Log2 helper;
    public  ShapeSetup(ElementManager owner) {
        if (owner.mapSource  != null ) {
            this.polygonData =  owner.mapSource.getData();
            helper =  new Log2(this.polygonData);

        }
    }
}
