package com.calmeto.mpos.money;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calmeto.mpos.money.activity.SplashActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.net.Socket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import stubs.server.StandInServer;

/**
 * The README's start command: plays the host's part only. It uses a stand-in back end already
 * running on -Dstandin.port (or starts one), launches the app's launcher, SplashActivity, and prints
 * each screen that comes up with its visible texts, writing a PNG of it under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {

    @Test
    public void start() throws Exception {
        // Integer.getInteger falls back to 18080 when the property is absent or not a valid
        // integer.
        int port = Integer.getInteger("standin.port", 18080);
        // A successful connect only shows that something listens on the port; try-with-resources
        // closes the probe at once.
        try (Socket probe = new Socket("127.0.0.1", port)) {
            System.out.println("using the stand-in back end on 127.0.0.1:" + port);
        } catch (Exception notRunning) {
            // Any connect failure, such as a refused connection, lands here, and the port the
            // server returns is the one the proxy settings below use.
            port = StandInServer.start(0);
            System.out.println("started the stand-in back end on 127.0.0.1:" + port);
        }
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));

        Activity screen = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Stops once no further screen was started, or after ten, which bounds a chain of screens
        // that keep starting one another.
        for (int n = 1; screen != null && n <= 10; n++) {
            // The next intent is read from the current screen before it is drawn; a null still
            // lets this screen be shown and then ends the walk.
            Intent next = AppRun.nextStarted(screen);
            show(n, screen);
            screen = next == null ? null : AppRun.open(next);
        }
    }

    private static void show(int n, Activity screen) throws Exception {
        View root = screen.getWindow().getDecorView();
        StringBuilder texts = new StringBuilder();
        collect(root, texts);
        System.out.println("== screen " + n + ": " + screen.getClass().getSimpleName() + texts);
        // Exact measure specs make the root fill this fixed canvas whatever window size
        // Robolectric gave it.
        int w = 480, h = 800;
        root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, w, h);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        // Names run like "3-HomeActivity.png", so a later run overwrites the same files.
        File png = new File(dir, n + "-" + screen.getClass().getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   picture: " + png.getPath());
    }

    private static void collect(View view, StringBuilder texts) {
        // A hidden or gone view skips its whole subtree, since its children cannot be seen either.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence t = ((TextView) view).getText();
            CharSequence hint = ((TextView) view).getHint();
            // Text wins over hint; an empty field is listed by its hint in parentheses, so input
            // fields still appear.
            if (t != null && t.length() > 0) {
                texts.append("\n   | ").append(t);
            } else if (hint != null && hint.length() > 0) {
                texts.append("\n   | (").append(hint).append(")");
            }
        }
        // Children are visited in index order, so texts print in layout order.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
