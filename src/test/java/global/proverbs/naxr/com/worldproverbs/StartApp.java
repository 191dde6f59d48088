/*
 * Runs the whole app once with native graphics and reports what came up. start() brings up the
 * server, the Picasso provider and the launcher activity, advances the main looper, then prints
 * the visible text and the latest toast and saves a PNG. Nothing is asserted, so the test fails
 * only if start-up itself throws.
 */
package global.proverbs.naxr.com.worldproverbs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.squareup.picasso.PicassoProvider;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the app in Robolectric, its host here, as a phone's launcher would (see the README):
 * the content server stand-in, Picasso's provider from the manifest, then the MAIN/LAUNCHER
 * activity, left running for its start-up work. Saves target/screen.png and prints what the
 * screen holds.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestSupport {

    @Test
    public void start() throws Exception {
        startServer();
        Robolectric.setupContentProvider(PicassoProvider.class, app().getPackageName() + ".com.squareup.picasso");
        Activity activity = launch().get();
        // Each of the 60 rounds advances the main looper by 100 ms of simulated time and sleeps 50
        // ms of real time, 6 s and 3 s in total. This lets work on other threads, such as
        // downloads, post its results back before the screen is read.
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        View screen = activity.getWindow().getDecorView();
        System.out.println("Screen of " + activity.getClass().getSimpleName() + ":");
        describe(screen);
        System.out.println("Last toast: " + ShadowToast.getTextOfLatestToast());
        save(screen);
    }

    /**
     * Walks the tree depth-first, and a view that is not VISIBLE is skipped along with its whole
     * subtree, since its children cannot show either.
     */
    private static void describe(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Any TextView subclass, such as a Button, is printed, while views with empty text are
        // left out.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                describe(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /**
     * Errors are printed rather than thrown, so a missing target directory or a host without
     * native graphics still lets the test pass.
     */
    private static void save(View screen) {
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            // A decor view that has not been laid out has width or height 0, which makes
            // createBitmap throw, and the catch turns that into the "No screenshot" line.
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            System.out.println("Saved target/screen.png");
        } catch (Exception | LinkageError e) {
            System.out.println("No screenshot: native graphics could not draw here (" + e + ")");
        }
    }
}
