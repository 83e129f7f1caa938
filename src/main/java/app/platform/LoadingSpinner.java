/*
 * Builds the shared loading spinner that AndroidPlatform.setOption positions and attaches and
 * clearData removes, so it must run before either of them.
 */
package app.platform;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.taltavik.newgameproject.android.AndroidLauncher;

public class LoadingSpinner {
    public static RelativeLayout.LayoutParams layoutParams;

    public static void createSpinner(RelativeLayout view, Context context) {
        AndroidLauncher.progressBar = new ProgressBar(context);
        // MULTIPLY tints the indeterminate drawable yellow.
        AndroidLauncher.progressBar.getIndeterminateDrawable().setColorFilter(Color.YELLOW, PorterDuff.Mode.MULTIPLY);
        // Wrap-content params are kept so that setOption can set their margins before adding the
        // bar.
        layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    }
}
