/*
 * Holds the widget references of a post row in a second layout, which adds a profile picture, lock
 * icon, trophy, brand title and share balloon, and drops the look, message and send views. Fields
 * are public and stay null until assigned.
 */
package model;

import android.widget.ImageView;
import android.widget.TextView;

import views.CountingTextView;
import views.FontButtonTransition;
import views.FontTextView;

public class ViewHolderPostItemNew {

    public ImageView thumbNail;
    public FontTextView titleFree;

    public FontTextView post_free_and_private;
    public FontTextView post_ranking;
    public FontTextView post_trophy_image;
    public FontTextView post_author;
    public CountingTextView post_expires;
    public FontTextView post_remain_time;

    public ImageView post_profile_picture;
    public ImageView  post_locked_icon;
    public FontButtonTransition post_like_button;
    public FontButtonTransition post_share_button;
    public TextView post_likes_title;
    public TextView post_brand_title;
    public TextView post_share_balloon;

    public FontTextView post_reserved_button;
    public FontTextView post_more_button;

    public FontTextView title;

}
