package app.tracking;

/**
 * The name AdapterFactory uses for app.metrics.Tracker.
 */
public interface Tracker extends app.metrics.Tracker {
}
