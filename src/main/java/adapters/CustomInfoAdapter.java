/*
 * Supplies Google Maps info-window contents by looking up the clicked marker in the activity's
 * markers map. getInfoWindow returns null, so the map keeps its default frame and asks
 * getInfoContents for the inner view. A marker mapped to a Store gets a store layout with icon,
 * distance, status, name, address and city. Any other marker shows the author and text of
 * MainActivity's comment location post.
 */
package adapters;

import activities.MainActivity;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.bralania.R;

import model.Store;

public class CustomInfoAdapter implements GoogleMap.InfoWindowAdapter {
    MainActivity activity;

    public CustomInfoAdapter(MainActivity activity){
        this.activity=activity;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        return null;
    }

    @Override
    public View getInfoContents(Marker marker) {

        View v = null;
        // A marker absent from the map yields null here, which selects the comment layout below.
        Store store = activity.markers.get(marker);
        if(store!=null){
            // Inflated with no parent because the map itself takes and draws the returned view.
            v = activity.getLayoutInflater().inflate(R.layout.info_window, null);
            ImageView o_ImageView = (ImageView) v.findViewById(R.id.imageView);
            // The icon is chosen only by isStatusIconRed: true gives the store marker, false the
            // product marker.
            if(store.isStatusIconRed){
                o_ImageView.setImageResource(R.drawable.marker_store);
            }
            else{
                o_ImageView.setImageResource(R.drawable.marker_product);
            }

            TextView o_DistanceView = (TextView) v.findViewById(R.id.textDistance);
            TextView o_StatusView = (TextView) v.findViewById(R.id.textStatus);
            TextView o_NameView = (TextView) v.findViewById(R.id.textName);
            TextView o_AddressView = (TextView) v.findViewById(R.id.textAdress);
            TextView o_CityView = (TextView) v.findViewById(R.id.textCity);

            o_DistanceView.setText(store.distance);
            o_StatusView.setText(store.status);
            o_NameView.setText(store.name);
            o_AddressView.setText(store.address);
            o_CityView.setText(store.city);
            // Color.parseColor throws IllegalArgumentException for a string it cannot parse, so
            // nameColor and statusColor must be valid color strings such as "#FF0000".
            o_NameView.setTextColor(Color.parseColor(store.nameColor));
            o_StatusView.setTextColor(Color.parseColor(store.statusColor));
        }
        else{
            // markers without a store belong to the comment location post
            v = activity.getLayoutInflater().inflate(R.layout.comment_info_window, null);
            TextView title = (TextView) v.findViewById(R.id.textName);
            TextView snippet = (TextView) v.findViewById(R.id.textComment);

            title.setText(MainActivity.commentLocationPost.getAuthorName());
            snippet.setText(MainActivity.commentLocationPost.getComment());
        }

        return v;
    }

}
