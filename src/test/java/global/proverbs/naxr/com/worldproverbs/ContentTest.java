/*
 * Robolectric tests that drive the app through AppTestSupport: FileDownloadTask against
 * ContentServer, the import into the database, the Categories tab and the sub-category dialog.
 * Tests that need content call startServer or launchImported first. Tests that start no server
 * exercise the failure paths instead.
 */
package global.proverbs.naxr.com.worldproverbs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;

import contentserver.ContentServer;

import global.proverbs.naxr.com.worldproverbs.data.FileDownloadTask;
import global.proverbs.naxr.com.worldproverbs.data.ProverbDbHelper;
import global.proverbs.naxr.com.worldproverbs.data.ProverbRepository;
import global.proverbs.naxr.com.worldproverbs.ui.LocationAdapter;
import global.proverbs.naxr.com.worldproverbs.ui.ProverbListFragment;
import global.proverbs.naxr.com.worldproverbs.ui.ProverbsListFragment;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The content server stand-in: download, import, categories and browsing. */
public class ContentTest extends AppTestSupport {

    /**
     * Runs the task with a throwaway ProgressBar and a callback that stores its result, then waits
     * until that result is set ("pass" or "fail").
     */
    private String download(String url) throws InterruptedException {
        AtomicReference<String> result = new AtomicReference<>();
        new FileDownloadTask(new ProgressBar(app()), app(), result::set).execute(url);
        waitFor(() -> result.get() != null);
        return result.get();
    }

    @Test
    public void downloadWritesTheFileSkipsOneOfTheSameSizeAndFailsWithTheServerDown() throws Exception {
        startServer();
        String url = app().getString(R.string.proverb_category);
        // The path in the app's private "WorldProverbs" directory where the task writes the file.
        File local = new File(app().getDir("WorldProverbs", Context.MODE_PRIVATE), "proverb_category.json");
        byte[] served = Files.readAllBytes(ContentServer.FILES.resolve("proverb_category.json"));

        assertEquals("pass", download(url));
        assertArrayEquals(served, Files.readAllBytes(local.toPath()));

        // A zero-filled file of exactly the served length: the test expects a file of equal size
        // to be left untouched.
        byte[] sameSize = new byte[served.length];
        Files.write(local.toPath(), sameSize);
        assertEquals("pass", download(url));
        assertArrayEquals("same size: not downloaded again", sameSize, Files.readAllBytes(local.toPath()));

        // A one-byte file differs in size, so this download must replace it with the served bytes.
        Files.write(local.toPath(), new byte[1]);
        assertEquals("pass", download(url));
        assertArrayEquals(served, Files.readAllBytes(local.toPath()));

        // With the server gone the same call must report "fail".
        server.stop();
        assertEquals("fail", download(url));
    }

    @Test
    public void firstStartImportsEveryRecordAndTheNextStartSkipsTheImport() throws Exception {
        launchImported();
        SQLiteDatabase db = new ProverbDbHelper(app()).getWritableDatabase();
        // The "all" query type returns every imported row.
        assertEquals(20, new ProverbRepository().queryProverbs(null, db, "all", null).length);

        MainActivity again = launch().get();
        categories(again);
        // An extra second, so that an import would have had time to start if one were going to.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The progress dialog only exists once an import has begun, so null means no import ran.
        assertNull("no second import", ((MainActivityFragment) fragment(again, "main-fragment")).progressDialog);
        assertEquals(20, new ProverbRepository().queryProverbs(null, db, "all", null).length);

        // Without the probe row the data counts as not imported: the old rows go, all come again.
        db.delete("Proverbs", "_id = ?", new String[] {"2"});
        // Waits for the progress dialog of the new import to close, so the count below is taken
        // after the rewrite.
        MainActivityFragment third = (MainActivityFragment) fragment(launch().get(), "main-fragment");
        waitFor(() -> third.progressDialog != null && !third.progressDialog.isShowing());
        assertEquals(20, new ProverbRepository().queryProverbs(null, db, "all", null).length);
    }

