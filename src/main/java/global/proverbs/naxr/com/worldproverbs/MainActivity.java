/*
 * Hosts the main screen. It applies the saved night-mode theme, opens the proverb database, adds
 * MainActivityFragment to the fragment container on a fresh start, and builds a local broadcast
 * receiver for Firebase messaging events. On a fresh start it also shows the rate-app dialog,
 * loads and shows an interstitial ad, creates the notification channel on Android O and later, and
 * subscribes to the default topic. The receiver is registered in onResume and unregistered in
 * onPause, so it only handles broadcasts between those two calls. The toolbar menu opens settings
 * or asks ProverbRepository to show the proverb of the day, passing this activity's cursor and
 * database.
 */
package global.proverbs.naxr.com.worldproverbs;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

import global.proverbs.naxr.com.worldproverbs.data.ProverbDbHelper;
import global.proverbs.naxr.com.worldproverbs.data.ProverbRepository;
import global.proverbs.naxr.com.worldproverbs.data.RateAppDialog;
import global.proverbs.naxr.com.worldproverbs.firebase.PushNotifier;
import global.proverbs.naxr.com.worldproverbs.settings.SettingsActivity;
import global.proverbs.naxr.com.worldproverbs.ui.ProverbItemFragment;
import global.proverbs.naxr.com.worldproverbs.ui.ProverbListFragment;
import global.proverbs.naxr.com.worldproverbs.ui.ProverbPagerFragment;
import global.proverbs.naxr.com.worldproverbs.ui.ProverbsListFragment;

import java.sql.Timestamp;
import java.util.Date;

/**
 * MainActivityFragment.onAttach throws unless its host implements
 * ProverbsListFragment.OnFragmentInteractionListener, which this class does.
 */
