/*
 * Holds one store read from a JSON object; every key is required, so a missing key throws
 * JSONException and no Store is made.
 */
package model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A store on the map and in its info window; colours are "#RRGGBB" strings.
 */
public class Store {
    public boolean isStatusIconRed;
    public String distance;
    public String status;
    public String name;
    public String address;
    public String city;
    /**
     * Both colours are kept as the raw strings from the JSON and are not parsed here.
     */
    public String nameColor;
    public String statusColor;
    public double latitude;
    public double longitude;

    public Store(JSONObject json) throws JSONException {
        isStatusIconRed = json.getBoolean("status_icon_red");
        distance = json.getString("distance");
        status = json.getString("status");
        name = json.getString("name");
        address = json.getString("address");
        city = json.getString("city");
        nameColor = json.getString("name_color");
        statusColor = json.getString("status_color");
        // getDouble also accepts a numeric string and converts it.
        latitude = json.getDouble("latitude");
        longitude = json.getDouble("longitude");
    }
}
