/*
 * Tests that read the imported data through ProverbRepository, two of its helpers, the pager
 * opened from a list row, the favourite heart, sharing and the proverb of the day. The database is
 * opened through ProverbDbHelper, on the same file the app writes. UI steps go through the taps
 * and touches of AppTestSupport.
 */
package global.proverbs.naxr.com.worldproverbs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import global.proverbs.naxr.com.worldproverbs.data.ProverbDbHelper;
import global.proverbs.naxr.com.worldproverbs.data.ProverbRepository;
import global.proverbs.naxr.com.worldproverbs.ui.ProverbItemFragment;
import global.proverbs.naxr.com.worldproverbs.ui.ProverbPagerFragment;
import global.proverbs.naxr.com.worldproverbs.ui.ProverbsListFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** What the import writes and what the lists, the pager, the heart and the proverb of the day read. */
public class ProverbStorageTest extends AppTestSupport {

    private final ProverbRepository repository = new ProverbRepository();

    /**
     * Opens a new helper on each call, so the checks see what the app has committed.
     */
    private SQLiteDatabase db() {
        return new ProverbDbHelper(app()).getWritableDatabase();
    }

    @Test
    public void eachCategoryTypeQueriesItsOwnRows() throws Exception {
        launchImported();
        // The rows follow one layout: [0] id, [1] text, [2] category 2, [3] category 1, [4]
        // author, [5] favourite flag; for Indian the second argument is not used.
        String[][] indian = repository.queryProverbs(null, db(), "Indian", "ignored");
        assertEquals(5, indian.length);
        assertEquals("Call on God, but row away from the rocks.", indian[0][1]);
        assertEquals("Wisdom", indian[0][2]);
        assertEquals("Indian", indian[0][3]);
        assertEquals("0", indian[0][5]);
        assertEquals("Buddha", indian[1][4]);

        // For England the second argument picks the sub-category.
        assertEquals(2, repository.queryProverbs(null, db(), "England", "English").length);
        assertEquals(1, repository.queryProverbs(null, db(), "England", "Scottish").length);
        assertEquals(0, repository.queryProverbs(null, db(), "favourite", "All").length);
        // An unknown type falls through to every row.
        assertEquals(20, repository.queryProverbs(null, db(), "anything else", null).length);
    }

    @Test
    public void rotateIdsStartsAtTheTappedRowAndWrapsAround() {
        String[][] rows = {{"a"}, {"b"}, {"c"}, {"d"}, {"e"}};
        // rotateIds takes the first column of each row, starting at the index and wrapping: index
        // 2 of five gives c, d, e, a, b.
        assertArrayEquals(new String[] {"c", "d", "e", "a", "b"}, repository.rotateIds(rows, 2));
        assertArrayEquals(new String[] {"a", "b", "c", "d", "e"}, repository.rotateIds(rows, 0));
        assertArrayEquals(new String[] {"e", "a", "b", "c", "d"}, repository.rotateIds(rows, 4));
    }

    @Test
    public void md5GivesTwoHexDigitsForEveryByte() {
        // The expected value has 32 lowercase hex characters, two for each byte of the 16-byte MD5
        // digest.
        assertEquals("c4ca4238a0b923820dcc509a6f75849b", repository.md5("1"));
    }

