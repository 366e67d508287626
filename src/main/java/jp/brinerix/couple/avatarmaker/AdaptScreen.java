/*
 * Converts lengths from a 480 x 800 design into pixels for the current display, reading the
 * display size once at construction and scaling each value in proportion.
 */
package jp.brinerix.couple.avatarmaker;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * Scales lengths of the 480 x 800 design to the screen.
 */
public class AdaptScreen
{
    private final int w;
    private final int h;

    public AdaptScreen(Activity activity) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        w = metrics.widthPixels;
        h = metrics.heightPixels;
    }

    public int getW() {
        return w;
    }

    public int screenTransformW(int value) {
        return Math.round(screenTransformWDB(value));
    }

    /**
     * The 1f makes the division floating-point: on a 1080-pixel-wide screen, 100 gives 100 * 1080
     * / 480 = 225.0, and screenTransformW rounds that result.
     */
    public float screenTransformWDB(int value) {
        return value * 1f * w / 480;
    }

    public int screenTransformH(int value) {
        return Math.round(value * 1f * h / 800);
    }
}
