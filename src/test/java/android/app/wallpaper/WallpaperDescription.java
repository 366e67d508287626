package android.app.wallpaper;

/**
 * Host gap, not the app's: Robolectric 4.18.1's WallpaperManager shadow at sdk 35 refers to this
 * SDK-36 class. An empty class of that name on the test class path lets setBitmap run.
 */
public final class WallpaperDescription {
}
