/*
 * Launches the main screen through AppDriver and lets three seconds of posted work settle. It then
 * prints every text found under the window's decor view and draws that same view into an ARGB
 * bitmap, which is saved as a PNG. The decor view must already be laid out, because the bitmap
 * takes its current width and height, and a zero size would make createBitmap throw.
 */
package com.bradavio.fastpat;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.bradavio.fastpat.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The README's start command (not part of the test run): starts the coupon app from its launcher
 * with the backend replacement, prints the texts of the screen it reaches and writes a PNG of it
 * to target/start-fastpat.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        MainActivity main = AppDriver.launch();
        AppDriver.idle(3000);
        View screen = main.getWindow().getDecorView();
        System.out.println("== " + main.getClass().getSimpleName());
        for (String text : AppDriver.texts(screen)) {
            System.out.println(text);
        }
        // On the 360dp by 640dp xhdpi configuration (2 pixels per dp), a window that fills the
        // screen gives 720 by 1280 pixels.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        FileOutputStream out = new FileOutputStream("target/start-fastpat.png");
        // PNG is lossless, so the quality argument 100 has no effect on the output.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("== screenshot: target/start-fastpat.png");
    }
}
