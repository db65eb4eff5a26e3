/*
 * Feeds an expandable list of promotions. Each group is a header row with the small image, name,
 * brand and a countdown, and each group has exactly one child with the big image, details, rules
 * and a row per prize. Clicks either go to the OnCameraSelected listener or load a page into
 * MainActivity's shared web view. The countdown subtracts the time passed since currentMilis from
 * seconds_left, so callers set currentMilis when they load the data. An expiring countdown removes
 * its promotion from the held list and refreshes the adapter.
 */
package adapters;

import activities.MainActivity;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bralania.R;

import it.sephiroth.android.library.picasso.Picasso;

import java.util.List;

import model.Promotion;

import views.CountingTextView;
import views.FontTextView;

public class PromoExpandableAdapter extends BaseExpandableListAdapter {

    private List<Promotion> promotions;
    private Context context;
    /**
     * Receives the choose-icon clicks; it is set through setListener.
     */
    private OnCameraSelected listener;
    private boolean onlyFirst = true;
    private boolean isTraverselad = false;
    /**
     * Wall-clock milliseconds taken as the moment seconds_left was valid; each countdown starts
     * from seconds_left minus whole seconds since then.
     */
    public long currentMilis;

    public PromoExpandableAdapter(@NonNull Context context,@Nullable List<Promotion> items) {
        this.context = context;
        // The list is held, not copied: expiry removes entries from it, so the caller's list
        // shrinks too.
        this.promotions = items;
    }

