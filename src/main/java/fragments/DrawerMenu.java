/*
 * Shows the navigation drawer as an expandable list of SettingsItem entries, where each group may
 * hold child entries in its siblings list. Outside code fills the public settingsItems list and
 * calls updateMenu to redraw it, and the adapter reads that list directly on every call. A tap on
 * an entry chooses by whether its url contains "timeline": it either shows MainActivity's native
 * timeline or loads the url in MainActivity's web view, after a 400 ms delay posted on the list.
 * All the screen state it changes lives in static fields and methods of MainActivity, so those
 * must be set before any tap.
 */
package fragments;

import activities.MainActivity;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;

import com.bralania.R;

import java.util.ArrayList;
import java.util.List;

import timeline.model.SettingsItem;

import views.FontTextView;

public class DrawerMenu extends Fragment {

    /**
     * Created in onViewCreated and null before that, which updateMenu checks for.
     */
    private SettingItemAdapter adapter;
    public ExpandableListView listView;

    /**
     * Outside code fills and changes this list, and group and child positions index straight into
     * it, so updateMenu must be called after any change.
     */
    public List<SettingsItem> settingsItems = new ArrayList<>();

    public DrawerMenu() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.frg_left_menu, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        listView = (ExpandableListView) view.findViewById(R.id.drawer);

        adapter = new SettingItemAdapter();
        listView.setAdapter(adapter);


        // Handles taps on the group row outside its title, because getGroupView gives the title
        // view its own click listener.
        listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, final int groupPosition, long id) {
               return groupClick(groupPosition);
            }
        });

    }

    /**
     * Returns false on every path, so the list still applies its default expand or collapse to the
     * tapped group. A timeline group with children does nothing else here: a group with url
     * ".../timeline" and two siblings just expands. Any other group schedules its screen switch
     * 400 ms later. The drawer closes at once only when the group has no children, so a
     * non-timeline group with children loads its url but the drawer stays open.
     */
    private  boolean groupClick(int groupPosition) {
        final String url = settingsItems.get(groupPosition).getUrl();
        if (url.contains("timeline")) {

            if (settingsItems.get(groupPosition).siblings.size() >0){
                return false;
            }
            listView.postDelayed(new Runnable() {
                @Override
                public void run() {

                    MainActivity.hideAllNativeFragments();
                    MainActivity.wv.setVisibility(View.GONE);
                    MainActivity.timeline_2.setVisibility(View.VISIBLE);
                    MainActivity.mainContent.setVisibility(View.GONE);
                    // timelineUrl is set before reloadTimeline is called, so it already holds the
                    // new url when the reload runs.
                    MainActivity.timelineUrl = url;
                    MainActivity.reloadTimeline(url);
                }
            }, 400);
        } else {
            listView.postDelayed(new Runnable() {
                @Override
                public void run() {

                    MainActivity.hideAllNativeFragments();
                    MainActivity.wv.loadUrl(url);
                    MainActivity.timeline_2.setVisibility(View.GONE);
                    MainActivity.mainContent.setVisibility(View.GONE);
                    MainActivity.wv.setVisibility(View.VISIBLE);
                    MainActivity.wv.requestFocus();
                }
            }, 400);
        }
        if (settingsItems.get(groupPosition).siblings.size() == 0) {
            MainActivity.drawer.closeDrawers();
        }
        return false;
    }

    /**
     * Does nothing before onViewCreated has made the adapter. The list then reads settingsItems
     * when the adapter is first set.
     */
    public void updateMenu() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }


    /**
     * Keeps no copy of settingsItems, so counts and rows always match the list as it is at draw
     * time.
     */
    private class SettingItemAdapter extends BaseExpandableListAdapter {
        @Override
        public int getGroupCount() {
            return settingsItems.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // A null siblings list counts as zero children.
            return settingsItems.get(groupPosition).siblings == null ? 0 : settingsItems.get(groupPosition).siblings.size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return settingsItems.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return settingsItems.get(groupPosition).siblings.get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            // Ids are plain positions and change when items shift, so hasStableIds reports false
            // to match.
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        /**
         * Reuses convertView when one is given. The title listener, arrow image and arrow
         * visibility are set again on every bind, so a reused row never keeps another group's
         * state.
         */
        @Override
        public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            if (convertView == null) {
                LayoutInflater infalInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = infalInflater.inflate(R.layout.lyt_settings_main_item, parent, false);
            }

            final String url = settingsItems.get(groupPosition).getUrl();
            FontTextView title = (FontTextView) convertView.findViewById(R.id.title);
            ImageView arrow = (ImageView) convertView.findViewById(R.id.arrow);
            title.setText(settingsItems.get(groupPosition).getTitle());


            // On a group with no children, a title tap runs groupClick directly. On a parent group
            // it toggles expansion by hand, because the title's own listener keeps the tap from
            // reaching the group click listener.
            title.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (settingsItems.get(groupPosition).siblings.size() == 0) {

                        groupClick(groupPosition);
                    } else {
                        if (listView.isGroupExpanded(groupPosition)) {
                            listView.collapseGroup(groupPosition);
                        } else {
                            listView.expandGroup(groupPosition);
                        }
                    }
                }
            });

            // The arrow points up while the group is expanded and down while it is collapsed.
            if (isExpanded) {
                arrow.setImageResource(R.drawable.ic_keyboard_arrow_up_black_36dp);
            } else {
                arrow.setImageResource(R.drawable.ic_keyboard_arrow_down_black_36dp);
            }

            // Groups without children get an INVISIBLE arrow, which keeps the arrow's space in the
            // row.
            if (settingsItems.get(groupPosition).siblings.size() == 0) {
                arrow.setVisibility(View.INVISIBLE);
            } else {
                arrow.setVisibility(View.VISIBLE);
            }
            return convertView;
        }

        /**
         * The list has no child click listener; the title listener set below handles child taps.
         */
        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            if (convertView == null) {
                LayoutInflater infalInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = infalInflater.inflate(R.layout.lyt_settings_shild_item, parent, false);
            }

            // Captured as final so the click listener and its delayed runnable see this child's
            // url.
            final String url = settingsItems.get(groupPosition).siblings.get(childPosition).url;
            FontTextView title = (FontTextView) convertView.findViewById(R.id.title);
            title.setText(settingsItems.get(groupPosition).siblings.get(childPosition).title);

            title.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Child timeline entries close the drawer right away and show the timeline.
                    // Other children load in the web view and close the drawer too.
                    if (url.contains("timeline")) {
                        listView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                MainActivity.hideAllNativeFragments();
                                MainActivity.wv.setVisibility(View.GONE);
                                MainActivity.timeline_2.setVisibility(View.VISIBLE);
                                MainActivity.timelineUrl = url;
                                MainActivity.reloadTimeline(url);
                            }
                        }, 400);

                        MainActivity.drawer.closeDrawers();

                    } else {
                        listView.postDelayed(new Runnable() {
                            @Override
                            public void run() {

                                MainActivity.hideAllNativeFragments();
                                MainActivity.wv.loadUrl(url);
                                MainActivity.timeline_2.setVisibility(View.GONE);
                                MainActivity.wv.setVisibility(View.VISIBLE);
                                MainActivity.wv.requestFocus();
                            }
                        }, 400);

                        MainActivity.drawer.closeDrawers();
                    }

                }
            });
            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Children report selectable, but the title listener takes their taps.
            return true;
        }
    }
}
