/*
 * Starts the app under Robolectric and prints what its home screen shows, for a person to look at
 * rather than to assert on.
 */
package com.zalvovan;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalvovan.gui.MainActivity;
import com.zalvovan.server.AccountServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Starts the app the way its users run it here (README): the account server replacement, then
 * MainActivity with its services, then a screenshot in target/screens/main.png and the texts the
 * home screen shows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Launcher {

    @Test
    public void start() throws Exception {
        AccountServer server = AccountServer.start(new File("target/tls/server.p12"), "changeit");
        AppHost host = new AppHost();
        // startMain runs the main looper and delivers start intents before returning, so the
        // layout is drawn in the state the services left it.
        MainActivity activity = host.startMain().get();
        View root = activity.getWindow().getDecorView();
        // The decor view's size comes from the @Config qualifiers, so the bitmap is the full
        // screen at xhdpi density.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens/main.png");
        // The folder may not exist on a first run; mkdirs does nothing when it does.
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
        System.out.println("The home screen shows:");
        print(root);
        host.stop();
        server.stop();
    }

    /**
     * Walks the view tree depth-first and prints each visible TextView with text, indented by two
     * spaces; buttons count too, as they are TextViews.
     */
    private static void print(View view) {
        // A hidden or gone view ends the walk for its whole subtree, so texts under it are not
        // printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
