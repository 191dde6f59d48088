/*
 * Shows the country category list and fills it from a JSON file that is downloaded first.
 * onCreateView starts a FileDownloadTask with the file name from resources. On "pass",
 * DownloadResultHandler posts ReloadRunnable, which calls parseCategories and readFile, then
 * refills the categories list in place and notifies the adapter. Because the reload runs later,
 * adapter is normally assigned by the time it uses it, while progressBar must already be found
 * before the download starts. The host must implement FragmentListener.
 */
package global.proverbs.naxr.com.worldproverbs.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import global.proverbs.naxr.com.worldproverbs.R;
import global.proverbs.naxr.com.worldproverbs.data.FileDownloadTask;
import global.proverbs.naxr.com.worldproverbs.data.ProverbRepository;

public class ProverbListFragment extends Fragment {

    public LocationAdapter adapter;
    public RecyclerView recyclerView;
    /**
     * The same list object is handed to the adapter and refilled in place by ReloadRunnable, so it
     * is cleared and re-added rather than replaced.
     */
    public ArrayList<Category> categories =  new ArrayList<Category>(0);
    /**
     * Also used as the log tag for file loading.
     */
    public String currentCategory = "cat-x";
    /**
     * The handler is created with the fragment, on the main thread, so the posted reload runs
     * there.
     */
    Handler handler = new Handler();

    ProverbRepository repository = new ProverbRepository();

    public ProgressBar progressBar;
    public LinearLayout emptyView;

    public ProverbListFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement FragmentListener fails at attach with a RuntimeException.
        if (context instanceof FragmentListener) {
            FragmentListener listener = (FragmentListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            String mParam1 = getArguments().getString("param1");
            String mParam2 = getArguments().getString("param2");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_proverbs_list, container, false);

        recyclerView = rootView.findViewById(R.id.rvProverbs);
        progressBar = rootView.findViewById(R.id.loading_spinner);
        emptyView =  rootView.findViewById(R.id.no_result);
        emptyView.setVisibility(View.GONE);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("Select Category");
        String fileName = getString(R.string.proverb_category);
        // Called after progressBar is assigned, because the download task receives it. The adapter
        // is created on the next lines and is used only when the delayed reload runs.
        fetchCategory(fileName);

        adapter = new LocationAdapter(rootView.getContext(), categories);

        // Bind adapter to recycler view object
        recyclerView.setAdapter(adapter);

        recyclerView.setLayoutManager(new LinearLayoutManager(rootView.getContext()));

        AdView adView = rootView.findViewById(R.id.adView2);
        AdRequest adRequest2 = new AdRequest.Builder().build();
        adView.loadAd(adRequest2);

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Callback shape for a tap or a long press on a row, given the view and its adapter position.
     */
    public interface ItemClickListener {
        void onItemClick(View v, int position);
        void onItemLongClick(View v, int position);
    }

    public interface FragmentListener {
    }

    public void fetchCategory(String fileName) {
        // The resource name also goes to DownloadResultHandler as its category, and ReloadRunnable
        // derives the file name to parse from it through the repository.
        FileDownloadTask task = new FileDownloadTask(progressBar,getActivity(), new DownloadResultHandler(this,fileName));
        task.execute(fileName);
    }

    public String readFile(String jFileName)
    {
        String json = null;
        try {
            int size;
            try {
                // Files live under the app-private "WorldProverbs" directory, so "cats.json"
                // resolves to that directory plus "/cats.json".
                String rootDir = getActivity().getDir("WorldProverbs", Context.MODE_PRIVATE).getCanonicalPath();
                String jsonPath = rootDir+"/" + jFileName ;

                Log.d(currentCategory,"path="+jsonPath);
                File path = new File(jsonPath);
                InputStream is = new FileInputStream(path);

                // The whole file is read in one call into a buffer sized by available(), then
                // decoded as UTF-8.
                size = is.available();

                byte[] buffer = new byte[size];

                is.read(buffer);
                is.close();
                json = new String(buffer, "UTF-8");


            } catch (IOException ex ) {
               ex.printStackTrace();
               // Returning "" makes the caller's JSONObject construction throw, so parseCategories
               // returns null for an unreadable file.
               return ""; // empty json data
            }
            Log.d(currentCategory,"json load done");
            Log.d(currentCategory,"size="+size);
            return json;
        } catch (Throwable t) {
            // any other failure yields whatever has been read so far
            return json;
        }
    }

    /**
     * Expects {"proverb_category":[{"Country":...,"Sub_Cat":[...]}]}. Each Sub_Cat element is
     * itself JSON text whose key carries its own index, so the second element must hold "cat_1".
     * A file that cannot be read or parsed, an empty array, or any entry that fails, makes the
     * whole result null.
     */
    public ArrayList parseCategories(String fileName){
        JSONArray jsonArray = null;
        try {
            String json = readFile(fileName);
            // Any read, parse or missing-key failure up to here returns null before the list is
            // built.
            JSONObject obj = new JSONObject(json);
             jsonArray  = obj.getJSONArray("proverb_category");
        }catch(Exception e)
        {
           return null;
        }

        // The capacity is only a hint; the list still starts empty.
        ArrayList tempList = new ArrayList(jsonArray.length());

       if(jsonArray.length() > 0)
       {
           for (int i = 0; i <=  jsonArray.length()-1; i++) {
           try {
               JSONObject obj_sub = jsonArray.getJSONObject(i);
               JSONArray jsubArray = obj_sub.getJSONArray("Sub_Cat");
               String[] subCats = new String[jsubArray.length()];
               if(jsubArray.length() > 0)
               {
                   for (int j = 0; j <=  jsubArray.length()-1; j++) {
                       // Each element is a string that is parsed again as JSON. For
                       // ["{\"cat_0\":\"Wisdom\"}","{\"cat_1\":\"Love\"}"], subCats becomes
                       // {"Wisdom","Love"}.
                       JSONObject obj_sub_sub = new JSONObject(jsubArray.getString(j));
                       subCats[j] = obj_sub_sub.getString("cat_"+j);
                   }

               }

                Category category = new  Category( obj_sub.getString("Country"),subCats);
                // Entries are added in array order, so index i always equals the current size and
                // the insert appends.
                tempList.add(i,category);

           }catch(Exception e)
               {
                Log.e("My App2",e.getMessage());
               tempList = null;
              }
           }
       }else
       {
           tempList = null;
       }
        return tempList;
    }
}
