// Empty stand-in for a class of a later Android SDK than android-all 15 holds: Robolectric
// 4.18.1's ShadowWallpaperManager refers to it, so without it the first WallpaperManager call
// throws NoClassDefFoundError. Test classpath only.
package android.app.wallpaper;

public final class WallpaperDescription {
}
