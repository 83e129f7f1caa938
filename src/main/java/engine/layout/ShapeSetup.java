/*
 * Takes the data object from the one source the ElementManager holds, checked in the same sprite,
 * map, text, shape order, and wraps it in a Log2 helper. The Spine branch passes its SkeletonData
 * straight to Log2, while the other branches pass the result of getInfo(). With no source, every
 * field stays null.
 */
package engine.layout;

public class ShapeSetup {
    public sprite.FontKeys spriteData;
    public  com.esotericsoftware.spine.SkeletonData polygonData;
    public text.Config textureData;
    public shape.FontKeys shapeData;
    public Log2 helper;
    public  ShapeSetup(ElementManager owner) {
        if (owner.spriteSource  != null ) {
            this.spriteData =  owner.spriteSource.getData();
                helper =  new Log2(this.spriteData.getInfo());

        }
        else if (owner.mapSource  != null ) {
            this.polygonData =  owner.mapSource.getData();
            helper =  new Log2(this.polygonData);

        }
        else if (owner.textSource  != null ) {
            this.textureData =  owner.textSource.getData();
            helper =  new Log2(this.textureData.getInfo());

        }
        else if (owner.shapeSource  != null ) {
            this.shapeData =  owner.shapeSource.getData();
            helper =  new Log2(this.shapeData.getInfo());
        }
    }
}
