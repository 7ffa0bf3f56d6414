package android.app.wallpaper;

/** The host's part: Robolectric 4.18.1 on android-all 15 looks this class up when WallpaperManager is touched. */
public class WallpaperDescription {
}
