package com.lantatia.snapdeal;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (mvn -Pstart test, not part of the test run): starts the deals server stand-in, runs
 * the app from its launcher activity, prints the rows that the first screen shows and writes it to
 * target/start-screen.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
public class AppStart extends AppTestCase {

    /**
     * Needs the deals server running, which startServer in AppTestCase provides before this runs.
     */
    @Test
    public void start() throws Exception {
        MainActivity main = startApp();
        // Waits for the first full page of 20 rows, so that the printout never shows a half-loaded
        // list.
        ListView list = waitForRows(main, R.id.lv_fragment_discover, 20);

        System.out.println("New arrivals from " + serverUrl + ": " + list.getAdapter().getCount() + " rows loaded");
        System.out.println("no. | brand | sale price | full price | bookmarks");
        // Only rows laid out on screen are printed, not every row the adapter holds.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            View msrp = row.findViewById(R.id.tv_msrp);
            // The full price is printed as "-" when its view is hidden, because a hidden view
            // still holds its text.
            System.out.println(text(row, R.id.tv_row_num) + " | " + text(row, R.id.tv_seller) + " | "
                    + text(row, R.id.tv_sale_price) + " | "
                    + (msrp.getVisibility() == View.VISIBLE ? text(row, R.id.tv_msrp) : "-") + " | "
                    + text(row, R.id.tv_favorite));
        }

        View screen = main.getWindow().getDecorView();
        // The bitmap matches the decor view's laid-out size. Under the configured qualifiers,
        // 360x720 dp at xhdpi is 720x1440 px. NATIVE graphics mode is what makes draw produce real
        // pixels.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // Relative to the working directory, which is where Maven runs. FileOutputStream fails if
        // target/ does not exist.
        File png = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }
}