    @Test
    public void failedDownloadShowsTheNetworkToast() throws Exception {
        // No server is started, so the download fails and the network toast appears.
        launch();
        waitFor(() -> "Download failure.. check network".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void categoriesTabListsTheEightCategoriesEachWithItsOwnFlag() throws Exception {
        startServer();
        MainActivity activity = launch().get();
        ProverbListFragment list = categories(activity);

        // Expected titles in adapter order; each is shown with " Proverbs" appended.
        String[] names = {"Indian", "American", "Albanian", "Persian", "Chinese", "African", "Native", "England"};
        java.util.Set<Integer> flags = new java.util.HashSet<>();
        for (int i = 0; i < names.length; i++) {
            // Scrolls first, so that the RecyclerView binds a holder for this position.
            list.recyclerView.scrollToPosition(i);
            int position = i;
            waitFor(() -> list.recyclerView.findViewHolderForAdapterPosition(position) != null);
            LocationAdapter.LocationHolder row = (LocationAdapter.LocationHolder) list.recyclerView.findViewHolderForAdapterPosition(i);
            assertEquals(names[i] + " Proverbs", row.proverbText.getText().toString());
            assertTrue(row.flagImage.getDrawable() != null);
            // The set keeps only distinct flag resource ids, so a repeated flag would leave fewer
            // than 8.
            flags.add(list.adapter.flagImages.getResourceId(i, 0));
        }
        assertEquals("a flag of its own each", 8, flags.size());
    }

    @Test
    public void categoryFileWithoutTheCategoryListListsNone() throws Exception {
        startServer();
        // The local file gets the served file's size, so the download skips it; its content is
        // "{}" padded with spaces, a JSON object with no category list.
        byte[] noCategories = new byte[(int) Files.size(ContentServer.FILES.resolve("proverb_category.json"))];
        Arrays.fill(noCategories, (byte) ' ');
        noCategories[0] = '{';
        noCategories[1] = '}';
        Files.write(new File(app().getDir("WorldProverbs", Context.MODE_PRIVATE), "proverb_category.json").toPath(), noCategories);

        ProverbListFragment list = categoryTab(launch().get());
        // Waits for loading to finish, then gives the adapter an extra second before checking that
        // it stays empty.
        waitFor(() -> list.progressBar.getVisibility() == View.GONE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0, list.adapter.getItemCount());
    }

    @Test
    public void categoryWithoutSubCategoriesOpensItsListAndOneWithThemAsksFirst() throws Exception {
        MainActivity activity = launchImported();

        // Position 0 is Indian, which has no sub-categories, so its list opens at once.
        tapCategory(activity, 0);
        ProverbsListFragment indian = openedList(activity);
        assertEquals(5, indian.proverbs.length);
        for (String[] row : indian.proverbs) {
            // Column 3 of each row holds category 1.
            assertEquals("Indian", row[3]);
        }
        assertEquals("Indian Proverbs", activity.getSupportActionBar().getTitle());

        activity.onBackPressed();
        idle();
        // Position 6 (Native) has sub-categories, so a choice dialog comes first.
        tapCategory(activity, 6);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(2, dialog.getListView().getCount());
        assertEquals("Cherokee", dialog.getListView().getItemAtPosition(0));
        // The second item of the dialog is expected to open the Navajo list.
        shadowOf(dialog).clickOnItem(1);
        idle();
        ProverbsListFragment navajo = openedList(activity);
        assertEquals(1, navajo.proverbs.length);
        assertEquals("You can't wake a person who is pretending to be asleep.", navajo.proverbs[0][1]);
        // Column 2 holds category 2, the sub-category.
        assertEquals("Navajo", navajo.proverbs[0][2]);
        assertEquals(View.GONE, navajo.noResultView.getVisibility());
    }

    @Test
    public void emptySubCategoryShowsTheNoResultView() throws Exception {
        MainActivity activity = launchImported();
        // Position 7 is England; the third sub-category has no rows.
        tapCategory(activity, 7);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        idle();

        ProverbsListFragment welsh = openedList(activity);
        // With zero rows the fragment swaps the list for the no-result view.
        assertEquals(0, welsh.proverbs.length);
        assertEquals(View.VISIBLE, welsh.noResultView.getVisibility());
        assertEquals(View.GONE, welsh.recyclerView.getVisibility());
    }
}
