/*
 * Builds a full-screen splash in three fixed colours: a centred vertical column holds a horizontal
 * progress bar and a status text. setProgress and setStatusText later update those two views. They
 * exist only after createSplashLayout has run, so the null checks silently drop any update that
 * comes earlier.
 */
package m8;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/** The splash of one skin: its background, a progress bar and a status text. */
public class LoadingController {
    private final int backgroundColor;
    private final int accentColor;
    private final int textColor;
    /**
     * Kept from the last createSplashLayout call; calling it again replaces them, so later updates
     * go only to the newest splash.
     */
    private ProgressBar progressBar;
    private TextView statusText;

    public LoadingController(int backgroundColor, int accentColor, int textColor) {
        this.backgroundColor = backgroundColor;
        this.accentColor = accentColor;
        this.textColor = textColor;
    }

    public int getBackgroundColor(Context context) {
        return backgroundColor;
    }

    public FrameLayout createSplashLayout(Activity activity) {
        FrameLayout splash = new FrameLayout(activity);
        splash.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        splash.setBackgroundColor(backgroundColor);

        LinearLayout column = new LinearLayout(activity);
        column.setOrientation(LinearLayout.VERTICAL);
        column.setGravity(Gravity.CENTER_HORIZONTAL);
        // The horizontal style gives a determinate bar, and with max 100, setProgress takes a
        // percentage.
        progressBar = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setMax(100);
        progressBar.setProgressTintList(ColorStateList.valueOf(accentColor));
        statusText = new TextView(activity);
        statusText.setTextColor(textColor);
        // The width is 240 dp converted to pixels, so at density 2.0 the bar is 480 px wide.
        column.addView(progressBar, new LinearLayout.LayoutParams(
                (int) (240 * activity.getResources().getDisplayMetrics().density),
                LinearLayout.LayoutParams.WRAP_CONTENT));
        // Child order matters: the bar is child 0 and the text is child 1, and LaunchTest reads
        // them by index.
        column.addView(statusText);
        splash.addView(column, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        return splash;
    }

    public void setProgress(int progress) {
        if (progressBar != null) progressBar.setProgress(progress);
    }

    public void setStatusText(String text) {
        if (statusText != null) statusText.setText(text);
    }
}
