/*
 * Receives the download task's result string. On "pass" it schedules a DelayedReload on the
 * fragment's handler 500 ms later; any other result shows a long network-failure toast.
 */
package global.proverbs.naxr.com.worldproverbs;

import android.widget.Toast;

import global.proverbs.naxr.com.worldproverbs.data.FileDownloadTask;

class DownloadResultHandler implements FileDownloadTask.DownloadListener {

    final MainActivityFragment fragment;

    final String fileName;

    DownloadResultHandler(MainActivityFragment fragment, String fileName) {

        this.fragment = fragment;

        this.fileName = fileName;
    }

    @Override
    public void onResult(String result) {

        switch (result) {
            case "pass":

                // DelayedReload reads fragment and fileName back from this handler when it runs,
                // so both final fields feed the reload.
                fragment.handler.postDelayed(new DelayedReload (this), 500);

                break;

            default:

                Toast.makeText(fragment.getActivity(), "Download failure.. check network", Toast.LENGTH_LONG).show();

                break;
        }
    }

}
