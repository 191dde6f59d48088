package global.proverbs.naxr.com.worldproverbs;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import contentserver.ContentServer;

import global.proverbs.naxr.com.worldproverbs.ui.LocationAdapter;
import global.proverbs.naxr.com.worldproverbs.ui.ProverbListFragment;
import global.proverbs.naxr.com.worldproverbs.ui.ProverbsListFragment;

import java.net.URI;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Starts the app as the launcher does, with the content server stand-in up when asked. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestSupport {

    protected ContentServer server;

    protected Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The content server's port, as the app's URLs name it. */
    protected int port() {
        return URI.create(app().getString(R.string.read_xlsx)).getPort();
    }

    protected void startServer() throws Exception {
        server = new ContentServer(port());
    }

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    protected ActivityController<MainActivity> launch() {
        Intent intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        idle();
        return controller;
    }

    /** Launches the app and waits until the import has written every record. */
    protected MainActivity launchImported() throws Exception {
        startServer();
        MainActivity activity = launch().get();
        MainActivityFragment main = (MainActivityFragment) fragment(activity, "main-fragment");
        waitFor(() -> main.progressDialog != null && !main.progressDialog.isShowing());
        return activity;
    }

    protected Fragment fragment(MainActivity activity, String tag) {
        return activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** The Categories tab, as it is now. */
    protected ProverbListFragment categoryTab(MainActivity activity) {
        return (ProverbListFragment) fragment(activity, "main-fragment").getChildFragmentManager().getFragments().get(0);
    }

    /** The Categories tab, once it lists the downloaded categories. */
    protected ProverbListFragment categories(MainActivity activity) throws InterruptedException {
        ProverbListFragment list = categoryTab(activity);
        waitFor(() -> list.adapter != null && list.adapter.getItemCount() == 8);
        return list;
    }

    /** Taps the category row at the position, as the user does. */
    protected void tapCategory(MainActivity activity, int position) throws InterruptedException {
        RecyclerView rows = categories(activity).recyclerView;
        rows.scrollToPosition(position);
        waitFor(() -> rows.findViewHolderForAdapterPosition(position) != null);
        ((LocationAdapter.LocationHolder) rows.findViewHolderForAdapterPosition(position)).flagRow.performClick();
        idle();
    }

    /** The proverb list that a tapped category (or sub-category) opened. */
    protected ProverbsListFragment openedList(MainActivity activity) {
        return (ProverbsListFragment) fragment(activity, "sub-fragment");
    }

    /** Taps (or long-presses) a row of the opened proverb list where a finger would. */
    protected void touchRow(MainActivity activity, int position, boolean longPress) throws InterruptedException {
        RecyclerView rows = openedList(activity).recyclerView;
        waitFor(() -> rows.findViewHolderForAdapterPosition(position) != null);
        View row = rows.findViewHolderForAdapterPosition(position).itemView;
        long now = SystemClock.uptimeMillis();
        rows.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, row.getLeft() + 1, row.getTop() + 1, 0));
        if (longPress) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        rows.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, row.getLeft() + 1, row.getTop() + 1, 0));
        idle();
    }

    protected void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper, and lets background work go on, until the condition holds. */
    protected void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(25);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }
}
