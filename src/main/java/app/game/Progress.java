package app.game;

/**
 * Career progress of this session: how many levels have been cleared. GameScreen counts a level
 * when it is cleared; Rider finishes an auto-finish stop at once when at least one is.
 */
public final class Progress {
    public static int completedCount;

    private Progress() {
    }
}
