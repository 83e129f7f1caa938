/*
 * Holds floating text messages as Segments. enqueue selects the font and appends, update moves
 * each entry and drops it once expired, and render draws the rest. Coordinates are stored
 * multiplied by 1000 and divided back when drawn. One font field serves every entry, so each
 * enqueue changes the font used for all queued messages.
 */
package game;

import app.core.Log2;
import app.core.ObjectList;
import app.core.PlatformService;
import app.game.Game;
import app.game.GameConfig;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

public class MessageQueue {

    public ObjectList entries;

    public BitmapFont font;
    public float scale;
    public boolean pending;
    public int red;
    public int green;
    public int blue;
    public Point3 startPoint;

    public MessageQueue() {

        red = 255;
        green = 255;
        blue = 255;
        entries = new ObjectList();
        startPoint = new Point3(0 + (Game.scaleY(8.0F) * 1000), 0 + (Game.scaleX(5.0F) * 1000));
        initScale();
    }

    public Segment enqueue(String name, int duration, Point3 start, Point3 end, boolean correct) {
        selectFont(name);
        Segment segment = new Segment(name, duration, start, end, correct);
        entries.add(segment);
        pending = false;
        return segment;
    }

    public void dispose() {
        entries = null;
        font.dispose();
        font = null;
    }

    public void render(PolygonSpriteBatch spriteBatch) {
        for (int i = 0; i < entries.size(); i++) {

            Segment segment = (Segment) entries.get(i);
            if (font == null) {
                Log2.printRaw("Warning!!! MessageFont is not set in MessageQueue.cs");
                return;
            }

            float alpha;
            long elapsed = PlatformService.currentTimeMillis() - segment.startTime;

            if (segment.name.equals("GO!!")) {

            	// Only "GO!!" fades, rising for the first half of segment.index and falling after
            	// it: with scale 10 and index 1000, elapsed 50 gives 1.0 and elapsed 950 gives 1.0
            	// again.
            	if (elapsed > segment.index / 2) {
            		
            		alpha = ((float) (segment.index - elapsed) / ((float) segment.index / scale)) * 2.0F;
            		
            	}
                else alpha = ((float) elapsed / ((float) segment.index / scale)) * 2.0F;
            	
            }
            else alpha = 1.0F;
            // These four texts are drawn red and all others light green; the colour fields are
            // rewritten for each segment.
            if (segment.name.equalsIgnoreCase("Not Enough Stars") || segment.name.equalsIgnoreCase("-" + 100 / GameConfig.lives) || segment.name.equalsIgnoreCase("-100") || segment.name.equalsIgnoreCase("-"+GameConfig.maxSpeed)) {

                red = 255;
                green = 0;
                blue = 0;

            } else {

                red = 167;
                green = 255;
                blue = 100;
            }

            // scale is read above before this assignment, so a GO!! segment handled before this
            // line first runs uses 1.5 from initScale.
            scale = 10.0F;

            if (alpha > 1.8F) {
                alpha = 2.0F;
            }

            // Text at alpha 0.4 or less is skipped; alpha also scales the text, centred on start.x
            // by subtracting half its scaled width.
            if (alpha > 0.4F) {
            	font.drawColored(segment.name, spriteBatch, segment.start.x / 1000 - alpha*segment.scale*font.getWidth(segment.name) / 2, segment.start.y / 1000, red, green, blue, 255, alpha*segment.scale);
            }

        }

    }


    public final void selectFont(String s) {

		// == compares references, so checkpointFont is chosen only when s is the same String
		// object as the literal.
		if ("GO!!" == s) {

			font = Game.checkpointFont;

		}

		else this.font = Game.gameplayStrokeFont;
        
    }

    public final void initScale() {
        scale = 1.5F;
    }

    public void update() {
        for (int i = 0; i < entries.size(); i++) {
            Segment segment = (Segment) entries.get(i);
            long elapsed = PlatformService.currentTimeMillis() - segment.startTime;

            // During the first half of segment.index, each call adds end to start, so end acts as
            // a per-call velocity rather than a target.
            if (elapsed <= segment.index / 2) {
                
                segment.start.x+= + segment.end.x;
                segment.start.y+= + segment.end.y;

            }
           

            if (elapsed >= segment.index) {

                // Stepping i back after removeAt keeps the next entry from being skipped.
                entries.removeAt(i);
                i--;

                if (entries.size() > 0) {
                    Segment segment1 = (Segment) entries.get(0);
                }
            }
        }
    }
}
