/*
 * Builds a centered panel whose width follows the body text's measured width, lays out one button
 * per option in a centered row below the text, and makes itself the static current dialog.
 * update() must run every frame, because touch input is ignored until fadeAlpha reaches 255. A
 * drag over a button plays a click and starts that button's press animation; Yes, No and Ok also
 * forward the button id to the current canvas. The MenuButton then fires the actual selection
 * after its fade-out and removes the dialog. The close button, the back key and an expired
 * countdown all end in close(), which reports -111 to the scene instead of a button index.
 */
package game;

import app.core.GameApp;
import app.core.ObjectList;
import app.download.Callback;
import app.download.NamedTask;
import app.game.Game;
import app.game.HitboxTracker;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;

/**
 * Modal popup with a title, a body and a row of buttons. It fades in and reports a pick through a
 * NamedTask or scene.onUserSelection.
 */
public class ChoiceDialog extends SceneNode implements Callback {

	/**
	 * Width bounds are fractions of the screen width, read once when the dialog is built; a
	 * 1280-pixel screen gives 640 and 1024.
	 */
	public final int minWidth = (int) (GameManager.screenWidth * 0.5f);
	public final int maxWidth = (int) (GameManager.screenWidth * 0.8f);

	public final int buttonHeight = 70;
	public final int buttonWidth = 180;
	public final int buttonSpacing = 50;
	public final int titleGap = 40;
	public final int bodyGap = 50;
	public final int topPadding = 40;
	public final int bottomPadding = 40;
	public final float alphaScale = 0.85f;
	public final int maxButtons = 8;
	public final float textScale = 1.5f;
	public final float lineScale = 1.2f;

	/**
	 * Grows by a constant step on each update until it is at least 1, so it may overshoot 1; it
	 * drives the close button's scale.
	 */
	public float openProgress = 0.0f;
	/**
	 * Assigned by every constructor run and never cleared here, so it holds the most recently
	 * built dialog.
	 */
	public static ChoiceDialog current;
	public String[] descriptions;
	public String[] optionTexts;
	public NamedTask[] choices;

	public MenuButton[] buttons;
	public WrappedLabel titleLabel;
	public WrappedLabel subtitleLabel;
	public Color overlayColor;
	/**
	 * Starts at 0 and rises 15 per update, reaching exactly 255 after 17 updates; onTouchUp and
	 * onTouchDragged do nothing below 255.
	 */
	public float fadeAlpha;
	public NinePatchDrawable panelDrawable;
	public NinePatchDrawable buttonDrawable;
	public NinePatchDrawable selectedButtonDrawable;
	/**
	 * Static, so it is shared by all dialogs; close() and any Yes, No or Ok pick reset it.
	 */
	public static boolean confirmPending = false;
	public int panelWidth;
	public int panelHeight;
	public SpriteActor extraButton;
	/**
	 * When true, onBack returns without closing; the constructor taking a menu flag sets it.
	 */
	public boolean locked = false;
	/**
	 * When non-null, update dismisses the dialog once the timer reports done, and renderForeground
	 * shows the remaining seconds.
	 */
	public CountdownTimer countdown;
	public ObjectList messageQueue = new ObjectList();

	/**
	 * The index n identifies this dialog to the scene, to the canvas and to isShowing.
	 */
	public ChoiceDialog(int n, String title, String desc, String[] options, String[] descs, boolean[] disabled) {
		index = n;
		optionTexts = options;
		descriptions = descs;
		overlayColor = new Color(Color.WHITE);
		panelDrawable = UiAssets.dialogDrawable;
		buttonDrawable = UiAssets.buttonDrawable;
		selectedButtonDrawable = UiAssets.buttonGreenDrawable;
		// The panel width comes from the body text's pixel width in the dialog font, clamped with
		// minWidth and maxWidth.
		panelWidth = (int) MathUtil.clamp(minWidth, maxWidth, UiAssets.dialogFont.getWidth(desc));
		titleLabel = new WrappedLabel(UiAssets.dialogFont, panelWidth, title, 1, 1, 1.5f, 5, null, null);
		// The body wraps at 85% of the panel width so it stays inside the panel edges, with 8
		// extra pixels between lines against 5 for the title.
		subtitleLabel = new WrappedLabel(UiAssets.dialogFont, (int) (panelWidth * 0.85f), desc, 1, 1, 1.2f, 8, null,
				null);
		// The height is the two label heights plus 240 fixed pixels; a 60-pixel title and a
		// 120-pixel body give 420. It must be set before createButtons, which reads it.
		panelHeight = titleLabel.height + 90 + subtitleLabel.height + 150;
		// Must follow the label and panelHeight setup, because createButtons places the row using
		// titleLabel.height, subtitleLabel.height and panelHeight.
		createButtons(options, disabled);

		// The close button sits inside the panel's right edge: screen center plus half the panel
		// width, minus 65% of the texture width.
		float pX = GameManager.screenWidth / 2 + panelWidth / 2 - UiAssets.closeTexture.getWidth() * 0.65f;
		// Vertically it sits just below the panel's top edge, offset by 60% of the texture height.
		float pY = GameManager.screenHeight / 2 - panelHeight / 2 + UiAssets.closeTexture.getHeight() * 0.6f;
		extraButton = SpriteActor.createSingle(444, pX, pY, UiAssets.closeTexture);
		// Hidden, yet findAlternate and onTouchDragged still hit-test it, because they check only
		// for null.
		extraButton.visible = false;
		current = this;
	}

