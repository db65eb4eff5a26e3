package tasks;

import activities.MainActivity;

import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Reads the route of a directions answer and draws it on the store map; nothing is drawn when the
 * answer cannot be read.
 */
public class ParseDirectionsResponseTask extends AsyncTask<String, Void, List<LatLng>> {
    private static final String TAG = "[" + ParseDirectionsResponseTask.class.getSimpleName() + "]";

    @Override
    protected List<LatLng> doInBackground(String... jsonData) {
        try {
            String points = new JSONObject(jsonData[0]).getJSONArray("routes").getJSONObject(0)
                    .getJSONObject("overview_polyline").getString("points");
            return decodePolyline(points);
        } catch (Exception e) {
            Log.d(TAG, "no route: " + e);
            return null;
        }
    }

    @Override
    protected void onPostExecute(List<LatLng> points) {
        if (points != null) {
            MainActivity.drawRoute(points);
        }
    }

    /**
     * Google's encoded polyline: per point, the zigzag-encoded deltas of latitude and longitude in
     * 1e-5 degrees, in 5-bit chunks offset by 63.
     */
    private static List<LatLng> decodePolyline(String encoded) {
        List<LatLng> points = new ArrayList<LatLng>();
        int index = 0;
        int lat = 0;
        int lng = 0;
        while (index < encoded.length()) {
            int[] delta = new int[2];
            for (int k = 0; k < 2; k++) {
                int b;
                int shift = 0;
                int result = 0;
                do {
                    b = encoded.charAt(index++) - 63;
                    result |= (b & 0x1f) << shift;
                    shift += 5;
                } while (b >= 0x20);
                delta[k] = (result & 1) != 0 ? ~(result >> 1) : (result >> 1);
            }
            lat += delta[0];
            lng += delta[1];
            points.add(new LatLng(lat / 1E5, lng / 1E5));
        }
        return points;
    }
}
