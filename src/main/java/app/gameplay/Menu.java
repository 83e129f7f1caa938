package app.gameplay;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

import app.core.Listener2;
import app.game.Game;
import app.game.HitboxTracker;
import game.BitmapFont;
import game.GameManager;
import game.Positionable;

/**
 * The fuel widget shown in the menu and on level select: a gauge with the fuel left. Opening it
 * (before a start) takes the fuel for one level, plays a short drain, then tells the owner
 * (onComplete) that the start may go on. Tapping the gauge toggles the time to the next refill.
 * The owner is told of every open/close through onChange so it can rebuild its focus list.
 */
public class Menu implements Positionable
{
    /** How long the drain is shown before the owner is told to go on. */
    public static final float DRAIN_SECONDS = 0.8f;

    public Listener2 owner;
    public boolean interactive;
    public float x;
    public float y;
    public float scale;
    public float width;
    public float height;
    public boolean showing;
    public boolean expanded;
    public boolean selected;
    public float highlight = 1f;
    public float timer;
    public String place = "";
    private long lastUpdate;

    public Menu(Listener2 owner, boolean interactive, float x, float y, float scale)
    {
        this.owner = owner;
        this.interactive = interactive;
        this.x = x;
        this.y = y;
        this.scale = scale;
        resize();
    }

    public void resize()
    {
        width = GameManager.screenWidth * scale;
        height = width * 0.35f;
    }

    /**
     * Takes the fuel for one start and begins the drain. Without enough fuel nothing opens and
     * the owner is not told to go on.
     */
    public void show(Listener2 owner, String place)
    {
        if (owner != null)
        {
            this.owner = owner;
        }
        this.place = place;
        FuelSystemConfig fuel = GameConfig.getFuelSystem();
        if (!fuel.useFuel())
        {
            return;
        }
        FuelSystemConfig.report("currencySink", place, fuel.fuelPerLevel);
        showing = true;
        timer = 0;
        lastUpdate = System.currentTimeMillis();
        if (this.owner != null)
        {
            this.owner.onChange(1);
        }
    }

    public void open(Listener2 owner, String place)
    {
        show(owner, place);
    }

    public boolean isShowing()
    {
        return showing;
    }

    public boolean isOpen()
    {
        return showing;
    }

    /** Advances the drain; when it ends the widget closes and the owner goes on with the start. */
    public void update()
    {
        long now = System.currentTimeMillis();
        float dt = lastUpdate == 0 ? 0 : (now - lastUpdate) / 1000f;
        lastUpdate = now;
        if (!showing)
        {
            return;
        }
        timer += dt;
        if (timer >= DRAIN_SECONDS)
        {
            showing = false;
            timer = 0;
            GameConfig.getFuelSystem().fuelReady = false;
            if (owner != null)
            {
                owner.onChange(0);
                owner.onComplete();
            }
        }
    }

    public boolean contains(int px, int py)
    {
        return px >= x - width / 2 && px <= x + width / 2 && py >= y - height / 2 && py <= y + height / 2;
    }

    public boolean containsPoint(int px, int py)
    {
        return contains(px, py);
    }

    /** A tap on the gauge toggles the refill time; true when the tap was taken. */
    public boolean handleTouch(int px, int py)
    {
        if (!interactive || showing || !contains(px, py))
        {
            return false;
        }
        Game.playClickSound();
        expanded = !expanded;
        if (owner != null)
        {
            owner.onChange(expanded ? 1 : 0);
        }
        return true;
    }

    /** Text of the gauge: fuel left of the maximum, or "∞" with unlimited fuel. */
    public String getLabel()
    {
        FuelSystemConfig fuel = GameConfig.getFuelSystem();
        if (fuel.unlimited || fuel.infiniteFuel || fuel.fuelSubActive)
        {
            return "FUEL \u221e";
        }
        String label = "FUEL " + fuel.getValue() + "/" + fuel.maxFuel;
        if (expanded && fuel.getValue() < fuel.maxFuel)
        {
            label += " +1 in " + fuel.refillMinutes + "m";
        }
        return label;
    }

    public void draw(PolygonSpriteBatch batch)
    {
        update();
        BitmapFont font = Game.hudFont;
        if (font == null || GameConfig.getFuelSystem().hidden)
        {
            return;
        }
        float s = highlight * (showing ? 1f - 0.2f * (timer / DRAIN_SECONDS) : 1f);
        font.drawCentered(batch, getLabel(), x, y, s);
    }

    /** Puts the gauge in the TV focus list. */
    public void registerSurface()
    {
        if (interactive)
        {
            HitboxTracker.trackAndSelect(this, false);
        }
    }

    /**
     * Called by the owner every frame it updates (LevelSelectScreen.pauseOverlays): the drain is
     * timed by the clock in update, so it goes on and the start follows.
     */
    public void pause()
    {
    }

    public void resume()
    {
        lastUpdate = System.currentTimeMillis();
    }

    public void dispose()
    {
        showing = false;
        owner = null;
    }

    @Override
    public void setRotation(float f)
    {
        highlight = f;
    }

    @Override
    public float getTop()
    {
        return y;
    }

    @Override
    public void setVisible(boolean flag)
    {
        selected = flag;
    }

    @Override
    public float getRight()
    {
        return x;
    }

    @Override
    public boolean isVisible()
    {
        return selected;
    }
}
