package app.state;

import app.game.GameScreen;

/**
 * Infinite mode is the endless survival run (game mode 602): there nitro charges and timed
 * charges are not used up, and the walls are refreshed instead of running out.
 */
public final class InfiniteMode
{
    public static final int SURVIVAL_MODE = 602;

    private InfiniteMode()
    {
    }

    public static boolean isActive()
    {
        return GameScreen.gameMode == SURVIVAL_MODE;
    }
}
