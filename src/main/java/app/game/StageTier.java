/*
 * Maps LevelSettings.score to tier 0, 1 or 2 using two public thresholds. For example, with 100
 * and 500, score 99 gives 0, 100 gives 1 and 500 gives 2.
 */
package app.game;

public abstract class StageTier {

    public static int lowerThreshold;
    public static int upperThreshold;

    public static int getTier() {
        int score = LevelSettings.score;

        if (score < lowerThreshold) {
            return 0;
        } else if (score < upperThreshold) {
            return 1;
        }

        return 2;
    }
}