    @NonNull
    public View getTitleView(int position, @Nullable View convertView, @NonNull ViewGroup parent){

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.lyt_promotion_group_item, parent, false);
        }

        final FontTextView promotion_name = (FontTextView)convertView.findViewById(R.id.promotion_name);
        final CountingTextView promotion_remain_time = (CountingTextView)convertView.findViewById(R.id.promotion_remain_time);
        final FontTextView brand_name = (FontTextView)convertView.findViewById(R.id.brand_name);
        final FontTextView choose_promotion = (FontTextView)convertView.findViewById(R.id.choose_icon);
        final FontTextView trophy_icon = (FontTextView)convertView.findViewById(R.id.sandbox_icon);

        final ImageView small_image = (ImageView)convertView.findViewById(R.id.promotion_image_small);

        final Promotion promotion = promotions.get(position);

        Picasso.with(context).load(promotion.image_small).fade(800).placeholder(R.drawable.placeholder_post_timeline).into(small_image);

        promotion_name.setText(promotion.promotion_name);
        brand_name.setText(promotion.brand_name);

        choose_promotion.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                listener.promotionSelected(promotion.promotion_id,false);
            }
        });

        promotion_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.wv.loadUrl(MainActivity.baseUrlNoApi + "?promotion_id=" + promotion.promotion_id);
            }
        });

        // seconds_left is a string, and Integer.valueOf throws NumberFormatException if it is not
        // numeric. Positive values start a countdown; zero or negative values are shown as the raw
        // text.
        if (Integer.valueOf(promotion.seconds_left)>0) {
            trophy_icon.setVisibility(View.VISIBLE);
            promotion_remain_time.setVisibility(View.VISIBLE);

            // subtract the seconds passed since the data was loaded
            int total_seconds = Integer.valueOf(promotion.seconds_left);
            // Example: with seconds_left "3600" and currentMilis 90,900 ms in the past, integer
            // division gives elapsed 90, so the countdown starts at 3510.
            int elapsed = (int)((System.currentTimeMillis() - currentMilis) / 1000);
            total_seconds -= elapsed;

            promotion_remain_time.setRemaintime(total_seconds);

            // On expiry the promotion leaves the list and notifyDataSetChanged rebinds every row.
            // This row's timer text and trophy are then hidden directly.
            promotion_remain_time.setListener(new CountingTextView.OnExpiredListener() {
                @Override
                public void onExpired() {
                    promotions.remove(promotion);
                    notifyDataSetChanged();
                    promotion_remain_time.setText("");
                    promotion_remain_time.setVisibility(View.INVISIBLE);
                    trophy_icon.setVisibility(View.INVISIBLE);
                }
            });
        }
        else {
            // Reached only for numeric values of zero or below, e.g. "0". That text is shown as
            // is, with the trophy hidden.
            promotion_remain_time.setRemaintime(-1);
            promotion_remain_time.setText(promotion.seconds_left);
            trophy_icon.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }

    @NonNull @Override
    public View getGroupView(int position, boolean expanded, @Nullable View convertView, @NonNull ViewGroup parent){


        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.lyt_promotion_group_item, parent, false);
        }

        final FontTextView promotion_name = (FontTextView)convertView.findViewById(R.id.promotion_name);
        final CountingTextView promotion_remain_time = (CountingTextView)convertView.findViewById(R.id.promotion_remain_time);
        final FontTextView brand_name = (FontTextView)convertView.findViewById(R.id.brand_name);
        final FontTextView choose_promotion = (FontTextView)convertView.findViewById(R.id.choose_icon);
        final FontTextView trophy_icon = (FontTextView)convertView.findViewById(R.id.sandbox_icon);



        final ImageView small_image = (ImageView)convertView.findViewById(R.id.promotion_image_small);

        final Promotion promotion = promotions.get(position);

        Picasso.with(context).load(promotion.image_small).fade(800).placeholder(R.drawable.placeholder_post_timeline).into(small_image);


        promotion_name.setText(promotion.promotion_name);
        brand_name.setText(promotion.brand_name);

        choose_promotion.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                listener.promotionSelected(promotion.promotion_id,false);
            }
        });

        promotion_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.wv.loadUrl(MainActivity.baseUrlNoApi + "?promotion_id=" + promotion.promotion_id);
            }
        });

        // Same countdown rule as getTitleView: a positive seconds_left minus the whole seconds
        // since currentMilis.
        if (Integer.valueOf(promotion.seconds_left)>0) {
            trophy_icon.setVisibility(View.VISIBLE);
            promotion_remain_time.setVisibility(View.VISIBLE);

            int total_seconds = Integer.valueOf(promotion.seconds_left);
            int elapsed = (int)((System.currentTimeMillis() - currentMilis) / 1000);
            total_seconds -= elapsed;

            promotion_remain_time.setRemaintime(total_seconds);


            promotion_remain_time.setListener(new CountingTextView.OnExpiredListener() {
                @Override
                public void onExpired() {
                    promotions.remove(promotion);
                    notifyDataSetChanged();
                    promotion_remain_time.setText("");
                    promotion_remain_time.setVisibility(View.INVISIBLE);
                    trophy_icon.setVisibility(View.INVISIBLE);
                }
            });
        }
        else {
            promotion_remain_time.setRemaintime(-1);
            promotion_remain_time.setText(promotion.seconds_left);
            trophy_icon.setVisibility(View.INVISIBLE);
        }





        return convertView;
    }

    public void setListener(OnCameraSelected listener){ this.listener = listener; }

    @Override public int getGroupCount() {
        return promotions.size();
    }
    @Override public int getChildrenCount(int groupPosition) {
        // Each promotion has exactly one detail child, so childPosition is never needed to find
        // data.
        return 1;
    }
    @Override public Object getGroup(int groupPosition) {
        return promotions.get(groupPosition);
    }
    @Override public Object getChild(int groupPosition, int childPosition) {
        // The child is the same Promotion object as its group.
        return promotions.get(groupPosition);
    }
    @Override public long getGroupId(int groupPosition) {
        return 0;
    }
    @Override public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }
    @Override public boolean hasStableIds() {
        return false;
    }
    @Override public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Child rows take no list selection; their actions come from click listeners on views
        // inside them.
        return false;
    }
    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.lyt_promotion_child_item, parent, false);
        }

        final FontTextView brand_name = (FontTextView)convertView.findViewById(R.id.brand_name);
        final FontTextView details = (FontTextView)convertView.findViewById(R.id.promotion_details);
        final FontTextView rules = (FontTextView)convertView.findViewById(R.id.promotion_rules);
        final FontTextView chooseImage = (FontTextView) convertView.findViewById(R.id.choose_icon);



        final ImageView big_image = (ImageView)convertView.findViewById(R.id.promotion_big_image);

        final Promotion promotion = promotions.get(groupPosition);

        Picasso.with(context).load(promotion.image_big).fade(800).placeholder(R.drawable.placeholder_post_timeline).into(big_image);

        brand_name.setText(promotion.brand_name);
        details.setText(promotion.description);
        rules.setText(promotion.promotion_rules);

        // Color.parseColor throws on an unparsable rules_color, so this string must be a valid
        // color.
        rules.setTextColor(Color.parseColor(promotion.rules_color));

        chooseImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This is the only listener call that checks for null first.
                if (listener != null) {
                    listener.promotionSelected(promotion.promotion_id,false);
                }
            }
        });


        brand_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The brand link gets device and registration data injected before loading. The
                // timeline and main content are then hidden, so the web view is the only one of
                // the three left visible.
                MainActivity.wv.loadUrl(MainActivity.injectDeviceAndRegId(promotion.brand_link));
                MainActivity.timeline_2.setVisibility(View.GONE);
                MainActivity.mainContent.setVisibility(View.GONE);
                MainActivity.wv.setVisibility(View.VISIBLE);
            }
        });


        final LinearLayout father = (LinearLayout)convertView.findViewById(R.id.father);
        try {
            // A recycled child already holds the prize rows of its last promotion. Clearing them
            // first keeps prizes from piling up across binds.
            father.removeAllViewsInLayout();
            for (int j = 0; j < promotion.prizes.size(); j++) {
                Log.d("SINGLE PROMO DETAIL", promotion.prizes.get(j).title);
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View child = inflater.inflate(R.layout.prize_layout, null);
                FontTextView textView = (FontTextView) child.findViewById(R.id.prize_text);
                FontTextView trophyView = (FontTextView) child.findViewById(R.id.prize_image);
                textView.setText(promotion.prizes.get(j).title);

                // gold, silver and bronze only recolor the medal icon. rest switches to the
                // standard icon in gray. Any other value keeps the medal icon with the layout's
                // default color.
                String trophyGiven = promotion.prizes.get(j).trophy;

                if (trophyGiven.equals("gold")) {
                    trophyView.setTextColor(context.getResources().getColor(R.color.gold_trophy));
                }
                if (trophyGiven.equals("silver")) {
                    trophyView.setTextColor(context.getResources().getColor(R.color.silver_trophy));
                }
                if (trophyGiven.equals("bronze")) {
                    trophyView.setTextColor(context.getResources().getColor(R.color.bronze_trophy));
                }

                if (trophyGiven.equals("rest")) {
                    trophyView.setText(context.getString(R.string.standard_icon));
                    trophyView.setTextColor(context.getResources().getColor(R.color.gray));
                } else {
                    trophyView.setText(context.getString(R.string.gold_silver_bronze_icon));
                }

                father.addView(child);
            }
        }
        catch(Exception e){
            e.printStackTrace();
        }

        return convertView;
    }

    public interface OnCameraSelected{
        /**
         * Every call in this adapter passes false for isInvitation.
         */
        void promotionSelected(int promotion_id, boolean isInvitation);
    }

}