	public final void createButtons(String[] options, boolean[] disabled) {
		// Total row width for two options: 2 × 180 + 1 × 50 = 410, so startX is the screen center
		// minus 205.
		int totalWidth = options.length * (buttonWidth) + (options.length - 1) * buttonSpacing;
		int startX = GameManager.screenWidth / 2 - totalWidth / 2;
		// The row sits below the body text: panel top, plus topPadding, title height, bodyGap and
		// body height, plus 75.
		int startY = GameManager.screenHeight / 2 - panelHeight / 2 + topPadding + titleLabel.height + bodyGap
				+ subtitleLabel.height + 75;
		buttons = new MenuButton[options.length];
		for (int i = 0; i < options.length; i++) {
			// A true entry gets the green drawable and a null array gives every button the normal
			// one; a non-null array must be at least as long as options.
			NinePatchDrawable texture = disabled == null ? buttonDrawable
					: disabled[i] ? selectedButtonDrawable : buttonDrawable;
			SpriteActor button = SpriteActor.createText(i, options[i],
					startX + i * (buttonWidth + buttonSpacing) + buttonWidth / 2, startY, buttonWidth, buttonHeight);
			buttons[i] = new MenuButton(i, options[i], button, texture, this);
		}
	}

	@Override
	public void onCreate() {
	}

	@Override
	public void onStart(String s) {
	}

	@Override
	public void onPause() {
	}

	@Override
	public void onResume() {
	}

	/**
	 * Removes the dialog only when a canvas exists.
	 */
	@Override
	public void onDone() {
		if (GameManager.currentCanvas != null) {
			GameManager.currentCanvas.removeChild(this);
		}
	}

	/**
	 * Hit order is the dialog buttons first, then the close button; it returns the first
	 * MenuButton or actor containing the point, or null.
	 */
	@Override
	public Object findAlternate(int pointer, int sx, int sy) {
		for (MenuButton button : buttons) {
			if (button.dialogButton.containsPointF(sx, sy)) {
				return button;
			}
		}
		if (extraButton != null) {
			if (extraButton.containsPointF(sx, sy)) {
				return extraButton;
			}
		}
		return null;
	}

	@Override
	public void onTouchUp(int pointer, int screenX, int screenY) {
		if (fadeAlpha < 255) {
			return;
		}

		for (MenuButton button : buttons) {
			button.dialogButton.containsPoint(screenX, screenY);
		}
	}

	@Override
	public void onHide() {

		// Re-registers every button after clearing the tracker. The selected flag is true for a
		// "No" button in dialog 10 with several buttons, for a "Yes" button with several buttons,
		// or for a lone button, and false otherwise.
		HitboxTracker.clearAll();
		for (int i = 0; i < buttons.length; i++) {
			MenuButton btn = buttons[i];
			if (buttons.length > 1 && btn.dialogButton.text.equals("No") && index == 10) {
				HitboxTracker.trackAndSelect(btn, true);
			} else if (buttons.length > 1 && buttons[i].dialogButton.text.equals("Yes")) {
				HitboxTracker.trackAndSelect(btn, true);
			} else if (buttons.length == 1) {
				HitboxTracker.trackAndSelect(btn, true);
			} else {
				HitboxTracker.trackAndSelect(btn, false);
			}
		}
	}

	@Override
	public void onTouchDown(int pointer, int screenX, int screenY) {
	}

	@Override
	public void onTouchDragged(int pointer, int screenX, int screenY) {

		if (fadeAlpha < 255) {
			return;
		}
		// Picks happen here, not on touch down. Each button under the point is pressed, the
		// trackers are cleared and the canvas is hidden; the selection itself runs later from
		// MenuButton.draw.
		for (MenuButton button : buttons) {
			if (button.dialogButton.containsPoint(screenX, screenY)) {
				Game.playClickSound();
				button.press();
				if (button.dialogButton.text.equalsIgnoreCase("No") || button.dialogButton.text.equalsIgnoreCase("Ok")
						|| button.dialogButton.text.equalsIgnoreCase("Yes")) {
					if (confirmPending) {
						confirmPending = false;
					}
					// The id is the button's position i, as given to SpriteActor.createText.
					onEvent(button.dialogButton.id, null);
				}

				HitboxTracker.clearAll();
				HitboxTracker.flushPending();
				GameManager.currentCanvas.onHide();
			}
		}
		// A hit on the close button closes at once, with no press animation.
		if (extraButton != null) {
			if (extraButton.containsPoint(screenX, screenY)) {
				close();
			}
		}
	}

