package app.extension;

public abstract class MenuResourceIds {
    /**
     * A literal int, not an R reference, so it does not follow resource renumbering.
     */
    public static int resourceId1 = 2131820547;
    /** The remote config defaults (res/xml/remote_config_defaults.xml, pinned to this id). */
    public static int remoteConfigDefaults = resourceId1;
}
