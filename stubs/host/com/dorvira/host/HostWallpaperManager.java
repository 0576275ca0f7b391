// Host side (test class path only): Robolectric's WallpaperManager gives no drawable; this one
// gives the current wallpaper as a BitmapDrawable, as a device does (a plain default until one
// is set).
package com.dorvira.host;

import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWallpaperManager;

@Implements(WallpaperManager.class)
public class HostWallpaperManager extends ShadowWallpaperManager {
    @Implementation
    protected Drawable getDrawable() {
        Bitmap current = getBitmap(WallpaperManager.FLAG_SYSTEM);
        if (current == null) {
            current = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        }
        return new BitmapDrawable(current);
    }
}
