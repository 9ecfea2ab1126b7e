/*
 * Runs the app once as a standalone entry point. The device is filled from a file, then the list's
 * adapter binds every item so that rows below the screen are printed too. The whole window is then
 * drawn into a bitmap. Native graphics mode is what makes the draw produce real pixels.
 */
package com.alvotia.appmanager;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * The app's start on Robolectric as the device (README): puts the apps of the file named by the
 * system property "apps" on the device, starts MainActivity, prints each row that its list shows
 * and saves a screenshot as target/screenshot.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        // Without the apps property, Paths.get receives null and throws NullPointerException.
        MainActivity activity = Device.start(Files.readAllLines(Paths.get(System.getProperty("apps")))).get();
        RecyclerView list = activity.findViewById(R.id.recycle_view);
        RecyclerView.Adapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Each item gets a new holder of view type 0 rather than a laid-out child, so the
            // output isn't limited by the screen height.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, 0);
            adapter.bindViewHolder(holder, i);
            View row = holder.itemView;
            System.out.println(text(row, R.id.txt_name) + " | " + text(row, R.id.txt_version) + " | "
                    + text(row, R.id.txt_date_install) + " | " + text(row, R.id.txt_size));
        }
        View screen = activity.getWindow().getDecorView();
        // The decor view has been laid out by setup, so its width and height are non-zero here.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The target directory must already exist, or FileOutputStream throws
        // FileNotFoundException.
        try (OutputStream out = new FileOutputStream("target/screenshot.png")) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/screenshot.png");
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
