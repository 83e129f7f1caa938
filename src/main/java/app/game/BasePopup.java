/*
 * Abstract contract for popups: subclasses supply their own showing, hiding, drawing, back and
 * touch handling and relayout on resize, and share a public name field.
 */
package app.game;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

public abstract class BasePopup {
    
    public String name;
    
    public abstract void show();
    
    public abstract void hide();
    
    public abstract void onBack();
    
    public abstract void draw(PolygonSpriteBatch batch);
    
    public abstract void onTouchDown(float x, float y);
    
    public abstract void onTouchUp(float x, float y);
    
    public abstract void resize();
}
