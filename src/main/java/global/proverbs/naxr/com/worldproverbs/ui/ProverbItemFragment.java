/*
 * Shows one proverb loaded from the local SQLite database by its _id, with its categories, author,
 * page label, favourite toggle, share action and a banner ad. newInstance packs the id and page
 * label into arguments, onCreate unpacks them, and onCreateView opens the database, runs the query
 * and fills the views. The favourite button writes the changed object back through Cupboard on the
 * database opened in onCreateView, and onDestroyView closes the helper that owns it. The host
 * activity must implement ProverbItemListener, and the view text size comes from the "font_size"
 * preference.
 */
package global.proverbs.naxr.com.worldproverbs.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.BaseColumns;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import nl.qbusict.cupboard.CupboardFactory;
import nl.qbusict.cupboard.DatabaseCompartment;

import global.proverbs.naxr.com.worldproverbs.R;
import global.proverbs.naxr.com.worldproverbs.data.ProverbDbHelper;

public class ProverbItemFragment extends Fragment {
    public Proverbs proverb;
    private String proverbId;
    private String pageIndex;

    TextView mainText;
    TextView category1Text;
    TextView category2Text;
    TextView authorText;
    TextView pageIndicatorText;
    TextView footerText;

    ImageButton favButton;
    ImageButton shareButton;
    FloatingActionButton backButton;
    int fontSize;
    SQLiteDatabase database;
    ProverbDbHelper dbHelper;

    private String appName;

    private String displayType;

    public ProverbItemFragment() {
        // Required empty public constructor
    }

    /**
     * Stores the id and label as strings under "id" and "page_idx". The pager passes labels such
     * as "3/10", and an empty label hides the indicator.
     */
    public static ProverbItemFragment newInstance(String proverbId, String pageIndex) {
        ProverbItemFragment fragment = new ProverbItemFragment();
        Bundle args = new Bundle();
        args.putString("id", proverbId);
        args.putString("page_idx", pageIndex);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The size is read at attach so it is ready before onCreateView applies it to the main
        // text.
        loadFontSize();
        if (context instanceof ProverbItemListener) {
            ProverbItemListener listener = (ProverbItemListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // "1" is used only when the "id" key is absent; an id with no matching row still
            // reaches the query.
            proverbId = getArguments().getString("id","1");
            pageIndex = getArguments().getString("page_idx");
            // newInstance never puts this key, so through that path displayType stays null and the
            // back button stays hidden.
            displayType = getArguments().getString("display_type",null);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_proverb_item_view, container, false);

        mainText = rootView.findViewById(R.id.main_text);
        category1Text = rootView.findViewById(R.id.cat_1);
        category2Text = rootView.findViewById(R.id.cat_2);
        authorText = rootView.findViewById(R.id.author_name);
        pageIndicatorText = rootView.findViewById(R.id.pager_indicator);
        footerText = rootView.findViewById(R.id.proverb_footer);
        appName =  getResources().getString(R.string.app_name);
        favButton = rootView.findViewById(R.id.fav_btn);
        shareButton = rootView.findViewById(R.id.share_btn);
        backButton = rootView.findViewById(R.id.fab_back);

        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        dbHelper = new ProverbDbHelper(getActivity());
        database = dbHelper.getWritableDatabase();

        // Selects the row whose _id equals the id argument. The rest of the method expects a row
        // to come back.
        DatabaseCompartment.QueryBuilder<Proverbs> sql = CupboardFactory.cupboard().withDatabase(database).query(Proverbs.class);
        sql.withSelection(BaseColumns._ID + " = ?", proverbId);
        proverb = sql.get();

        mainText.setText(proverb.getText() );
        category1Text.setText(proverb.getCategory1());
        category2Text.setText(proverb.getCategory2());
        mainText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,fontSize);
        // A non-empty author shows as "-" plus the name, so "Confucius" shows as "-Confucius". An
        // empty author hides the view entirely.
        if(proverb.getAuthor().length() > 0) {
            authorText.setText("-" + proverb.getAuthor());
        }else
        {
            authorText.setVisibility(View.GONE);
        }
        footerText.setVisibility(View.GONE);
        if(pageIndex.length() > 0) {
            pageIndicatorText.setText(pageIndex);
        }else
        {
            pageIndicatorText.setVisibility(View.GONE);
        }
        // The full heart is set first and then replaced by the empty one, so the final icon always
        // matches isFavorite.
        favButton.setImageResource(R.drawable.heart);
        if(!proverb.isFavorite())
        {
            favButton.setImageResource(R.drawable.heart_emp);
        }

        // Only the "pod" display type shows the floating back button, which pops the activity's
        // fragment back stack.
        if("pod".equals(displayType))
        {
            backButton.setVisibility(View.VISIBLE);
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getActivity().getSupportFragmentManager().popBackStack();
                }
            });
        }

        final Animation bounce = AnimationUtils.loadAnimation(getActivity(), R.anim.bounce);
        // Amplitude 0.2 and frequency 20 give a fast decaying wobble. See getInterpolation for the
        // traced values.
        BounceInterpolator interpolator = new BounceInterpolator(0.2, 20);
        bounce.setInterpolator(interpolator);

        favButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.startAnimation(bounce);
                if(proverb.isFavorite())
                {
                    proverb.setFavorite(false);
                    favButton.setImageResource(R.drawable.heart_emp);
                }else{
                    proverb.setFavorite(true);
                    favButton.setImageResource(R.drawable.heart);
                }
                // Toggles the flag in memory first, then stores the whole object. Because _id came
                // from the query, the write targets that same row.
                CupboardFactory.cupboard().withDatabase(database).put(proverb);

            }
        });
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                // The shared text is the proverb, a newline, then the app name followed by " App".
                shareIntent.putExtra(Intent.EXTRA_TEXT, proverb.getText() + '\n' + appName +" App");
                shareIntent.setType("text/plain");
                startActivity(shareIntent);
                Toast.makeText(getActivity(), "Share", Toast.LENGTH_SHORT).show();
            }
        });

        AdView adView = rootView.findViewById(R.id.adView3);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Closes the helper opened in onCreateView, which pairs each view creation with one close.
        dbHelper.close();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        loadFontSize();
    }

    /**
     * The preference is stored as a string, so it is parsed with Integer.valueOf, and "20" is the
     * fallback when it is unset. A non-numeric stored value throws NumberFormatException.
     */
    public void loadFontSize()
    {
        // Get font size
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getActivity());
        fontSize  = Integer.valueOf(sharedPref.
                getString("font_size",
                        "20"));
    }

    class BounceInterpolator implements Interpolator {
        private double amplitude = 1;
        private double frequency = 10;


        BounceInterpolator(double amplitude, double frequency) {
            this.amplitude = amplitude;
            this.frequency = frequency;
        }


        @Override
        public float getInterpolation(float input) {
            // Computes 1 - e^(-t/amplitude)·cos(frequency·t). With 0.2 and 20, t=0 gives 0, t=0.1
            // gives about 1 + 0.607·0.416 ≈ 1.25 (an overshoot), and t=1 gives about 0.997,
            // settling near 1.
            return (float) (-1 * Math.pow(Math.E, -input/ amplitude) *
                    Math.cos(frequency * input) + 1);
        }
    }

    /**
     * An empty marker; onAttach only checks that the host implements it.
     */
    public interface ProverbItemListener {
    }
}
