package global.proverbs.naxr.com.worldproverbs.ui;

import java.util.ArrayList;

class ReloadRunnable implements Runnable {
    final DownloadResultHandler handler;

    ReloadRunnable(DownloadResultHandler handler) {
        this.handler = handler;
    }

    /**
     * Parses the file named by the category's last path segment, then refills the shared list in
     * place, left empty when parsing gives null, and notifies the adapter.
     */
    @Override
    public void run() {
        String fileName = handler.fragment.repository.lastPathSegment(handler.category);
        ArrayList tempList = handler.fragment.parseCategories(fileName);
        handler.fragment.categories.clear();
        if (tempList != null) {
            handler.fragment.categories.addAll(tempList);
        }
        handler.fragment.adapter.notifyDataSetChanged();
    }
}
