/*
 * Builds a card from one JSON object of the cards feed, turning its colour string into a colour
 * int and its visible flag into a View visibility constant that a row can apply directly.
 */
package model;

import android.graphics.Color;
import android.view.View;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A card of the cards grid; visible false makes a placeholder that only fills the last row.
 */
public class Card {
    private String imageUrl;
    private int color;
    private String headline;
    private String description;
    private String link;
    private int visibility;

    public Card(JSONObject json, boolean visible) throws JSONException {
        imageUrl = json.getString("image");
        // Color.parseColor throws IllegalArgumentException, not JSONException, for a colour string
        // it cannot read.
        color = Color.parseColor(json.getString("color"));
        headline = json.getString("headline");
        description = json.getString("description");
        link = json.getString("link");
        // INVISIBLE rather than GONE keeps the placeholder's grid cell taking up its space.
        visibility = visible ? View.VISIBLE : View.INVISIBLE;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public int getColor() {
        return color;
    }

    public String getHeadline() {
        return headline;
    }

    public String getDescription() {
        return description;
    }

    public String getLink() {
        return link;
    }

    public int getVisibility() {
        return visibility;
    }
}
