/*
 * Shows settings items as a list of titles, styled by level, and each title opens its URL when
 * tapped. A URL containing timeline swaps MainActivity's web view for the timeline view, reloads
 * the timeline from that URL and closes the drawer. Any other URL loads in the web view, which is
 * then shown and focused. The list lives in its own field, which getCount and getItem read, so
 * updateResults can replace it in one step.
 */
package timeline.adapter;

import activities.MainActivity;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.bralania.R;

import java.util.ArrayList;

import timeline.model.SettingsItem;

public class SettingsAdapter extends ArrayAdapter<SettingsItem> {

    int layoutResourceId;
    Context context;

    private ArrayList<SettingsItem> settingItems;

    public SettingsAdapter(Context context, int layoutResourceId, ArrayList<SettingsItem> list) {
        super(context, layoutResourceId, list);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.settingItems = list;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SettingsHolder viewHolder;
        final SettingsItem si = getItem(position);

        // Holder pattern: a new row caches its title view in the tag, and a recycled row reads it
        // back instead of searching again.
        if(convertView == null) {
            viewHolder = new SettingsHolder();
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.settings_row_item, parent, false);
            viewHolder.settingsItemTitle = (TextView) convertView.findViewById(R.id.settingsItemTitle);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (SettingsHolder) convertView.getTag();
        }
        // Level 1 items are drawn small and grey; each other level uses the dark text colour at
        // 16sp. Both branches set colour and size, so a recycled row never keeps the other style.
        if(si.getLevel()==1) {
            viewHolder.settingsItemTitle.setTextColor(Color.parseColor("#848484"));
            viewHolder.settingsItemTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9);
        } else {
            viewHolder.settingsItemTitle.setTextColor(ContextCompat.getColor(context, R.color.text_dark));
            viewHolder.settingsItemTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        }

        viewHolder.settingsItemTitle.setText(si.getTitle());

        final String url = si.getUrl();
        // A new listener is set on each bind, so a recycled row opens the URL of its current item
        // rather than the one it showed before.
        viewHolder.settingsItemTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(url.contains("timeline")) {
                    MainActivity.wv.setVisibility(View.GONE);
                    MainActivity.timeline_2.setVisibility(View.VISIBLE);
                    MainActivity.timelineUrl = url;
                    MainActivity.reloadTimeline(url);
                    MainActivity.drawer.closeDrawers();
                }
                else {
                    MainActivity.wv.loadUrl(url);
                    MainActivity.timeline_2.setVisibility(View.GONE);
                    MainActivity.wv.setVisibility(View.VISIBLE);
                    MainActivity.wv.requestFocus();
                }
            }
        });

        return convertView;
    }

    @Override
    public int getCount() {
        return settingItems.size();
    }

    @Override
    public SettingsItem getItem(int location) {
        return settingItems.get(location);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    static class SettingsHolder {
        TextView settingsItemTitle;
    }

    /**
     * Replaces the list reference without copying; from then on getCount and getItem read the new
     * list, not the one given to the constructor.
     */
    public void updateResults(ArrayList<SettingsItem> results) {
        settingItems = results;
        //Triggers the list update
        notifyDataSetChanged();
    }
}
