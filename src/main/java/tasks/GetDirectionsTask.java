package tasks;

import activities.MainActivity;

import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;

import directions.HttpConnection;

public class GetDirectionsTask extends AsyncTask<String, Void, String> {
    private final static String TAG = "[" + GetDirectionsTask.class.getSimpleName() + "]";

    LatLng start;
    LatLng finish;

    public GetDirectionsTask(LatLng start, LatLng finish) {
        this.start = start;
        this.finish = finish;

    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        MainActivity.clearDirections();
    }

    @Override
    protected String doInBackground(String... url) {
        Log.d(MainActivity.TAG, "DIRECTING ");

        String data = "";

        if(isCancelled()) {

        }
        else {
            try {
                data = HttpConnection.readUrl(getMapsApiDirectionsUrl(finish));
            } catch (Exception e) {
                Log.d("Background Task", e.toString());
            }
        }

        return data;
    }

    @Override
    protected void onCancelled() {
        Log.d(TAG, "CANCELED");
    }

    @Override
    protected void onPostExecute(String result) {
        Log.d(TAG, "DIRECT GOT RESPONSE");
        ParseDirectionsResponseTask parseResponseTask = new ParseDirectionsResponseTask();
        parseResponseTask.execute(new String[]{result});
    }

    private String getMapsApiDirectionsUrl(LatLng finish) {
        String param1 = "origin=" + start.latitude + "," + start.longitude + "&destination=" + finish.latitude + "," + finish.longitude
                + "&waypoints=optimize:true|" + start.latitude + "," + start.longitude + "||" + finish.latitude + "," + finish.longitude;
        String param2 = "sensor=false";
        String param3 = "";
        if(MainActivity.walk) {
            param3 = "mode=walking";
        }
        else {
            param3 = "mode=driving";
        }
        String params = param1 + "&" + param2 + "&" + param3;
        String output = "json";

        String url = "https://maps.googleapis.com/maps/api/directions/" + output + "?" + params;

        return url;

    }
}
