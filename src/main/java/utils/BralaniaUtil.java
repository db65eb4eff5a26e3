/*
 * Holds two helpers. One reorders share-target activities so chosen messaging apps come first. The
 * other turns a post's tags into hashtag text in which each non-empty tag is a clickable span that
 * opens that tag's listing.
 */
package utils;

import activities.MainActivity;

import android.app.Activity;
import android.content.pm.ResolveInfo;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import timeline.model.Post;

public class BralaniaUtil {

    /**
     * For each keyword in list order, adds only the first activity whose lowercased package name
     * contains it. Activities matching no keyword are then appended in their original order. A
     * matching activity that is not first for any keyword is left out entirely.
     */
    public static List<ResolveInfo> sortOutActivities(List<ResolveInfo> activities) {
        List<ResolveInfo> activitiesSorted = new ArrayList<ResolveInfo>();
        List<String> apps = new ArrayList<>();
        apps.add("bralania");
        apps.add("facebook.orca");
        apps.add("facebook.katana");
        apps.add("messenger");
        apps.add("viber");
        apps.add("snapchat");
        apps.add("whatsapp");
        apps.add("com.slack");
        apps.add("android.mms");
        apps.add("android.gm");
        apps.add("skype");
        // The outer loop over keywords, not activities, is what gives the output its keyword
        // order.
        for (String app : apps) {
            for (ResolveInfo ri : activities) {
                String packageName = ri.activityInfo.packageName;
                if (packageName.toLowerCase().contains(app)) {
                    activitiesSorted.add(ri);
                    break;
                }
            }
        }
        // Logs every package name at error level while checking it against all keywords.
        for (ResolveInfo ri : activities) {
            boolean containsPop = false;
            Log.e("PACKAGE_NAMES", ri.activityInfo.packageName);
            for (String app : apps) {
                String packageName = ri.activityInfo.packageName;
                if (packageName.toLowerCase().contains(app)) {
                    containsPop = true;
                }
            }
            if (!containsPop) {
                activitiesSorted.add(ri);
            }

        }
        return activitiesSorted;
    }

    /**
     * Builds "#tag " for each tag, joined into one string with a trailing space, so
     * free_post_tagIDs must be at least as long as free_post_tags.
     */
    public static SpannableString prepareTags(Post post, Activity activity) {
        String tags[] = new String[post.free_post_tags.length];
        String textTag = "";
        for (int i = 0; i < tags.length; i++) {
            tags[i] = "#" + post.free_post_tags[i];
            textTag = textTag + tags[i] + " ";
        }

        SpannableString spannableTags = new SpannableString(textTag);

        for (int i = 0; i < tags.length; i++) {
            final String id = post.free_post_tagIDs[i];

            // Span bounds: preceding tags plus one separator space per tag
            int startIndex = i;
            int endIndex = i;
            for (int j = 0; j < i; j++) {
                startIndex += tags[j].length();
            }
            for (int j = 0; j <= i; j++) {
                endIndex += tags[j].length();
            }
            // An empty tag still adds "#" to the text but gets no span.
            if (!TextUtils.isEmpty(post.free_post_tags[i])) {
                // Worked example: tags "a" and "bc" give "#a #bc "; tag 0 spans 0 to 2, and tag 1
                // spans 1+2 = 3 to 1+2+3 = 6 (end exclusive).
                ClickableSpan clickSpan = new MyClickableSpan() {
                    @Override
                    public void onClick(View textView) {
                        // Loads the tag's listing in MainActivity's shared web view, then closes
                        // the calling activity if one was passed.
                        MainActivity.wv.loadUrl(MainActivity.baseUrl + "?by_tag_id=" + id);
                        if (activity!=null){
                            activity.finish();
                        }
                    }
                };

                spannableTags.setSpan(clickSpan, startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return spannableTags;
    }


}
