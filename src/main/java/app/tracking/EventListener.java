package app.tracking;

/**
 * The name AdapterFactory uses for app.metrics.CrashReporter.
 */
public interface EventListener extends app.metrics.CrashReporter {
}
