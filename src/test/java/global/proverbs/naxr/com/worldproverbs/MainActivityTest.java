/*
 * Tests for what a launcher start sets up, back navigation, where settings are saved and the rate
 * dialog. The rate tests edit the "rate_app" preferences directly to age the first start or raise
 * the count, then launch again to see whether a dialog appears.
 */
package global.proverbs.naxr.com.worldproverbs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.PreferenceManager;
import android.util.TypedValue;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.tabs.TabLayout;

import global.proverbs.naxr.com.worldproverbs.settings.SettingsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class MainActivityTest extends AppTestSupport {

    @Test
    public void launcherStartShowsToolbarAndTabs() throws Exception {
        MainActivity activity = launch().get();

        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertNotNull(toolbar);
        assertEquals(toolbar.getTitle(), activity.getSupportActionBar().getTitle());
        TabLayout tabs = activity.findViewById(R.id.tabs);
        assertEquals(2, tabs.getTabCount());
        assertEquals("Categories", tabs.getTabAt(0).getText());
        assertEquals("Favourite", tabs.getTabAt(1).getText());

        // A launch is expected to create the default notification channel and to show the
        // subscription toast.
        NotificationManager notifications = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(notifications.getNotificationChannel(app().getString(R.string.default_notification_channel_id)));
        assertTrue(ShadowToast.showedToast(app().getString(R.string.msg_subscribed)));
    }

    @Test
    public void backPopsTheFragmentBackStackThenLeaves() throws Exception {
        // The server is started so that the Categories tab fills before a row is tapped.
        startServer();
        MainActivity activity = launch().get();
        tapCategory(activity, 0);
        // The opened list goes on the back stack, so the first back press pops it.
        assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());

        activity.onBackPressed();
        idle();
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
        assertFalse(activity.isFinishing());

        // With the back stack empty, back finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void settingsAreSavedWhereTheAppReadsThem() throws Exception {
        MainActivity activity = launch().get();
        shadowOf(activity).clickMenuItem(R.id.action_settings);
        // Robolectric records the intent instead of starting the activity, so it is built by hand
        // below.
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), open.getComponent().getClassName());

        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, open).setup().get();
        ((CheckBoxPreference) settings.findPreference("night_mode")).setChecked(true);
        ((CheckBoxPreference) settings.findPreference("proverb_of_day")).setChecked(true);
        ((CheckBoxPreference) settings.findPreference("app_notification")).setChecked(true);
        EditTextPreference fontSize = (EditTextPreference) settings.findPreference("font_size");
        // "20" is the default before any change.
        assertEquals("20", fontSize.getText());
        fontSize.setText("26");

        SharedPreferences saved = PreferenceManager.getDefaultSharedPreferences(app());
        // Each change is written through to the default shared preferences.
        assertEquals("26", saved.getString("font_size", null));
        assertTrue(saved.getBoolean("proverb_of_day", false) && saved.getBoolean("app_notification", false));

        TypedValue light = new TypedValue();
        // A fresh launch reads night_mode; an isLightTheme value of 0 means a dark theme.
        launch().get().getTheme().resolveAttribute(androidx.appcompat.R.attr.isLightTheme, light, true);
        assertEquals("night theme", 0, light.data);
    }

    /** The rate dialog this start shows, if any. */
    private AlertDialog rateDialogOnStart() {
        // Only a dialog that differs from the one before this launch counts, so a dialog left from
        // an earlier start is ignored.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        launch();
        AlertDialog after = ShadowAlertDialog.getLatestAlertDialog();
        return after != before && after.isShowing() ? after : null;
    }

    private SharedPreferences rateState() {
        return app().getSharedPreferences("rate_app", Context.MODE_PRIVATE);
    }

    @Test
    public void rateDialogAsksAfterTwoDaysAndSevenStartsUntilAnsweredNo() {
        // Seven starts within the first moments: the count reaches 7 but the age check still
        // fails.
        for (int start = 1; start <= 7; start++) {
            assertNull("start " + start, rateDialogOnStart());
        }
        // Moves the first start back exactly two days, so the eighth start meets both conditions.
        rateState().edit().putLong("first_start", System.currentTimeMillis() - 2 * 24 * 3600 * 1000L).commit();

        AlertDialog dialog = rateDialogOnStart();
        assertEquals("Later", dialog.getButton(AlertDialog.BUTTON_NEUTRAL).getText().toString());
        // Later closes the dialog without storing an answer, so the next start asks again.
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        idle();

        dialog = rateDialogOnStart();
        assertEquals("No", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        // After No, no later start shows the dialog.
        assertNull(rateDialogOnStart());
    }

    @Test
    public void rateDialogYesOpensTheStorePageAndStopsAsking() {
        // Three days old with a count of 6; this launch raises the count to 7 and shows the
        // dialog.
        rateState().edit().putLong("first_start", System.currentTimeMillis() - 3 * 24 * 3600 * 1000L)
                .putInt("start_count", 6).commit();
        AlertDialog dialog = rateDialogOnStart();
        assertEquals(app().getString(R.string.store_title), shadowOf(dialog).getTitle().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();

        Intent store = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=global.proverbs.naxr.com.worldproverbs", store.getDataString());
        // Yes also stores the answer, so no later start shows the dialog.
        assertNull(rateDialogOnStart());
    }
}
