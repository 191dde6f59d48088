package global.proverbs.naxr.com.worldproverbs.data;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

/**
 * Takes the source URL as its first parameter. The outcome reaches the listener as status "pass"
 * or "fail", never through the returned value, which is always null.
 */
public class FileDownloadTask extends AsyncTask<String, String, String> {

    public Context context;
    public ProgressBar progressBar;
    public DownloadListener listener = null;

    public String status = "fail";

    ProverbRepository repository;
     public FileDownloadTask(ProgressBar progressBar,Context context,DownloadListener listener) {
        this.progressBar = progressBar;
        this.context = context;
        this.listener = listener;
        repository = new ProverbRepository();
    }

    public void downloadFile(URL url, String fileName, String folder, float fileSize) {

        //connect to url and get input stream; both streams are closed however the try ends
        try (InputStream input = new BufferedInputStream(url.openStream(), 8192);
            // FileOutputStream truncates an existing file, so a re-download replaces it.
            OutputStream output = new FileOutputStream(folder + "/" + fileName)) {
            byte data[] = new byte[1024];

            float total = 0F;
            int count;
            //write to stream and export to file
            while ((count = input.read(data)) != -1) {
                total += count;
                // Percent of the expected size; for example, 512 of 2048 bytes gives 25. A
                // fileSize of 0 makes the quotient Infinity, which the int cast turns into
                // Integer.MAX_VALUE.
                int p = (int) ((total / fileSize) * 100);

                progressBar.setProgress(p);

                output.write(data, 0, count);

            }

            // Set before flush and close; if either throws, the catch turns it back to fail.
            status = "pass";

            output.flush();

            output.close();
            input.close();

        } catch (Exception e) {
            status = "fail";
            Log.e("Error: ", e.getMessage());
        }
    }

    /**
     * Downloading file in background thread
     * */
    @Override
    protected String doInBackground(String... sourceUrl) {
       String fileName = repository.lastPathSegment(sourceUrl[0]);

        try {
            File mext = context.getDir("WorldProverbs", Context.MODE_PRIVATE);

            String baseLocation = mext.getAbsolutePath();
            String canonical = mext.getCanonicalPath();

            String filepath = canonical+"/"+fileName;

            String msg ="";
            //create directory to hold audio files if not present
            if(!mext.exists()){
                mext.mkdirs();
                msg = "folder created...";
            }
            else{
                msg =  "folder exists...";
            }
            Log.d("down-x",msg);

            Log.d("down-x",baseLocation);

            File file = new File(filepath);

            URL url;
            float fileSize = 0;
            String message = "download started";


            int localSize = Math.round( file.length());

            Log.d("down-x","loc="+ file.length());

            if (file.exists()) {
                Log.d("down-x","file already exists...");
                Log.d("down-x",filepath);
                // Preset so that a local file whose size matches the remote length reports pass
                // without downloading.
                status = "pass";

                url = new URL(sourceUrl[0]);
                fileSize = fetchContentLength(url);

                int remoteSize = Math.round(fileSize);
                Log.d("down-x","rem="+ remoteSize);

                // Any size difference, including a remote length of 0 or -1 from a failed or
                // unknown lookup, leads to a fresh download over the existing file.
                if(remoteSize == localSize) {
                    Log.d("down-x","file ok...");
                    return null;
                }
                else {
                    Log.d("down-x","get new file...");
                }

            }
            else {
                message = "inProgress...";
                Log.d("down-x",message);
                url = new URL(sourceUrl[0]);
                fileSize = fetchContentLength(url);
            }

            downloadFile(url, fileName, baseLocation, fileSize);

        } catch (Exception e) {
            status = "fail";
            Log.e("Error: ", e.getMessage());
        }

        return null;
    }

    public float fetchContentLength(URL urlIn){
        float fileSize = 0;
        try {
            URLConnection conection = urlIn.openConnection();
            conection.connect();

            // URLConnection reports -1 when the server gives no length. When the lookup throws, 0
            // is returned and status is set to fail.
            fileSize = conection.getContentLength();
            ((HttpURLConnection) conection).disconnect();

        } catch (Exception e) {
            status = "fail";
            Log.e("Error: ", e.getMessage());
        }
        return fileSize;
    }

    @Override
    protected void onPostExecute(String file_url) {
        // hide the progress bar after the download finished
        Log.d("down-x","completed...");
        progressBar.setVisibility(View.GONE);
        listener.onResult(status);
   }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // show progress bar as background task start
        Log.d("down-x","Starting ...");

        progressBar.setVisibility(View.VISIBLE);
        // Matches the 0 to 100 percent values set in downloadFile.
        progressBar.setMax(100);

    }

    public interface  DownloadListener{
        void onResult(String result);
    }
}
