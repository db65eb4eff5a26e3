/*
 * Posts a search string to the shop's search-product endpoint and fills MainActivity's parallel
 * labels and links lists with the suggestions that come back. onPreExecute marks the activity as
 * running, empties the lists and shows a single loading row. The background step parses a JSON
 * array and pushes each label and link pair through onProgressUpdate, which applies it on the UI
 * thread. onPostExecute clears the lists if no answer came and resets the running flag. Each add
 * goes to both lists, so they stay the same length and index i names one suggestion.
 */
package tasks;

import activities.MainActivity;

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
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetSearchSuggestionsTask extends AsyncTask<String, String, String>  {
    private final MainActivity mainActivity;


    public GetSearchSuggestionsTask(MainActivity mainActivity) {
        this.mainActivity = mainActivity;

    }

    @Override
    protected void onPreExecute() {
        mainActivity.running = true;
        mainActivity.clearSearchData();
        // The loading row gets an empty link so the two lists stay aligned.
        mainActivity.labels.add (MainActivity.SYMBOL_LOAD);
        mainActivity.links.add ("");
        mainActivity.adapter.notifyDataSetChanged();

    }

    @Override
    protected String doInBackground(String... params) {
        // used for sending data to website
        String message = params[0];
        Log.d(MainActivity.TAG, "SENT " + message);

        String result = null;
        // The language id comes from the cookie store and is sent twice: as a query parameter here
        // and as a Cookie header below.
        String url = "http://www.shop.example/wrapper/search-product?languageId=" + MainActivity.getCookie("http://www.shop.example/wrapper/", "languageId");

        HttpPost httppost = new HttpPost( url );

        Log.d(MainActivity.TAG, "URL Search " + url);

        HttpParams httpParameters = new BasicHttpParams();

        //Set the timeout in milliseconds until a connection is established.
        int timeoutConnection = 15000;
        HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
        //Set the default socket timeout (SO_TIMEOUT)
        //in milliseconds which is the timeout for waiting for data.
        int timeoutSocket = 15000;
        HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

        HttpClient httpclient = new DefaultHttpClient(httpParameters);

        try {


            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
            nameValuePairs.add(new BasicNameValuePair("searchString", message));



             httppost.setHeader("Cookie", "languageId=" + MainActivity.getCookie("http://www.shop.example/wrapper/", "languageId") + "; path=/");


            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
            HttpResponse response = httpclient.execute(httppost);
            result = EntityUtils.toString(response.getEntity());


            // If the body is not a JSON array, this throws, but result already holds the raw body,
            // so onPostExecute does not clear and the loading row stays.
            JSONArray array = new JSONArray(result);

            // a null update clears the previous suggestions
            onProgressUpdate((String[]) null);

            for (int i=0; i<array.length(); i++) {
                JSONObject suggestion = array.getJSONObject(i);

                 Log.d(MainActivity.TAG, "Add suggestion " + i);

                // getString throws when an entry lacks label or link, which ends the loop;
                // suggestions added before that entry remain shown.
                onProgressUpdate(suggestion.getString("label"), suggestion.getString("link"));
            }





        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }


    @Override
    protected void onProgressUpdate(final String... values) {
        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A null argument array is the clear signal; otherwise values[0] is the label and
                // values[1] the link.
                if(values == null) {
                    mainActivity.clearSearchData();
                }
                else {
                    mainActivity.labels.add(values[0]);
                    mainActivity.links.add(values[1]);
                    mainActivity.adapter.notifyDataSetChanged();
                }
            }
        });


    }

    @Override
    protected void onPostExecute(String result) {
        Log.d(MainActivity.TAG, "GOT " + result);

        // no answer: the loading row goes
        if (result == null) {
            mainActivity.clearSearchData();
        }

        // Notifies even when nothing was cleared, so the list shows whatever the lists hold once
        // the task ends.
        mainActivity.adapter.notifyDataSetChanged();
        mainActivity.running = false;


    }
}
