/*
 * Parses one menu entry and, recursively, every entry nested under it, so one call on the top
 * object builds the whole tree.
 */
package timeline.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A drawer menu entry: "title", "url", "level" and the optional "siblings" array of entries shown
 * under it.
 */
public class SettingsItem {
    public String title;
    public String url;
    public List<SettingsItem> siblings = new ArrayList<>();
    private int level;

    public SettingsItem(JSONObject json) throws JSONException {
        title = json.getString("title");
        url = json.getString("url");
        level = json.getInt("level");
        // optJSONArray gives null when the key is absent or its value is not an array, leaving
        // siblings empty; each nested entry needs its own title, url and level, or the whole parse
        // throws.
        JSONArray array = json.optJSONArray("siblings");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                siblings.add(new SettingsItem(array.getJSONObject(i)));
            }
        }
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public int getLevel() {
        return level;
    }
}
