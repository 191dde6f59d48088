/*
 * Runs on the fragment's handler after a successful download: it reduces the handler's stored path
 * to its last segment and loads proverbs from that file.
 */
package global.proverbs.naxr.com.worldproverbs;

class DelayedReload implements Runnable {

    final DownloadResultHandler resultHandler;

    DelayedReload(DownloadResultHandler rh) {

        this.resultHandler = rh;
    }

    public void run() {

        String fileName = resultHandler.fragment.importer.lastPathSegment(resultHandler.fileName);

        resultHandler.fragment.loadProverbs(fileName);
    }

}
