/*
 * Starts the app as a launch would and reports where it ends up. After Dot starts, start follows
 * the chain of activities: each activity the current top started is built and set up in turn, with
 * runLoopers between steps. screenOf then describes the last activity reached, and draw renders
 * its decor view to a PNG.
 */
package jp.obtarel.dot;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import standin.StandInRule;

/**
 * The app's start (mvn -B test -Dtest=StartApp): with the server stand-in running, the application and
 * then the launcher activity Dot start on a device with GLES 2, the main looper runs, and each activity
 * started on the way is started in turn. Prints the activity and screen reached and writes a picture of
 * it to target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Rule
    public StandInRule standIn = new StandInRule();

    @Test
    public void start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Activity top = GamePage.start().get();
        runLoopers();
        Intent next;
        // The chain ends at the first activity that starts nothing or starts an intent with no
        // component. asSubclass throws, failing the test, if the named class is not an Activity.
        while ((next = shadowOf(top).getNextStartedActivity()) != null && next.getComponent() != null) {
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            // setup takes the new activity through create, start and resume before it becomes the
            // top whose started intents are followed next.
            top = Robolectric.buildActivity(type, next).setup().get();
            runLoopers();
        }

        File picture = new File("target", "start-screen.png");
        draw(top.getWindow().getDecorView(), picture);
        System.out.println("[start] application: " + app.getClass().getName());
        System.out.println("[start] activity: " + top.getClass().getName());
        System.out.println("[start] screen: " + screenOf(top));
        System.out.println("[start] picture: " + picture.getAbsolutePath());
    }

    /** Runs the main looper for a second, so replies from the stand-in and delayed posts come in. */
    private static void runLoopers() {
        long end = System.currentTimeMillis() + 1000;
        // end is fixed once, so the wait lasts about one second of wall time however often waitFor
        // checks the condition.
        GamePage.waitFor(() -> System.currentTimeMillis() > end);
    }

    /**
     * For Dot with a game view, names the last URL its web view loaded. For a fragment activity,
     * names the visible fragments' classes joined by ", ", or the title when none is visible.
     * Otherwise, names the title.
     */
    private static String screenOf(Activity activity) {
        if (activity instanceof Dot && Dot.gameViewController != null) {
            return "game page " + shadowOf(Dot.gameViewController.getWebView()).getLastLoadedUrl();
        }
        if (activity instanceof FragmentActivity) {
            StringBuilder shown = new StringBuilder();
            for (Fragment f : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
                if (f != null && f.isVisible()) {
                    shown.append(shown.length() > 0 ? ", " : "").append(f.getClass().getName());
                }
            }
            return shown.length() > 0 ? shown.toString() : String.valueOf(activity.getTitle());
        }
        return String.valueOf(activity.getTitle());
    }

    private static void draw(View view, File file) throws Exception {
        // A view that was never laid out has zero size, and createBitmap would throw, so the view
        // is first measured and laid out to the full display size.
        if (view.getWidth() == 0 || view.getHeight() == 0) {
            int w = view.getResources().getDisplayMetrics().widthPixels;
            int h = view.getResources().getDisplayMetrics().heightPixels;
            view.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
            view.layout(0, 0, w, h);
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // Creates the target directory if it is missing; if it already exists, mkdirs just returns
        // false.
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            // The quality value 100 has no effect for PNG, which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
