/*
 * Counts app starts and keeps the first start time in the "rate_app" shared preferences, then
 * shows a rating dialog once both thresholds from setConditions are met and no answer is stored.
 * setTexts and setConditions feed show, so they are called first. Yes and No store the answered
 * flag, which stops every later show call; Later stores nothing.
 */
package global.proverbs.naxr.com.worldproverbs.data;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

/**
 * Asks the user to rate the app once it has been installed for some days and started some times.
 * Yes opens the store page, No stops asking, Later only closes the dialog. The counts live in
 * shared preferences.
 */
public class RateAppDialog {

    /**
     * One day in milliseconds; being a long, it keeps days * DAY_MILLIS in long arithmetic.
     */
    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    private final Context context;
    private final SharedPreferences prefs;
    /**
     * String resource ids, passed as ids to AlertDialog.Builder.
     */
    private int title, message, yes, no, later;
    private String storePackage;
    private int days;
    private int starts;

    public RateAppDialog(Context context) {
        this.context = context;
        this.prefs = context.getSharedPreferences("rate_app", Context.MODE_PRIVATE);
    }

    public void setTexts(int title, int message, int yes, int no, int later) {
        this.title = title;
        this.message = message;
        this.yes = yes;
        this.no = no;
        this.later = later;
    }

    public void setConditions(int storePackage, int days, int starts) {
        // The package name is resolved to text here, once, rather than on each show.
        this.storePackage = context.getString(storePackage);
        this.days = days;
        this.starts = starts;
    }

    /** Counts this start, then shows the dialog when the conditions are met. */
    public void show() {
        long now = System.currentTimeMillis();
        // The first call writes now as first_start; every later call reads that stored value back,
        // so the age counts from the first counted start.
        long firstStart = prefs.getLong("first_start", now);
        // Every call is counted, even one that shows no dialog; with starts 7, a stored count of 6
        // becomes 7 here and passes the check.
        int startCount = prefs.getInt("start_count", 0) + 1;
        prefs.edit().putLong("first_start", firstStart).putInt("start_count", startCount).apply();

        // All three must allow it; with days 2, now - firstStart must reach at least 172,800,000
        // ms.
        if (prefs.getBoolean("answered", false) || startCount < starts || now - firstStart < days * DAY_MILLIS) {
            return;
        }
        // Later gets no listener, so it only closes the dialog and the next qualifying start asks
        // again.
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The answer is stored before the store page opens.
                        answer();
                        context.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + storePackage)));
                    }
                })
                .setNegativeButton(no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // No also stores the answer, so it silences the dialog just as Yes does.
                        answer();
                    }
                })
                .setNeutralButton(later, null)
                .show();
    }

    /**
     * Writes the flag that show checks first.
     */
    private void answer() {
        prefs.edit().putBoolean("answered", true).apply();
    }
}
