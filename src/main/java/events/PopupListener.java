/*
 * Abstract hooks for initialising, preloading, registering ad classes from a parameter map, and
 * switching caching on or off.
 */
package events;

import params.ParamMap;

public abstract class PopupListener {
    public abstract void init();

    public abstract void preloadUnity();

    public abstract void registerAdClasses(boolean cacheEnabled, ParamMap adClasses);

    public abstract void setCacheEnabled(boolean enabled);

    public PopupListener() {
    }
}
