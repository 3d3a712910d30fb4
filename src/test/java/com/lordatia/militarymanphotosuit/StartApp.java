package com.lordatia.militarymanphotosuit;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Starts the app in its host, as the README says: the splash, then after its 3 s the home screen
 * it opens. Saves a PNG of each screen under target/screens and prints the paths.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        Activity first = Robolectric.buildActivity(FirstActivity.class).setup().get();
        save(first, "1-splash");
        shadowOf(first.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent next = shadowOf(first).getNextStartedActivity();
        save(Robolectric.buildActivity(BaseActivity.class, next).setup().get(), "2-home");
    }

    static void save(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("Screen " + activity.getClass().getSimpleName() + ": " + file.getAbsolutePath());
    }
}
