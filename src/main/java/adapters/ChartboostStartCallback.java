/*
 * Empty Chartboost start callback, passed in when PlatformAdapter starts Chartboost.
 */
package adapters;

import com.chartboost.sdk.callbacks.StartCallback;

public final class ChartboostStartCallback implements StartCallback {
}
