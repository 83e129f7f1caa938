package app.extension;

public abstract class MiscResourceIds {
    /**
     * A literal int, not an R reference, so it does not follow resource renumbering.
     */
    public static int resourceId1 = 2130968583;
    /** The isTablet bool (res/values/bools.xml, pinned to this id). */
    public static int isTablet = resourceId1;
}
