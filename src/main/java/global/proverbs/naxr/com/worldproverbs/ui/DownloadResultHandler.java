/*
 * Reacts to the outcome of a category file download. A "pass" result schedules a list reload on
 * the fragment's handler, and any other result shows a long toast asking the user to check the
 * network.
 */
package global.proverbs.naxr.com.worldproverbs.ui;

import android.widget.Toast;

import global.proverbs.naxr.com.worldproverbs.data.FileDownloadTask;

class DownloadResultHandler implements FileDownloadTask.DownloadListener {
    final ProverbListFragment fragment;
    final String category;

    DownloadResultHandler(ProverbListFragment fragment, String category) {
        this.fragment = fragment;
        this.category = category;
    }

    @Override
    public void onResult(String result) {
        switch (result) {
            case "pass": {
                // The 500 ms delay runs ReloadRunnable on the fragment's handler thread, where it
                // parses the downloaded file and refills the fragment's category list.
                fragment.handler.postDelayed(new ReloadRunnable(this), 500);
                break;
            }
            default: {
                Toast.makeText(fragment.getActivity(), "Download failure.. check network",
                        Toast.LENGTH_LONG).show();
                break;
            }
        }
    }
}
