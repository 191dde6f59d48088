/*
 * Pages through a list of proverb ids, one ProverbItemFragment per id, with a depth-style page
 * transition, and shows an interstitial ad as soon as it loads. onCreate reads the ids from the
 * "Id_list" argument, and onCreateView copies their count into the static pageCount that the
 * adapter reports. The adapter builds each item page with its id and a "position/total" label. The
 * host activity must implement PagerListener.
 */
package global.proverbs.naxr.com.worldproverbs.ui;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import global.proverbs.naxr.com.worldproverbs.R;

public class ProverbPagerFragment extends Fragment {
    private String[] ids;
    /**
     * Static, so it holds the count from the most recently created view of any instance, and
     * getCount returns that value.
     */
    private static int pageCount;
    private PagerAdapter adapter;
    private ViewPager pager;
    private InterstitialAd interstitialAd;

    public ProverbPagerFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof ProverbPagerFragment.PagerListener) {
            ProverbPagerFragment.PagerListener listener = (ProverbPagerFragment.PagerListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // The arguments must carry "Id_list"; onCreateView reads ids.length without a check.
            ids = getArguments().getStringArray("Id_list");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_proverb_items_pager, container, false);

        // Must be set before the adapter is attached, because the pager asks getCount at that
        // point.
        pageCount = ids.length;

        // Instantiate a ViewPager and a PagerAdapter.
        pager = rootView.findViewById(R.id.pager);
        pager.setPageTransformer(true, new ProverbPagerFragment.DepthPageTransformer());
        // The adapter is built on the manager returned by getFragmentManager, and page fragments
        // are created on demand and may be destroyed when off screen.
        adapter = new ProverbPagerAdapter(getFragmentManager());
        pager.setAdapter(adapter);

        // Setup Interstitial Ads
        interstitialAd = new InterstitialAd(getActivity());
        interstitialAd.setAdUnitId(getString(R.string.item_ad));
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
        // The listener is attached after loadAd, and its callbacks only log apart from onAdLoaded.
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                Log.d("ads", "The interstitial wasn't loaded yet ec=" + i);
            }
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // Code to be executed when an ad finishes loading.
                Log.d("ads", "onAdLoaded");
                // The ad is shown the moment it loads, with no user action in between.
                if (interstitialAd.isLoaded()) {
                    interstitialAd.show();
                }
            }
            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }
        });
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public interface PagerListener {
    }

    private class ProverbPagerAdapter extends FragmentStatePagerAdapter {
        public ProverbPagerAdapter(FragmentManager fm) {
            super(fm);
        }


        @Override
        public int getCount() {
            return pageCount;
        }

        @Override
        public Fragment getItem(int position) {
            // one item page per proverb id, labelled with its position
            String pageIndicator = position+1+"/"+ids.length;
            // Position 0 of ten ids yields the label "1/10" for the page showing ids[0].
            return ProverbItemFragment.newInstance(ids[position], pageIndicator);
        }
    }

    public class DepthPageTransformer implements ViewPager.PageTransformer {
        private static final float MIN_SCALE = 0.85f;

        @Override
        public void transformPage(View view, float position) {
            // Pages wholly off screen (position below -1 or above 1) are only made transparent;
            // the rest are scaled, shifted and faded.
            int pageWidth = view.getWidth();
            int pageHeight = view.getHeight();

            if (position < -1) { // [-Infinity,-1)
                // This page is way off-screen to the left.
                view.setAlpha(0);

            } else if (position <= 1) { // [-1,1]
                // Modify the default slide transition to shrink the page as well
                float scaleFactor = Math.max(MIN_SCALE, 1 - Math.abs(position));
                // For a 1080×1920 page at position 0.1, the scale is 0.9, vertMargin is 96 and
                // horzMargin is 54.
                float vertMargin = pageHeight * (1 - scaleFactor) / 2;
                float horzMargin = pageWidth * (1 - scaleFactor) / 2;
                // Left pages shift right and right pages shift left. In the 0.1 example the shift
                // is -54 + 48 = -6.
                if (position < 0) {
                    view.setTranslationX(horzMargin - vertMargin / 2);
                } else {
                    view.setTranslationX(-horzMargin + vertMargin / 2);
                }

                // Scale the page down (between MIN_SCALE and 1)
                view.setScaleX(scaleFactor);
                // Alpha maps the scale 0.85..1 onto 0.5..1, so a scale of 0.9 gives 0.5 +
                // (0.05/0.15)·0.5 ≈ 0.67.
                view.setScaleY(scaleFactor);

                // Fade the page relative to its size.
                view.setAlpha(0.5f +
                        (scaleFactor - MIN_SCALE) / (1 - MIN_SCALE) * (1 - 0.5f));

            } else { // (1,+Infinity]
                // This page is way off-screen to the right.
                view.setAlpha(0);
            }
        }
    }
}
