/*
 * Fetches a route between two points from the Google Maps Directions web service off the UI
 * thread, then hands the raw JSON text to a new ParseDirectionsResponseTask. Before the request
 * starts, it clears the directions MainActivity is showing, and MainActivity.walk picks walking or
 * driving.
 */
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

        if(!isCancelled()) {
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
        new ParseDirectionsResponseTask().execute(result);
    }

    /**
     * Joins the coordinates with their default double text, e.g. start 1.5,2.5 and finish 3.0,4.0
     * give origin=1.5,2.5&destination=3.0,4.0, then adds waypoints, sensor and mode.
     */
    private String getMapsApiDirectionsUrl(LatLng finish) {
        String route = "origin=" + start.latitude + "," + start.longitude + "&destination=" + finish.latitude + "," + finish.longitude
                + "&waypoints=optimize:true|" + start.latitude + "," + start.longitude + "||" + finish.latitude + "," + finish.longitude;
        String sensor = "sensor=false";
        String mode = "";
        if(MainActivity.walk) {
            mode = "mode=walking";
        }
        else {
            mode = "mode=driving";
        }
        String params = route + "&" + sensor + "&" + mode;
        String output = "json";

        return "https://maps.googleapis.com/maps/api/directions/" + output + "?" + params;

    }
}
