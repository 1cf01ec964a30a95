/*
 * A test method that only prints and writes a file. It asserts nothing, so it passes whenever
 * launch, page fetch and PNG writing throw nothing.
 */
package com.bradavio.auctionbase;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.bradavio.auctionbase.main.MainActivity;
import com.bradavio.fastpat.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.net.URL;
import java.util.Scanner;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command for the auction app (not part of the test run): starts it from its
 * launcher with the backend replacement, prints the page it loads and the texts of the screen, and
 * writes a PNG of the screen to target/start-auction.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartAuction {

    @Test
    public void start() throws Exception {
        MainActivity main = AuctionDriver.launch();
        // Idles two seconds past startup, so the first page load and screen updates have run
        // before anything is read.
        AppDriver.idle(2000);
        View screen = main.getWindow().getDecorView();
        // Robolectric's WebView shows no page: the page's own text, as the backend answers it
        String url = shadowOf(AuctionDriver.web(main)).getLastLoadedUrl();
        // The \A delimiter matches only at the input's start, so next() returns the whole response
        // as one token.
        Scanner page = new Scanner(new URL(url).openStream(), "UTF-8").useDelimiter("\\A");
        System.out.println("== " + main.getClass().getSimpleName() + ", page " + url + ": "
                + page.next().replaceAll("<title>.*</title>", "").replaceAll("<[^>]*>", " ").trim());
        for (String text : AppDriver.texts(screen)) {
            System.out.println(text);
        }
        // With the w360dp-h640dp-xhdpi qualifiers (density 2), the decor view, and so the PNG, is
        // 720×1280 px. NATIVE graphics mode makes draw produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The target directory must already exist, or FileOutputStream throws
        // FileNotFoundException.
        FileOutputStream out = new FileOutputStream("target/start-auction.png");
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("== screenshot: target/start-auction.png");
    }
}
