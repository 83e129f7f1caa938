package app.core;

/** Hash of a name (animation and event names), the same as PlatformService.hashString. */
public class StringHash {

    public static int of(String name) {
        return PlatformService.hashString(name);
    }
}
