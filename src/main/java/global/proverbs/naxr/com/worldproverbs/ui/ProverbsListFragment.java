/*
 * Shows the proverbs for a category, and optionally a sub-category, passed in as From_cat and
 * Sub_cat arguments. onCreate reads the arguments, and onCreateView opens the database through
 * ProverbDbHelper and gets rows from ProverbRepository.queryProverbs as a string matrix. It then
 * titles the action bar unless the category is "favourite" and fills a one-column RecyclerView.
 * Tapping a row opens ProverbPagerFragment with that row's id from column 0 and the id list from
 * rotateIds. An empty result shows the no-result view instead of the list. The helper opened in
 * onCreateView is closed in onDestroyView, pairing them per view lifecycle.
 */
package global.proverbs.naxr.com.worldproverbs.ui;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import global.proverbs.naxr.com.worldproverbs.R;
import global.proverbs.naxr.com.worldproverbs.data.ProverbDbHelper;
import global.proverbs.naxr.com.worldproverbs.data.ProverbRepository;

public class ProverbsListFragment extends Fragment implements View.OnClickListener {

    public LinearLayout noResultView;
    public Cursor cursor;
    /**
     * One row per proverb; column 0 is the id handed to the pager.
     */
    public String[][] proverbs;
    public RecyclerView recyclerView;
    ProverbDbHelper dbHelper;
    SQLiteDatabase database;
    ProverbRepository repository=new ProverbRepository();
    String[] idList;
    private String fromCategory;
    private String subCategory;

    public ProverbsListFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement the marker interface or attaching fails with a RuntimeException.
        if (context instanceof OnFragmentInteractionListener) {
            OnFragmentInteractionListener listener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments both filters stay null and are passed to the query as such.
        if (getArguments() != null) {
            fromCategory = getArguments().getString("From_cat");
            subCategory = getArguments().getString("Sub_cat");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_proverbs_list, container, false);

        // Created for each view and closed in onDestroyView.
        dbHelper = new ProverbDbHelper(getActivity());
        database = dbHelper.getWritableDatabase();


        proverbs = repository.queryProverbs(cursor,database,fromCategory,subCategory);

        // Putting the literal first keeps a null fromCategory from throwing; the favourite list
        // leaves the action bar as it is.
        if (!"favourite".equals(fromCategory)) {
            // Set Title and Nav button
            ActionBar actionBar=((AppCompatActivity) getActivity()).getSupportActionBar();
            // Example: fromCategory "African" gives the title "African Proverbs".
            actionBar.setTitle(fromCategory+" Proverbs");
            actionBar.setDisplayHomeAsUpEnabled(true);
        }


        recyclerView = v.findViewById(R.id.rvProverbs);
        noResultView = v.findViewById(R.id.no_result);
        recyclerView.setHasFixedSize(true);
        // A span count of 1 makes the staggered grid a single vertical column.
        RecyclerView.LayoutManager layoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        ProverbAdapter proverbAdapter=new ProverbAdapter(getActivity());
        proverbAdapter.setRows(proverbs);
        recyclerView.setAdapter(proverbAdapter);


        // Taps are detected by RecyclerTouchListener, which passes the adapter position of the row
        // under the finger.
        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(getActivity(), recyclerView, new ProverbListFragment.ItemClickListener(){
            @Override
            public void onItemClick(View view, int position){

                AlphaAnimation alphaAnimation =new AlphaAnimation(0.3f, 1.0f);
                alphaAnimation.setDuration(100);
                view.startAnimation(alphaAnimation);

                // The pager receives both the tapped row's id and the id list that rotateIds
                // builds from the tapped position.
                idList= repository.rotateIds(proverbs,position);


                // The pager gets the tapped id plus the ordering built from the tapped position.
                ProverbPagerFragment fragment=new ProverbPagerFragment();
                Bundle args = new Bundle();
                args.putString("id", proverbs[position][0]);
                args.putStringArray("Id_list",idList);
                fragment.setArguments(args);

                FragmentTransaction fragmentTransaction =
                        getActivity().getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.fragment,fragment,"item-fragment");
                fragmentTransaction.addToBackStack("stacked");
                fragmentTransaction.commit();
            }
            @Override
            public void onItemLongClick(View view, int position){
                // Long presses only report the position in a toast.
                Toast.makeText(getActivity(), "Long press on position x :" + position, Toast.LENGTH_LONG).show();
            }
        }));


        // Each outcome loads a different ad view; on an empty result the list is hidden so only
        // the no-result view shows.
        if(proverbs.length == 0) {
            noResultView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            AdView adView = v.findViewById(R.id.adView5);
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);

        } else {
            noResultView.setVisibility(View.GONE);
            AdView adView=v.findViewById(R.id.adView2);
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        }

        return v;
    }

    @Override
    public void onClick(View view){
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Matches the helper opened in onCreateView, so each recreated view opens and closes its
        // own.
        dbHelper.close();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    /**
     * Has no methods; onAttach uses it only to check the host type.
     */
    public interface OnFragmentInteractionListener {
    }
}