    /**
     * The pager keeps neighbouring pages alive; only the shown page has its menu visible, which is
     * how this picks it.
     */
    private ProverbItemFragment currentPage(MainActivity activity) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof ProverbItemFragment && f.isMenuVisible()) {
                return (ProverbItemFragment) f;
            }
        }
        throw new AssertionError("no page shown");
    }

    private String text(ProverbItemFragment page, int id) {
        return ((TextView) page.getView().findViewById(id)).getText().toString();
    }

    @Test
    public void tappingARowOpensThePagerThereAndSwipingWrapsAround() throws Exception {
        // The font size is set before launch; the main text is expected at 31 dp converted to
        // pixels.
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putString("font_size", "31").commit();
        MainActivity activity = launchImported();
        tapCategory(activity, 0);
        String[][] rows = openedList(activity).proverbs;

        touchRow(activity, 2, false);
        ProverbItemFragment page = currentPage(activity);
        // The pager starts at the tapped row, so row 2 is shown as page 1/5.
        assertEquals("1/5", text(page, R.id.pager_indicator));
        assertEquals(rows[2][1], text(page, R.id.main_text));
        assertEquals("Indian", text(page, R.id.cat_1));
        assertEquals(rows[2][2], text(page, R.id.cat_2));
        assertEquals(View.GONE, page.getView().findViewById(R.id.author_name).getVisibility());
        TextView main = page.getView().findViewById(R.id.main_text);
        assertEquals(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 31, app().getResources().getDisplayMetrics()),
                main.getTextSize(), 0.01);

        ViewPager pager = ((ProverbPagerFragment) fragment(activity, "item-fragment")).getView().findViewById(R.id.pager);
        // Pages 1 to 4 show rows 3, 4, 0, 1, the wrap-around order of rotateIds(rows, 2).
        int[] expected = {3, 4, 0, 1};
        for (int i = 0; i < expected.length; i++) {
            pager.setCurrentItem(i + 1, false);
            idle();
            assertEquals(rows[expected[i]][1], text(currentPage(activity), R.id.main_text));
            assertEquals((i + 2) + "/5", text(currentPage(activity), R.id.pager_indicator));
        }
        // The last page is row 1, whose author is shown with a leading dash; row 2's author view
        // was hidden.
        assertEquals("-Buddha", text(currentPage(activity), R.id.author_name));
    }

    @Test
    public void longPressOnARowShowsAToast() throws Exception {
        MainActivity activity = launchImported();
        tapCategory(activity, 0);
        // touchRow holds the press for a second on the looper before releasing, long enough for a
        // long press.
        touchRow(activity, 1, true);
        assertEquals("Long press on position x :1", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theHeartSavesTheFavouriteAndTheFavouriteTabListsIt() throws Exception {
        MainActivity activity = launchImported();
        tapCategory(activity, 1);
        touchRow(activity, 0, false);
        String text = currentPage(activity).proverb.getText();

        currentPage(activity).getView().findViewById(R.id.fav_btn).performClick();
        String[][] favourites = repository.queryProverbs(null, db(), "favourite", "All");
        assertEquals(1, favourites.length);
        assertEquals(text, favourites[0][1]);
        // The heart sets a flag on the existing row, so the total stays at 20.
        assertEquals(20, repository.queryProverbs(null, db(), "all", null).length);

        MainActivity restarted = launch().get();
        // The Favourite tab is the second child fragment of the main fragment.
        ProverbsListFragment tab = (ProverbsListFragment) fragment(restarted, "main-fragment")
                .getChildFragmentManager().getFragments().get(1);
        assertEquals(1, tab.proverbs.length);
        assertEquals(text, tab.proverbs[0][1]);

        // A second tap on the same page clears the flag.
        currentPage(activity).getView().findViewById(R.id.fav_btn).performClick();
        assertEquals(0, repository.queryProverbs(null, db(), "favourite", "All").length);
    }

    @Test
    public void shareSendsTheProverbAndTheAppName() throws Exception {
        MainActivity activity = launchImported();
        tapCategory(activity, 4);
        touchRow(activity, 0, false);
        currentPage(activity).getView().findViewById(R.id.share_btn).performClick();

        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        // The shared text is the proverb, a newline, then the app name.
        assertEquals("A journey of a thousand miles begins with a single step.\nWorld Proverbs App",
                share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void proverbOfTheDayIsPickedAtMostOnceAnHourMarkedShownAndAnnounced() throws Exception {
        MainActivity activity = launchImported();
        // The proverb-of-the-day state lives in preferences named after the package.
        SharedPreferences pod = app().getSharedPreferences(app().getPackageName(), Context.MODE_PRIVATE);

        shadowOf(activity).clickMenuItem(R.id.action_p_4_day);
        idle();
        String picked = pod.getString("pod_position", null);
        ProverbItemFragment shown = (ProverbItemFragment) fragment(activity, "item-fragment");
        // pod_position holds the id of the shown proverb as a string.
        assertEquals(picked, String.valueOf(shown.proverb._id));
        assertEquals(View.VISIBLE, shown.getView().findViewById(R.id.fab_back).getVisibility());
        assertEquals(picked, repository.queryProverbs(null, db(), "proverb4today", "All")[0][0]);
        // Marking the proverb of the day must not touch the favourite flag.
        assertEquals("not made a favourite", 0, repository.queryProverbs(null, db(), "favourite", "All").length);
        // The pick is also announced as notification id 1.
        Notification announced = shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
        assertEquals("Proverb of the Day", announced.extras.getString(Notification.EXTRA_TITLE));

        // pod_time is in seconds: 3599 s later the same proverb is shown, 3600 s later a new pick.
        long earlier = System.currentTimeMillis() / 1000 - 3599;
        pod.edit().putLong("pod_time", earlier).commit();
        shadowOf(activity).clickMenuItem(R.id.action_p_4_day);
        idle();
        // Within the hour pod_time is left as it was.
        assertEquals(earlier, pod.getLong("pod_time", 0));
        assertEquals(picked, String.valueOf(((ProverbItemFragment) fragment(activity, "item-fragment")).proverb._id));

        pod.edit().putLong("pod_time", earlier - 1).commit();
        shadowOf(activity).clickMenuItem(R.id.action_p_4_day);
        idle();
        assertNotEquals(earlier - 1, pod.getLong("pod_time", 0));
        // A shown proverb is marked, so the next pick skips it.
        assertNotEquals("a shown proverb is not picked again", picked, pod.getString("pod_position", null));

        shown = (ProverbItemFragment) fragment(activity, "item-fragment");
        shown.getView().findViewById(R.id.fab_back).performClick();
        idle();
        // The back button on the shown proverb leaves two entries on the back stack.
        assertEquals(2, activity.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void proverbOfTheDayWithNothingToPickShowsNothing() {
        // Without a server nothing is imported, so there is no proverb to pick and no page is
        // added.
        MainActivity activity = launch().get();
        shadowOf(activity).clickMenuItem(R.id.action_p_4_day);
        idle();
        assertNull(fragment(activity, "item-fragment"));
    }
}
