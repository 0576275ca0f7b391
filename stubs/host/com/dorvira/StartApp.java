// The start command in the Robolectric host (host side, not the app): starts the backend
// stand-in, launches the app from the launcher intent, passes the first-boot overlay, prints the
// home screen's texts and writes a PNG of it to target/home.png.
package com.dorvira;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import com.dorvira.activity.MainActivity;
import com.dorvira.utils.RunTime;
import com.melnelix.gklz.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "zh-rCN")
public class StartApp {
    @Test
    public void start() throws Exception {
        final MainActivity main = Backend.home();
        main.findViewById(R.id.layMainMask).performClick();
        main.findViewById(R.id.layMainMask).performClick();
        Backend.await(() -> main.getGallery() != null
                && HomeTest.shows(main.findViewById(R.id.imgMainWallpaper), main.getGallery().getFullUrl())
                && HomeTest.shows(main.findViewById(R.id.imgMainAd1), RunTime.Get("imgbase") + "ad1.png"));

        for (int id : new int[] {R.id.txtMainLeftDays, R.id.txtMainDate, R.id.txtMainDay, R.id.txtMainSlogan}) {
            System.out.println(main.getResources().getResourceEntryName(id) + ": " + ((TextView) main.findViewById(id)).getText());
        }
        View screen = main.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/home.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("home screen: target/home.png");
    }
}
