package app.download;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

import params.ParamMap;

/**
 * Base of the in-house SDK's overlay screens that AppHub shows (id 13 cloud-sync conflict, 14
 * house ad). AppHub talks to a screen through update, render, touchDown, getHitObject,
 * isTouchHandled, getHitItem, isKeyDown, isKeyUp, isPausing, getValue and dispose. Subclasses
 * override the hooks those call; two naming sets of the hooks are in use and each pair is one hook
 * (canTouchDown/canHandleTouch, touchDownTarget/getHitObject, onTouchUp/touchUp,
 * touchDraggedTarget/getHitTarget, resetLayout/reset, getFocusTarget/getActor).
 */
public abstract class Button2
{
	public String name;
	public int screenId;
	public ParamMap params;
	/** true while the screen is modal: it blocks promos (AppHub.isBusy). */
	public boolean modal;
	/** set by a subclass once its assets are loaded. */
	public boolean ready;
	/** set by a subclass while it takes input. */
	public boolean enabled;

	public Button2(String name, int id, ParamMap params)
	{
		this.name = name;
		this.screenId = id;
		this.params = params;
	}

	// ---- called by AppHub ----

	/** Each frame: the screen's reset/resetLayout hook advances its animation and hit areas. */
	public void update()
	{
		reset();
	}

	public abstract void render(PolygonSpriteBatch batch);

	public void dispose()
	{
	}

	/** The value the screen offers to the game (its focus target). */
	public Object getValue()
	{
		return getActor();
	}

	/** What the game shows as focused while this screen is up without a game scene. */
	public Object getLabel()
	{
		return getValue();
	}

	/** Touch-down on the screen: true when the screen takes it. */
	public boolean touchDown(int pointer, float x, float y)
	{
		return canHandleTouch(pointer, x, y);
	}

	/** Touch-up: true when the screen handled the release. */
	public boolean isTouchHandled(int pointer, float x, float y)
	{
		return touchUp(pointer, x, y);
	}

	/** Object under a dragged touch ("-999" when none). */
	public Object getHitItem(int pointer, float x, float y)
	{
		return getHitTarget(pointer, x, y);
	}

	public boolean isKeyDown(int keyCode)
	{
		return onKeyDown(keyCode);
	}

	public boolean isKeyUp(int keyCode)
	{
		return onKeyUp(keyCode);
	}

	/** true while the screen is showing and not idle, so the game keeps paused. */
	public boolean isPausing()
	{
		return !isPanelIdle();
	}

	// ---- hooks ----

	public boolean canTouchDown(int pointer, float x, float y)
	{
		return false;
	}

	public boolean canHandleTouch(int pointer, float x, float y)
	{
		return canTouchDown(pointer, x, y);
	}

	public Object touchDownTarget(int pointer, float x, float y)
	{
		return null;
	}

	/** Object under a pressed touch ("-999" when none). */
	public Object getHitObject(int pointer, float x, float y)
	{
		return touchDownTarget(pointer, x, y);
	}

	public boolean onTouchUp(int pointer, float x, float y)
	{
		return false;
	}

	public boolean touchUp(int pointer, float x, float y)
	{
		return onTouchUp(pointer, x, y);
	}

	public Object touchDraggedTarget(int pointer, float x, float y)
	{
		return null;
	}

	public Object getHitTarget(int pointer, float x, float y)
	{
		return touchDraggedTarget(pointer, x, y);
	}

	public void resetLayout()
	{
	}

	public void reset()
	{
		resetLayout();
	}

	public Object getFocusTarget()
	{
		return null;
	}

	public Object getActor()
	{
		return getFocusTarget();
	}

	public boolean isPanelIdle()
	{
		return true;
	}

	public boolean onKeyDown(int keyCode)
	{
		return false;
	}

	public boolean onKeyUp(int keyCode)
	{
		return false;
	}

	public boolean onBackPressed()
	{
		return false;
	}

	public void onStart()
	{
	}

	public void onStop()
	{
	}
}
