package app.game;

/**
 * The career lives shown on the HUD (while Game.bikeLocked makes lives count). refresh re-reads
 * the rider's lives; a lost life plays the health bar's hurt animation.
 */
public class LivesDisplay {
    public int shown = -1;

    public void refresh() {
        GameScreen screen = GameScreen.instance;
        if (screen == null || screen.player == null) {
            return;
        }
        int lives = screen.player.livesLeft;
        if (shown >= 0 && lives < shown && screen.healthBar != null) {
            screen.healthBar.playHurt();
        }
        shown = lives;
    }
}