	@Override
	public void onEvent(int eventCode, String data) {
		// Assumes a current canvas exists; a null canvas throws here.
		GameManager.currentCanvas.onEvent(eventCode, data);
	}

	@Override
	public void update(float delta) {
		if (openProgress < 1f) {
			openProgress += MathUtil.lerp(0.0f, 0.95f, 0.09f);
		}
		if (extraButton != null) {
			extraButton.scale = openProgress;
		}

		if (fadeAlpha < 255) {
			fadeAlpha += 15;
		}
		if (countdown != null) {
			// A true result from update() ends the countdown: the timer is stopped, then the
			// dialog is dismissed.
			if (countdown.update()) {
				countdown.stop();
				dismiss();
			}
		}
	}

	@Override
	public void onBack() {
		if (locked) {
			return;
		}
		close();
	}

	public void dismiss() {
		close();
	}

	public void close() {
		// Order: clear the static flag, report -111 with this dialog's index to the scene, then
		// leave the canvas.
		confirmPending = false;
		GameApp.instance.scene.onUserSelection(index, -111);
		GameManager.currentCanvas.removeChild(this);
	}

	public boolean isShowing() {
		// With no canvas, the dialog counts as showing, so show adds nothing.
		if (GameManager.currentCanvas == null) {
			return true;
		}
		ObjectList children = GameManager.currentCanvas.getChildren();
		for (int i = 0; i < children.size(); i++) {
			// Matches by index only, so any canvas child with the same index counts as this
			// dialog; every child must be a SceneNode or the cast throws.
			SceneNode child = (SceneNode) children.get(i);

			if (child.index == this.index) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void renderBackground(PolygonSpriteBatch b) {

	}

	@Override
	public void renderForeground(PolygonSpriteBatch b) {
		overlayColor.a = fadeAlpha / 255f;
		// The panel is drawn centered on screen at panelWidth × panelHeight; the title and body
		// are then drawn around centers inside it, in gold and white, at fadeAlpha.
		panelDrawable.draw(b, GameManager.screenWidth / 2 - panelWidth / 2,
				GameManager.screenHeight / 2 - panelHeight / 2, (int) panelWidth, (int) panelHeight);
		titleLabel.drawGlyphs(b, GameManager.screenWidth / 2,
				GameManager.screenHeight / 2 - panelHeight / 2 + topPadding + titleLabel.height / 2, 1.0f, 255, 201, 14,
				(int) fadeAlpha);
		subtitleLabel.drawGlyphs(b, GameManager.screenWidth / 2, GameManager.screenHeight / 2 - panelHeight / 2
				+ topPadding + titleLabel.height + bodyGap + subtitleLabel.height / 2, 1.0f, 255, 255, 255,
				(int) fadeAlpha);

		for (MenuButton button : buttons) {
			button.draw(b);
		}
		if (extraButton != null) {
			extraButton.renderDebug(b);
		}
		if (countdown != null) {
			// Remaining whole seconds are duration minus elapsed, truncated by the int cast. The
			// text is centered by subtracting half its measured width and placed at 38% of
			// panelHeight below the screen center.
			UiAssets.dialogFont.drawAt("Close in: " + (int) (countdown.getDurationSeconds() - countdown.getSeconds())
					+ " seconds", b,

					GameManager.screenWidth * (0.5f)
							- (UiAssets.dialogFont
									.getWidth("Close in: " + (int) (countdown.getDurationSeconds() - countdown.getSeconds())
											+ " seconds") / 2),
					GameManager.screenHeight * 0.5f + (panelHeight * 0.38f));
		}
	}

	@Override
	public Object getPayload() {
		// Gives the second button when there are two or more, otherwise the first; with zero
		// options the access to buttons[0] throws.
		return buttons.length > 1 ? buttons[1] : buttons[0];
	}

	@Override
	public void onKeyDown(int keycode) {
	}

	@Override
	public void onKeyUp(int keycode) {
	}

	@Override
	public void onClick(int screenX, int screenY) {
	}

	/**
	 * Button labels come from the task names. choices is set after this(...), so createButtons
	 * never sees it. MenuButton.onSelect later runs the task at the button's index instead of
	 * reporting to the scene.
	 */
	public ChoiceDialog(int n, String string, String msg, boolean menu, NamedTask[] array) {
		this(n, string, msg, extractNames(array), null, null);
		choices = array;
		locked = menu;
	}

	public ChoiceDialog(int n, String string, String msg, NamedTask[] array) {
		this(n, string, msg, extractNames(array), null, null);
		choices = array;
	}

	/**
	 * Produces one label per task, in the same order; a null array or a null element throws.
	 */
	public static String[] extractNames(NamedTask[] array) {
		String[] array2 = new String[array.length];
		for (int i = 0; i < array2.length; i++) {
			NamedTask t = array[i];
			array2[i] = t.name;
		}
		return array2;
	}

	public void show() {
		// Adds the dialog only if no canvas child already has this index, so calling it twice adds
		// it once.
		if (!isShowing()) {
			GameManager.currentCanvas.addChild(this);
		}

	}

}
