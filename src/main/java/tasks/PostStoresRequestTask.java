/*
 * Sends an empty form POST to the URL given as the first argument and passes the response body, or
 * null after a network failure, to MainActivity.fromJSONStores on the UI thread. Before sending,
 * it records the URL as MainActivity.last_stores_request and sets mapLoadingInProgress when the
 * URL contains map.
 */
package tasks;

import activities.MainActivity;

import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class PostStoresRequestTask extends AsyncTask<String, String, String>  {
    private static final String TAG = "[" + PostStoresRequestTask.class.getSimpleName() + "]";
    private final MainActivity mainActivity;


    public PostStoresRequestTask(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    @Override
    protected String doInBackground(String... params) {

        // used for sending data to website

        String message = params[0];
        Log.d("DEV", "POSTING " + message);
        MainActivity.last_stores_request = message;

        if(message.contains("map")) {
            MainActivity.mapLoadingInProgress = true;
        }

        String result = null;

        HttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(message);

        try {
            // An empty list yields an empty form body, so the request carries nothing beyond the
            // URL's own query string.
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(0);




            String cookieUrl = "http://www.shop.example/wrapper/";
            if (isSameHost(message, cookieUrl)) {
                httppost.setHeader("Cookie", "laravel_session=" + MainActivity.getCookie(cookieUrl, "laravel_session") + "; path=/");
            }

            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
            HttpResponse response = httpclient.execute(httppost);
            result = EntityUtils.toString(response.getEntity());

        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return result;
    }


    /**
     * Returns false when either URL yields no host, such as a bare relative path, so no cookie is
     * added.
     */
    private static boolean isSameHost(String url, String cookieUrl) {
        String host = Uri.parse(url).getHost();
        String cookieHost = Uri.parse(cookieUrl).getHost();
        return host != null && cookieHost != null && host.equalsIgnoreCase(cookieHost);
    }

    @Override
    protected void onPostExecute(String result) {
        Log.d(TAG, "POST GOT " + result);
        mainActivity.fromJSONStores (result);


    }
}
