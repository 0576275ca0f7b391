// Host side (test class path only): android-all 15 lacks this class, which Robolectric's
// WallpaperManager shadow names; without it WallpaperManager can't load in the host.
package android.app.wallpaper;

import android.graphics.Rect;
import android.util.SparseArray;

public class WallpaperDescription {
    public SparseArray<Rect> getCropHints() {
        return new SparseArray<>();
    }
}
