/*
 * Caches the widget references of one post row, so code that fills a recycled row can reach each
 * view through a field instead of looking it up again. It holds no logic, and each field stays
 * null until the owning code assigns it.
 */
package model;

import android.widget.ImageView;
import android.widget.TextView;

import views.CountingTextView;
import views.FontButtonTransition;
import views.FontTextView;
import views.ImageButtonTransition;

public class ViewHolderPostItem {
    // for voting
    public ImageButtonTransition likedImage;
    public FontButtonTransition notLikedImage;

    // for measuring the time left
    public FontTextView post_clock_image;
    public CountingTextView post_expires;
    public FontTextView post_remain_time;

    public FontTextView post_likes;
    public FontTextView post_tags;
    public FontTextView post_free_and_private;
    public FontTextView post_reserved_button;
    /**
     * Counts for reservations, looks and likes are plain TextViews, while the labels and buttons
     * beside them use the font view types.
     */
    public TextView post_reserve_count;

    public FontButtonTransition post_barcode_button;
    public FontTextView post_looks;
    public FontTextView post_boost;
    public TextView post_look_count;
    public TextView post_like_count;

    public FontTextView post_more_button;

    public ImageView thumbNail;
    public FontTextView title;
    public FontTextView titleFree;
    public FontTextView post_message_link;
    public ImageView post_looks_button;


    public ImageView post_message_button;
    public ImageView post_send_button;
    public ImageView post_share_button;

    public FontTextView post_send_link;
    public FontTextView post_author;
    public FontTextView post_time_passed;
    public FontTextView post_location;
    public FontTextView post_ranking;
}