public class MainActivity extends AppCompatActivity  implements ProverbsListFragment.OnFragmentInteractionListener,
    ProverbListFragment.FragmentListener, ProverbItemFragment.ProverbItemListener, ProverbPagerFragment.PagerListener {

    ProverbRepository proverbHelper = new ProverbRepository();
    /**
     * Public so other code can assign it; this class only hands it to showProverbOfTheDay.
     */
    public Cursor cursor;
    /**
     * Opened in onCreate, on fresh starts and restores alike; the helper that owns it is closed in
     * onDestroy.
     */
    SQLiteDatabase database;
    ProverbDbHelper databaseHelper;

    private boolean nightMode;

    /**
     * Reads the "night_mode" flag from default shared preferences, false when never set; each
     * caller applies the theme itself.
     */
    public void loadNightMode() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        this.nightMode = prefs.getBoolean("night_mode", false);
    }

    @Override
    public void onBackPressed() {

        // Pops one entry from the platform fragment manager's back stack when it holds any;
        // otherwise the default back behavior runs.
        if (getFragmentManager().getBackStackEntryCount() == 0) {
            super.onBackPressed();
        } else {
            getFragmentManager().popBackStack();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        loadNightMode();

        // setTheme has to come before setContentView so the inflated layout picks up NightMode.
        if (this.nightMode) {
            setTheme(R.style.NightMode);
        }
        setContentView(R.layout.activity_main);

        // Initialize Ads
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        // Check whether the Activity is using the layout with the fragment container and is being
        // restored from a previous state. Then the fragments come back by themselves, and adding
        // the first one again would overlap them. A restore still sets up the database, toolbar
        // and receiver, and returns before the rate dialog, ads and notification channel setup.
        boolean restored = findViewById(R.id.fragment) != null && savedInstanceState != null;

        // init db
        databaseHelper = new ProverbDbHelper(this);
        // Set up before the early return below, so the proverb-of-the-day menu action has a
        // database even after a restore.
        database = databaseHelper.getWritableDatabase();

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        toolbar.setNavigationIcon(R.drawable.play_store_smallx);

        if (!restored) {
            // Create a new Fragment to be place in the activity layout
            MainActivityFragment firstFragment = new MainActivityFragment();

            // Put the fragment into the "fragment" container
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.add(R.id.fragment, firstFragment, "main-fragment");
            fragmentTransaction.commit();
        }

        // init fcm
        notificationReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {

                // checking for type intent filter
                if (intent.getAction().equals("registrationComplete")) {

                    // registration complete: use the `global` topic
                    FirebaseMessaging.getInstance().subscribeToTopic("global");

                    Log.d("Fire-x", "REGISTRATION_COMPLETE");

                } else if (intent.getAction().equals("pushNotification")) {

                    // fcm notification received
                    String title = intent.getStringExtra("title");
                    // An extra that the broadcast lacks comes back as null and is passed on to
                    // PushNotifier as null.
                    String message = intent.getStringExtra("message");
                    String imageUrl = intent.getStringExtra("imageUrl");
                    String action = intent.getStringExtra("action");
                    String link = intent.getStringExtra("link");

                    Log.d("Fire-x", "Push notification: " + message);

                    long dt = new Date().getTime();

                    // Timestamp.toString renders the receipt time as yyyy-mm-dd
                    // hh:mm:ss.fffffffff; that string is the third argument to showNotification.
                    Timestamp ts = new Timestamp(dt);

                    // show notification message
                    Intent aIntent = new Intent();
                    // An empty Intent is handed over as the notification's intent argument.
                    PushNotifier pn = new PushNotifier(getApplicationContext());
                    pn.showNotification(title, message, ts.toString(), aIntent, imageUrl, action, link);

                }
            }
        };

        // Restored activities stop here, so the rate dialog, interstitial, channel and topic
        // subscription run only on a fresh launch, not again on each restore.
        if (restored) {
            return;
        }

        RateAppDialog rateApp = new RateAppDialog(this);

        // All texts are passed as string resource IDs, so the dialog follows the app's localized
        // strings.
        rateApp.setTexts(R.string.store_title, R.string.store_msg, R.string.store_yes, R.string.store_no, R.string.store_later);

        rateApp.setConditions(R.string.store_pkg, 2, 7);
        rateApp.show();

        // Init AdMob
        interstitialAd = new InterstitialAd(this);
        // The ad unit ID comes from a string resource, so it can be changed without touching this
        // code.
        interstitialAd.setAdUnitId(getString(R.string.app_entry));

        AdRequest adRequest = new AdRequest.Builder().build();

        interstitialAd.loadAd(adRequest);

        interstitialAd.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {

                super.onAdLoaded();

                Log.d("ads", "onAdLoaded");

                // Shows the interstitial as soon as it loads, so it appears on launch without any
                // user action; the isLoaded check guards show().
                if (interstitialAd.isLoaded()) interstitialAd.show();

            }

            @Override
            public void onAdFailedToLoad(int i) {

                super.onAdFailedToLoad(i);

                // i is the AdMob error code passed to this callback, logged as-is.
                Log.d("ads", "The interstitial wasn't loaded yet ec=" + i);
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }

        });

        // create the default notification channel
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            String channelId = getString(R.string.default_notification_channel_id);

            String channelName = getString(R.string.default_notification_channel_name);

            NotificationManager notificationManager = getSystemService(NotificationManager.class);

            // IMPORTANCE_LOW makes notifications on this channel silent. Creating a channel with
            // an existing ID does not add a second one, so repeating this on every fresh launch is
            // harmless.
            notificationManager.createNotificationChannel(new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_LOW));
        }

        // FireBase topic notification
        FirebaseMessaging.getInstance().subscribeToTopic(getString(R.string.default_notification_topic)).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                // Starts with the success text and swaps in the failure text when the task failed;
                // the chosen message is both logged and toasted.
                String msg = getString(R.string.msg_subscribed);

                if (!task.isSuccessful()) {

                    msg = getString(R.string.msg_subscribe_failed);
                }

                Log.d("Fire-x", msg);

                Toast.makeText(MainActivity.this, msg, Toast.LENGTH_SHORT).show();

            }
        });

    } // onCreate


    /**
     * Assigned only on a fresh start; on a restored activity it stays null.
     */
    private InterstitialAd interstitialAd;

    //Custom Notifications
    private BroadcastReceiver notificationReceiver;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);

        // Returning true makes the inflated menu visible.
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the helper opened in onCreate; the database from it must not be used after this.
        databaseHelper.close();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        // Handled items return true; any other ID falls through to the superclass.
        switch (id) {
            case R.id.action_settings:
                Intent intent = new Intent(this, SettingsActivity.class);
                startActivity(intent);
                return true;

            case R.id.action_p_4_day:
                //Proverb of the day
                proverbHelper.showProverbOfTheDay(true, this, cursor, database);
                // The toast shows after showProverbOfTheDay has been called with true as its first
                // argument.
                String msg = "Proverb of the day";
                Toast toast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
                toast.show();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }


    @Override
    protected void onPause() {

        // Unregistering receiver
        LocalBroadcastManager.getInstance(this).unregisterReceiver(notificationReceiver);

        // The single unregister call above removes both filters added in onResume, since
        // LocalBroadcastManager drops every registration held for that receiver.
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // GCM
        LocalBroadcastManager.getInstance(this).registerReceiver(notificationReceiver, new IntentFilter("registrationComplete"));

        // GCM push notification
        LocalBroadcastManager.getInstance(this).registerReceiver(notificationReceiver, new IntentFilter("pushNotification"));

        // clear notifications on tray
        PushNotifier.cancelNotifications(getApplicationContext());

        // Rereads the preference so a change made in SettingsActivity updates nightMode on return;
        // setTheme here affects only views inflated later, not the existing layout.
        loadNightMode();

        if (this.nightMode) {
            setTheme(R.style.NightMode);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Same lookup as onResume, so nightMode is current whenever the activity becomes visible
        // again.
        loadNightMode();

        if (this.nightMode) {
            setTheme(R.style.NightMode);
        }
    }

}
