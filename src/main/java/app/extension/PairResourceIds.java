package app.extension;

public abstract class PairResourceIds {
    /**
     * Literal ints, not R references, so they do not follow resource renumbering.
     */
    public static int resourceId1 = 2131165317;
    public static int resourceId2 = 2131165325;
    /** AlarmReceiver's notification icons: the two drawables above. */
    public static int largeIcon = resourceId1;
    public static int smallIcon = resourceId2;
}
