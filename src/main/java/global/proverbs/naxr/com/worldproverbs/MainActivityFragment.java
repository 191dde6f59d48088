/*
 * Builds the main screen's two tabs and, each time the view is created, decides whether proverb
 * data must be imported into the local SQLite database. The import runs startImport, which starts
 * a FileDownloadTask. That task's DownloadResultHandler schedules a DelayedReload, which calls
 * loadProverbs with the file's last path segment. loadProverbs reads the file from the app's
 * private "WorldProverbs" directory, parses its "proverb_data" JSON array, and writes each record
 * with Cupboard on a background thread while a dialog shows progress. The handler, importer and
 * database fields are shared with those helper classes and with the worker thread.
 */
package global.proverbs.naxr.com.worldproverbs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import nl.qbusict.cupboard.CupboardFactory;
import nl.qbusict.cupboard.DatabaseCompartment;

import global.proverbs.naxr.com.worldproverbs.data.FileDownloadTask;
import global.proverbs.naxr.com.worldproverbs.data.ProverbDbHelper;
import global.proverbs.naxr.com.worldproverbs.data.ProverbRepository;
import global.proverbs.naxr.com.worldproverbs.ui.Proverbs;
import global.proverbs.naxr.com.worldproverbs.ui.ProverbListFragment;
import global.proverbs.naxr.com.worldproverbs.ui.ProverbsListFragment;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainActivityFragment  extends Fragment {

    private TabLayout tabLayout;
    ViewPager viewPager;
    public ProgressBar progressBar;
    /**
     * Built with the fragment, so it posts to the looper of the thread that constructs the
     * fragment; DownloadResultHandler and the import thread both post through it.
     */
    Handler handler = new Handler();
    /**
     * Shown by loadProverbs and dismissed from the import thread after the last record.
     */
    public AlertDialog progressDialog;
    ProverbRepository importer = new ProverbRepository();
    SQLiteDatabase database;
    ProverbDbHelper databaseHelper;
    /**
     * Null when the file can't be read or parsed; the import thread iterates it.
     */
    public JSONArray proverbData;
    String TAG = "main-x";
    /**
     * Written by the import thread and read inside posted runnables, so a posted update may show a
     * later row than the one that queued it.
     */
    public int currentRow;
    /**
     * Hash saved by the last import, or the default "" when none was saved.
     */
    String savedHash;

    /**
     * Reads both flags with false as default; the values stay in local variables.
     */
    public void loadSettings() {
        final SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this.getActivity());
        boolean enableProverbOfTheDay = sharedPref.getBoolean("proverb_of_day", false);
        boolean enableNotification = sharedPref.getBoolean("app_notification", false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        loadSettings();

        // Rejects a host that lacks the listener at attach time, before any view is created; the
        // cast result is only held in a local.
        if (context instanceof ProverbsListFragment.OnFragmentInteractionListener) {
            ProverbsListFragment.OnFragmentInteractionListener listener =
                    (ProverbsListFragment.OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    public MainActivityFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    /**
     * An adapter that handles Tab instances and provides the Fragments to display with
     * each Tab. In this case we have two Tab instances to display and only need to
     * provide two Fragments.
     */
    public class ProverbPagerAdapter extends FragmentPagerAdapter {

        /**
         * Order matches getItem: position 0 is the categories list, and any other position gives
         * the favourites list; pageCount is 2.
         */
        private String tabTitles[] = new String[] { "Categories", "Favourite"};
        final int pageCount = tabTitles.length;

        public ProverbPagerAdapter(Context context, FragmentManager fm) {
            super(fm);
        }

        // Returns total number of pages.
        @Override
        public int getCount() {
            return pageCount;
        }

        // This determines the title for a given page. This is just for the tabs
        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles[position];
        }

        // Calls the relevant Fragment based on the position of the users swipe
        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls getItem only when no fragment exists yet for that
            // position, so each call builds a new instance.
            switch (position) {
                case 0:
                    ProverbListFragment fragment = new ProverbListFragment();
                    return fragment;
                default:
                    //Proverb Item
                    ProverbsListFragment fragment2 = new ProverbsListFragment();
                    Bundle bundle2 = new Bundle();
                    // The favourites tab passes "favourite" and "All" under these argument keys.
                    bundle2.putString("From_cat", "favourite");
                    bundle2.putString("Sub_cat", "All");
                    fragment2.setArguments(bundle2);
                    return fragment2;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_main, container, false);

        // Each view creation opens its own helper and writable database; the import thread later
        // writes through this database.
        databaseHelper = new ProverbDbHelper(getActivity());
        database = databaseHelper.getWritableDatabase();

        progressBar = rootView.findViewById(R.id.loading_spinner);

        // Looks up the row with _id 2; a null result is what forces an import below.
        DatabaseCompartment.QueryBuilder<Proverbs> query = CupboardFactory.cupboard().withDatabase(database).query(Proverbs.class);
        query.withSelection("_id = ?", "2");
        Proverbs storedProverb = query.get();

        // getFileVersion returns 0 on every path, so newHash is always importer.md5("0").
        Integer version = getFileVersion();
        // getPreferences uses a file private to this activity, separate from the default shared
        // preferences read elsewhere.
        SharedPreferences sharedPref = getActivity().getPreferences(Context.MODE_PRIVATE);
        savedHash = sharedPref.getString("json_file_hash", "");

        String newHash = importer.md5(Integer.toString(version));

        // Check if last import done
        if ((savedHash == "" && storedProverb == null) || (!savedHash.equals(newHash)) || storedProverb == null) {
            // Only the first-launch case skips deleteAll. Example: the saved hash matches but row
            // 2 is missing, so the table is cleared before re-importing.
            if (savedHash == "" && storedProverb == null) {
                System.out.println("-->Data import pending 2...");
            } else {
                System.out.println("-->Data import pending 1...");

                importer.deleteAll(database);
            }

            // The new hash is saved before the download starts; if the import then fails, the
            // missing row 2 is what triggers another attempt on the next view creation.
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putString("json_file_hash", newHash);
            editor.apply();

            // The read_xlsx string is the download location; DelayedReload and getFileVersion both
            // reduce it to its last path segment.
            startImport(getString(R.string.read_xlsx));

        } else {
            System.out.println("-->Data import already done...");
        }

        // Initializing the TabLayout
        tabLayout = rootView.findViewById(R.id.tabs);

        viewPager = rootView.findViewById(R.id.viewpager);

        // The child fragment manager is used because the tab pages are nested inside this
        // fragment.
        ProverbPagerAdapter pagerAdapter = new ProverbPagerAdapter(rootView.getContext(), getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);

        tabLayout.setupWithViewPager(viewPager);
        // MODE_FIXED keeps both tabs on screen at once without scrolling.
        tabLayout.setTabMode(TabLayout.MODE_FIXED);

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();

        loadSettings();
    }

    public void startImport(String fileName) {

        // Execute Download process
        FileDownloadTask downloadFile = new FileDownloadTask(progressBar, getActivity(), new DownloadResultHandler(this, fileName));

        downloadFile.execute(fileName);
    }

    public void loadProverbs(String fileName) {

        try {

            // readFile gives "" after an I/O error, which JSONObject rejects. That failure, or a
            // missing "proverb_data" key, lands in the catch and leaves proverbData null.
            String jsonData = readFile(fileName);

            JSONObject obj = new JSONObject(jsonData);

            this.proverbData = obj.getJSONArray("proverb_data");

        } catch (Exception e) {
            this.proverbData = null;
        }

        // load proverbs if loaded from json
        if (this.proverbData != null && this.proverbData.length() > 0) {

            AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());

            View dialogLayout = getActivity().getLayoutInflater().inflate(R.layout.progress_bar, null);

            View title = getActivity().getLayoutInflater().inflate(R.layout.dialog_title, null);

            TextView subTitle = title.findViewById(R.id.sub_title);

            // The progressBar field now points at the dialog's bar, so progress updates and any
            // later startImport calls use it instead of the layout spinner.
            progressBar = dialogLayout.findViewById(R.id.progressBar);

            progressBar.setVisibility(View.VISIBLE);

            subTitle.setText("World \n     Proverbs");

            dialog.setCustomTitle(title);
            dialog.setView(dialogLayout);
            this.progressDialog = dialog.create();
            this.progressDialog.show();

            // Records are written off the UI thread; each progress value is posted through
            // handler.
            new Thread(new Runnable() {
                public void run() {
                    // Example: with 500 records, the max is 500 and the last posted progress is
                    // 499, because currentRow holds the zero-based index.
                    int total_rows = proverbData.length();

                    progressBar.setMax(total_rows);

                    Log.d(TAG, "total_rows=" + total_rows);

                    // Start import
                    for (int i = 0; i <= proverbData.length() - 1; i++) {

                        try {

                            JSONObject record = proverbData.getJSONObject(i);

                            // getString throws if any of the six keys is missing; that record is
                            // logged and skipped, and the loop moves on to the next index.
                            Proverbs proverb = new Proverbs(record.getString("Text"),
                                    record.getString("Title"),
                                    record.getString("Meaning"),
                                    record.getString("Author"),
                                    record.getString("Type"),
                                    record.getString("Froms")
                            );

                            // Cupboard stores the Proverbs object through the database opened in
                            // onCreateView.
                            CupboardFactory.cupboard().withDatabase(database).put(proverb);

                            // Only records that were stored successfully advance currentRow.
                            currentRow = i;

                            handler.post(new Runnable() {
                                public void run() {
                                    progressBar.setProgress(currentRow);
                                    Log.d(TAG, "prog=" + currentRow);
                                }
                            });

                        } catch(Exception ee) {
                            Log.e("My App", ee.getMessage());
                        }
                    }

                    // Runs once after the loop, even when some records failed.
                    progressDialog.dismiss();
                }
            }).start();

        }

    } // loadProverbs

    public String readFile(String file) {

        Log.d(TAG, "file=" + file);

        String json = null;
        try {
            // getDir creates the "WorldProverbs" directory in app-private storage if it does not
            // exist yet.
            String pathName = getActivity().getDir("WorldProverbs", Context.MODE_PRIVATE).getCanonicalPath();

            String path = pathName + '/' + file;

            Log.d(TAG, "path=" + path);

            File f = new File(path);

            InputStream is = new FileInputStream(f);

            // The buffer is sized from available() and filled by one read call; the bytes are then
            // decoded as UTF-8.
            int size = is.available();

            byte[] buffer = new byte[size];

            is.read(buffer);

            is.close();

            json = new String(buffer, "UTF-8");

            Log.d(TAG, "json load done");
        } catch (IOException ex) {

            Log.d(TAG, "json load fail");

            ex.printStackTrace();

            json = "";

        } finally {

            // Returning from finally makes the method yield json on every path: the file text, ""
            // after an IOException, or null if another exception is thrown before json is set, in
            // which case that exception is discarded.
            return json;

        }
    }

    /**
     * Opens the file only to check its available byte count. The return in finally overrides both
     * the try and the catch returns, so the result is 0 whether or not the file exists.
     */
    public Integer getFileVersion() {

        String fileName = importer.lastPathSegment(getString(R.string.read_xlsx));

        try {
            String pathName = getActivity().getDir("WorldProverbs", Context.MODE_PRIVATE).getCanonicalPath();

            String path = pathName + '/' + fileName;

            File f = new File(path);

            InputStream is = new FileInputStream(f);

            int size = is.available();

            is.close();

            return 0;

        } catch (IOException ex) {

            ex.printStackTrace();

            return 0;

        } finally {

            return 0;

        }
    }

}
